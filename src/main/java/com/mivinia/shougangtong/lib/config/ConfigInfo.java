/*
 * Holds a feature configuration: a boxed expiry value, a version string and a Features object that
 * keeps one settings object per feature area. The no-argument constructors fill in defaults, and
 * Gson annotations map JSON keys onto fields whose names differ. Each area has a plain getter and
 * setter. Most getters return the field as it is, but six guard against null. Two of them create a
 * default and keep it, and four hand back a fresh default on every call without storing it.
 */
package com.mivinia.shougangtong.lib.config;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.config.model.BuglyInfo;
import com.mivinia.shougangtong.lib.config.model.Call;
import com.mivinia.shougangtong.lib.config.model.ConversationSetting;
import com.mivinia.shougangtong.lib.config.model.Device;
import com.mivinia.shougangtong.lib.config.model.EAB;
import com.mivinia.shougangtong.lib.config.model.Emoticon;
import com.mivinia.shougangtong.lib.config.model.FileTransferHelper;
import com.mivinia.shougangtong.lib.config.model.Friend;
import com.mivinia.shougangtong.lib.config.model.Group;
import com.mivinia.shougangtong.lib.config.model.LDAPLogin;
import com.mivinia.shougangtong.lib.config.model.Location;
import com.mivinia.shougangtong.lib.config.model.LockAccount;
import com.mivinia.shougangtong.lib.config.model.MediaServer;
import com.mivinia.shougangtong.lib.config.model.Moment;
import com.mivinia.shougangtong.lib.config.model.Monitor;
import com.mivinia.shougangtong.lib.config.model.Organization;
import com.mivinia.shougangtong.lib.config.model.Password;
import com.mivinia.shougangtong.lib.config.model.Pin;
import com.mivinia.shougangtong.lib.config.model.Privacy;
import com.mivinia.shougangtong.lib.config.model.Push;
import com.mivinia.shougangtong.lib.config.model.QrCode;
import com.mivinia.shougangtong.lib.config.model.Rcsr;
import com.mivinia.shougangtong.lib.config.model.RedPacket;
import com.mivinia.shougangtong.lib.config.model.Registration;
import com.mivinia.shougangtong.lib.config.model.RemoteControl;
import com.mivinia.shougangtong.lib.config.model.RongIMInfo;
import com.mivinia.shougangtong.lib.config.model.RtcInfo;
import com.mivinia.shougangtong.lib.config.model.ScreenshotWatermark;
import com.mivinia.shougangtong.lib.config.model.Security;
import com.mivinia.shougangtong.lib.config.model.Sms;
import com.mivinia.shougangtong.lib.config.model.SystemInit;
import com.mivinia.shougangtong.lib.config.model.VoIP;
import com.mivinia.shougangtong.lib.config.model.VoiceInput;
import com.mivinia.shougangtong.lib.config.model.WaterMark;
import com.mivinia.shougangtong.lib.config.model.WhiteBoard;
import com.mivinia.shougangtong.lib.config.model.Work;

public class ConfigInfo {

    /**
     * Boxed, so it can become null through setExpire(null); the constructor starts it at -1.
     */
    private Long expire;

    private String version;

    private Features features;

    public ConfigInfo() {
        expire = Long.valueOf(-1);
        // Uses the current time in milliseconds as a decimal string. Instances made at different
        // moments get different versions, and two made within the same millisecond get equal ones.
        version = String.valueOf(System.currentTimeMillis());
        // Starts with a fully defaulted Features object, so getFeatures is non-null unless
        // setFeatures(null) is called.
        features = new Features();
    }

    /**
     * Returns the live Features object, so changes made through it alter this config.
     */
    public ConfigInfo.Features getFeatures() {
        return features;
    }

    public Long getExpire() {
        return expire;
    }

    public String getVersion() {
        return version;
    }

    public void setExpire(Long expire) {
        this.expire = expire;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * A non-static inner class: each instance holds a reference to an enclosing ConfigInfo, so
     * code outside must create it as configInfo.new Features().
     */
    public class Features {

        private Call call;

        private Emoticon emoticon;

        private Friend friend;

        private Location location;

        private Organization organization;

        /**
         * These annotations bind fields to JSON keys that differ from the field names: "im" fills
         * rongIMInfo, "apm" fills bugly and "media" fills mediaServer. Unannotated fields such as
         * call and eab use their own names under Gson's default naming.
         */
        @SerializedName(value = "im")
        private RongIMInfo rongIMInfo;

        private EAB eab;

        @SerializedName(value = "media")
        private MediaServer mediaServer;

        @SerializedName(value = "apm")
        private BuglyInfo bugly;

        private Pin pin;

        @SerializedName(value = "moments")
        private Moment moment;

        @SerializedName(value = "red_packet")
        private RedPacket redPacket;

        private Registration registration;

        @SerializedName(value = "voice_input")
        private VoiceInput voiceInput;

        private VoIP voip;

        private Work work;

        private Group group;

        @SerializedName(value = "file")
        private FileTransferHelper fileTransferHelper;

        private Privacy privacy;

        private Sms sms;

        @SerializedName(value = "watermark")
        private WaterMark waterMark;

        private Push push;

        @SerializedName(value = "qrcode")
        private QrCode qrCode;

        private Device device;

        @SerializedName(value = "remote_control")
        private RemoteControl remoteControl;

        @SerializedName(value = "lockaccount")
        private LockAccount lockAccount;

        private Security security;

        private RtcInfo rtc;

        @SerializedName(value = "ldap_login")
        private LDAPLogin ldapLogin;

        private Rcsr rcsr;

        private Monitor monitor; // 监控

        /**
         * Unlike every other area, password and whiteBoard get no default in the constructor, so
         * getPassword and getWhiteBoard return null until their setters are called.
         */
        @SerializedName(value = "password")
        private Password password;

        @SerializedName(value = "whiteboard")
        private WhiteBoard whiteBoard;

        @SerializedName(value = "screenshot_watermark")
        private ScreenshotWatermark screenshotWatermark;

        @SerializedName(value = "system")
        private SystemInit systemInit;

        @SerializedName(value = "conversation_setting")
        private ConversationSetting conversationSetting;

        /**
         * Builds a default object for every area except password and whiteBoard. Some areas are
         * switched on or off here explicitly, and the rest keep whatever their own constructors
         * give.
         */
        public Features() {

            rongIMInfo = new RongIMInfo();
            mediaServer = new MediaServer();
            bugly = new BuglyInfo();
            eab = new EAB();

            // Call starts with the staff flag on and the visitor flag off.
            call = new Call();
            call.setStaffEnable(true);
            call.setVisitorEnable(false);

            emoticon = new Emoticon();
            // Emoticon, friend, location, organization and pin are each switched on through
            // setEnable(true).
            emoticon.setEnable(true);

            friend = new Friend();
            friend.setEnable(true);

            location = new Location();
            location.setEnable(true);

            organization = new Organization();
            organization.setEnable(true);

            pin = new Pin();
            pin.setEnable(true);

            // Moment is given true here, while getMoment falls back to new Moment(false) if the
            // field later becomes null, so the two defaults differ.
            moment = new Moment(true);

            redPacket = new RedPacket();
            redPacket.setEnable(true);

            registration = new Registration();
            // Among the areas configured through setEnable, registration is the only one that
            // starts disabled.
            registration.setEnable(false);

            voiceInput = new VoiceInput();
            voiceInput.setEnable(true);

            privacy = new Privacy();
            // Sets the field directly; getPrivacy applies the same value through
            // setDisplayMobile(true) when privacy is null.
            privacy.displayMobile = true;

            voip = new VoIP();
            voip.setEnable(true);

            work = new Work();
            work.setEnable(true);

            group = new Group();

            fileTransferHelper = new FileTransferHelper();

            // Sms starts with false, but getSms falls back to new Sms(true) when the field is
            // null, so a null sms and the constructor default behave differently.
            sms = new Sms(false);

            // WaterMark and Push start with false and RemoteControl with true, the same values
            // their getters fall back to when the field is null.
            waterMark = new WaterMark(false);

            push = new Push(false);

            // This area and the ones after it are created with their own constructors' defaults
            // and no settings applied here.
            qrCode = new QrCode();

            device = new Device();

            remoteControl = new RemoteControl(true);

            lockAccount = new LockAccount();

            security = new Security();

            rtc = new RtcInfo();

            ldapLogin = new LDAPLogin();

            rcsr = new Rcsr();

            monitor = new Monitor();

            screenshotWatermark = new ScreenshotWatermark();

            systemInit = new SystemInit();

            conversationSetting = new ConversationSetting();
        }

        public BuglyInfo getBugly() {
            return bugly;
        }

        public Call getCall() {
            return call;
        }

        public ConversationSetting getConversationSetting() {
            return conversationSetting;
        }

        public Device getDevice() {
            return device;
        }

        public EAB getEab() {
            return eab;
        }

        public Emoticon getEmoticon() {
            return emoticon;
        }

        public FileTransferHelper getFileTransferHelper() {
            return fileTransferHelper;
        }

        public Friend getFriend() {
            return friend;
        }

        public Group getGroup() {
            return group;
        }

        public LDAPLogin getLdapLogin() {
            return ldapLogin;
        }

        public Location getLocation() {
            return location;
        }

        public LockAccount getLockAccount() {
            return lockAccount;
        }

        public MediaServer getMediaServer() {
            return mediaServer;
        }

        public Moment getMoment() {
            // A null moment is replaced by new Moment(false) and kept, so later calls return the
            // same object and changes made to it persist.
            if (moment == null) {
                moment = new Moment(false);
            }
            return moment;
        }

        public Monitor getMonitor() {
            return monitor;
        }

        public Organization getOrganization() {
            return organization;
        }

        public Password getPassword() {
            return password;
        }

        public Pin getPin() {
            return pin;
        }

        public Privacy getPrivacy() {
            // Follows the same pattern as getMoment: a null privacy is replaced by a stored
            // default with displayMobile set to true.
            if (privacy == null) {
                privacy = new Privacy();
                privacy.setDisplayMobile(true);
            }
            return privacy;
        }

        public Push getPush() {
            // A null push is not repaired. Each call returns a new Push(false), so settings
            // written to the returned object are lost on the next call.
            if (push == null) {
                return new Push(false);
            }
            return push;
        }

        public QrCode getQrCode() {
            return qrCode;
        }

        public Rcsr getRcsr() {
            return rcsr;
        }

        public RedPacket getRedPacket() {
            return redPacket;
        }

        public Registration getRegistration() {
            return registration;
        }

        public RemoteControl getRemoteControl() {
            // While the field is null, each call returns a new RemoteControl(true) that is not
            // stored.
            if (remoteControl == null) {
                return new RemoteControl(true);
            }
            return remoteControl;
        }

        public RongIMInfo getRongIMInfo() {
            return rongIMInfo;
        }

        public RtcInfo getRtc() {
            return rtc;
        }

        public ScreenshotWatermark getScreenshotWatermark() {
            return screenshotWatermark;
        }

        public Security getSecurity() {
            return security;
        }

        public Sms getSms() {
            // Falls back to a new Sms(true) that is not stored, the opposite of the constructor's
            // Sms(false).
            if (sms == null) {
                return new Sms(true);
            }
            return sms;
        }

        public SystemInit getSystemInit() {
            return systemInit;
        }

        public VoiceInput getVoiceInput() {
            return voiceInput;
        }

        public VoIP getVoip() {
            return voip;
        }

        public WaterMark getWaterMark() {
            // Falls back to a new WaterMark(false) that is not stored, matching the constructor's
            // default.
            if (waterMark == null) {
                return new WaterMark(false);
            }
            return waterMark;
        }

        public WhiteBoard getWhiteBoard() {
            return whiteBoard;
        }

        public Work getWork() {
            return work;
        }

        /**
         * The setters store the given object without copying or null checks. Passing null makes
         * the six guarded getters fall back to their defaults, while the other getters return
         * null.
         */
        public void setBugly(BuglyInfo bugly) {
            this.bugly = bugly;
        }

        public void setCall(Call call) {
            this.call = call;
        }

        public void setConversationSetting(ConversationSetting conversationSetting) {
            this.conversationSetting = conversationSetting;
        }

        public void setDevice(Device device) {
            this.device = device;
        }

        public void setEab(EAB eab) {
            this.eab = eab;
        }

        public void setEmoticon(Emoticon emoticon) {
            this.emoticon = emoticon;
        }

        public void setFileTransferHelper(FileTransferHelper fileTransferHelper) {
            this.fileTransferHelper = fileTransferHelper;
        }

        public void setFriend(Friend friend) {
            this.friend = friend;
        }

        public void setGroup(Group group) {
            this.group = group;
        }

        public void setLdapLogin(LDAPLogin ldapLogin) {
            this.ldapLogin = ldapLogin;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setLockAccount(LockAccount lockAccount) {
            this.lockAccount = lockAccount;
        }

        public void setMediaServer(MediaServer mediaServer) {
            this.mediaServer = mediaServer;
        }

        public void setMoment(Moment moment) {
            this.moment = moment;
        }

        public void setMonitor(Monitor monitor) {
            this.monitor = monitor;
        }

        public void setOrganization(Organization organization) {
            this.organization = organization;
        }

        public void setPassword(Password password) {
            this.password = password;
        }

        public void setPin(Pin pin) {
            this.pin = pin;
        }

        public void setPrivacy(Privacy privacy) {
            this.privacy = privacy;
        }

        public void setPush(Push push) {
            this.push = push;
        }

        public void setQrCode(QrCode qrCode) {
            this.qrCode = qrCode;
        }

        public void setRcsr(Rcsr rcsr) {
            this.rcsr = rcsr;
        }

        public void setRedPacket(RedPacket redPacket) {
            this.redPacket = redPacket;
        }

        public void setRegistration(Registration registration) {
            this.registration = registration;
        }

        public void setRemoteControl(RemoteControl remoteControl) {
            this.remoteControl = remoteControl;
        }

        public void setRongIMInfo(RongIMInfo rongIMInfo) {
            this.rongIMInfo = rongIMInfo;
        }

        public void setRtc(RtcInfo rtc) {
            this.rtc = rtc;
        }

        public void setScreenshotWatermark(ScreenshotWatermark screenshotWatermark) {
            this.screenshotWatermark = screenshotWatermark;
        }

        public void setSecurity(Security security) {
            this.security = security;
        }

        public void setSms(Sms sms) {
            this.sms = sms;
        }

        public void setSystemInit(SystemInit systemInit) {
            this.systemInit = systemInit;
        }

        public void setVoiceInput(VoiceInput voiceInput) {
            this.voiceInput = voiceInput;
        }

        public void setVoip(VoIP voip) {
            this.voip = voip;
        }

        public void setWaterMark(WaterMark waterMark) {
            this.waterMark = waterMark;
        }

        public void setWhiteBoard(WhiteBoard whiteBoard) {
            this.whiteBoard = whiteBoard;
        }

        public void setWork(Work work) {
            this.work = work;
        }
    }
}

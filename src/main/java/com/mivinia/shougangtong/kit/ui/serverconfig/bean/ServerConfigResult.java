/*
 * Gson model for a configuration response: the top-level code is read as it stands, the object
 * under the JSON key result becomes ServerConfigData, and that object's features member becomes
 * ServerConfigDetail. ServerConfigDetail gathers many small sections, each a nested static class
 * of plain fields, plus an im section that carries an app key. Gson fills fields by reflection, so
 * a key missing from the JSON leaves an object field null and a primitive at false or 0. Nothing
 * here checks one value against another. Callers walk the chain getData, getConfig, then a section
 * getter, checking for null at each step.
 */
package com.mivinia.shougangtong.kit.ui.serverconfig.bean;

import java.util.List;

/**
 * Top-level wrapper with only the default constructor, so an instance built in code starts with
 * code 0 and data null until the setters are called.
 */
public class ServerConfigResult {

    /**
     * Read from the JSON key code, since no name override is given; a missing key gives 0, and
     * nothing in this class treats any value as success or failure.
     */
    private int code;
    /**
     * Maps the JSON key result, not data, onto this field; a response that nests its payload under
     * data would leave this field null.
     */
    @com.google.gson.annotations.SerializedName("result")
    private ServerConfigData data;

    public int getCode() {
        return code;
    }


    /**
     * Null when the response has no result key or result is JSON null, so getData().getConfig()
     * needs a check on the first step.
     */
    public ServerConfigData getData() {
        return data;
    }


    public void setCode(int code) {
        this.code = code;
    }


    public void setData(ServerConfigData data) {
        this.data = data;
    }

    /**
     * Middle level of the response; only the features object is bound, so Gson skips any other key
     * beside it under result.
     */
    public static class ServerConfigData {

        /**
         * The JSON key features fills the field named config, which is why getConfig and setConfig
         * do not match the key name.
         */
        @com.google.gson.annotations.SerializedName("features")
        private ServerConfigDetail config;

        /**
         * Returns null when result had no features member, including when result was present but
         * an empty object.
         */
        public ServerConfigDetail getConfig() {
            return config;
        }


        public void setConfig(ServerConfigDetail config) {
            this.config = config;
        }

        /**
         * Every section field except imConfig takes its JSON key from its own Java name: for
         * example, the key retryPolicy fills retryPolicy. Renaming a field therefore changes which
         * key is read, unless a SerializedName is added.
         */
        public static class ServerConfigDetail {
            private SwitchFlag switchFlag;
            private ActiveFlag activeFlag;
            private LockFlag lockFlag;
            private RetryPolicy retryPolicy;
            private Security2 security;
            private Network2 network;
            private FeatureFlag featureFlag;
            private StateFlags stateFlags;
            private ToggleFlag toggleFlag;
            private Permissions permissions;
            private Endpoint endpoint;
            private Tags tags;
            private Ranges ranges;
            private ListOption listOption;
            private WhiteList whiteList;
            private Limits limits;
            private ReadFlag readFlag;
            private DebugFlag debugFlag;
            private AutoFlag autoFlag;
            private TitleText titleText;
            private VisibleFlag visibleFlag;
            private Header header;
            private Hint hint;
            private Label label;
            private EnableFlag enableFlag;
            private StrictFlag strictFlag;
            private OptionalFlag optionalFlag;
            private Filters filters;
            private Channels channels;
            private Message2 message;
            /**
             * Bound to the JSON key im; there is a getter but no setter, so outside Gson
             * reflection this section cannot be replaced once the object exists.
             */
            @com.google.gson.annotations.SerializedName("im")
            private ImConfig imConfig;

            /**
             * Returns null when the response has no im object, so a caller reading
             * getImConfig().getAppKey() must check the section first.
             */
            public ImConfig getImConfig() {
                return imConfig;
            }

            /**
             * Read-only section: only a getter exists for appKey, so its value comes from the JSON
             * alone.
             */
            public static class ImConfig {

                /**
                 * Filled from the snake_case key app_key; a key written as appKey would not match,
                 * and the field would stay null.
                 */
                @com.google.gson.annotations.SerializedName("app_key")
                private String appKey;

                public String getAppKey() {
                    return appKey;
                }

            }

            /**
             * Each getter hands back the stored section object itself, so a caller that changes a
             * section through its setters changes what every later getter call on this detail
             * returns.
             */
            public SwitchFlag getSwitchFlag() {
                return switchFlag;
            }

            public ActiveFlag getActiveFlag() {
                return activeFlag;
            }

            public LockFlag getLockFlag() {
                return lockFlag;
            }

            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }

            /**
             * Returns the section under the JSON key security; the class is named Security2, but
             * the field name decides the key.
             */
            public Security2 getSecurity() {
                return security;
            }

            /**
             * Returns the section under the JSON key network, held in the class Network2.
             */
            public Network2 getNetwork() {
                return network;
            }

            public FeatureFlag getFeatureFlag() {
                return featureFlag;
            }

            public StateFlags getStateFlags() {
                return stateFlags;
            }

            public ToggleFlag getToggleFlag() {
                return toggleFlag;
            }

            public Permissions getPermissions() {
                return permissions;
            }

            public Endpoint getEndpoint() {
                return endpoint;
            }

            public Tags getTags() {
                return tags;
            }

            public Ranges getRanges() {
                return ranges;
            }

            public ListOption getListOption() {
                return listOption;
            }

            public WhiteList getWhiteList() {
                return whiteList;
            }

            public Limits getLimits() {
                return limits;
            }

            public ReadFlag getReadFlag() {
                return readFlag;
            }

            public DebugFlag getDebugFlag() {
                return debugFlag;
            }

            public AutoFlag getAutoFlag() {
                return autoFlag;
            }

            public TitleText getTitleText() {
                return titleText;
            }

            public VisibleFlag getVisibleFlag() {
                return visibleFlag;
            }

            public Header getHeader() {
                return header;
            }

            public Hint getHint() {
                return hint;
            }

            public Label getLabel() {
                return label;
            }

            public EnableFlag getEnableFlag() {
                return enableFlag;
            }

            public StrictFlag getStrictFlag() {
                return strictFlag;
            }

            public OptionalFlag getOptionalFlag() {
                return optionalFlag;
            }

            public Filters getFilters() {
                return filters;
            }

            public Channels getChannels() {
                return channels;
            }

            /**
             * Returns the section under the JSON key message, held in the class Message2.
             */
            public Message2 getMessage() {
                return message;
            }


            /**
             * The setters store whatever is passed, null included, with no copy and no check, so
             * setting null makes the matching getter return null.
             */
            public void setSwitchFlag(SwitchFlag switchFlag) {
                this.switchFlag = switchFlag;
            }

            public void setActiveFlag(ActiveFlag activeFlag) {
                this.activeFlag = activeFlag;
            }

            public void setLockFlag(LockFlag lockFlag) {
                this.lockFlag = lockFlag;
            }

            public void setRetryPolicy(RetryPolicy retryPolicy) {
                this.retryPolicy = retryPolicy;
            }

            public void setSecurity(Security2 security) {
                this.security = security;
            }

            public void setNetwork(Network2 network) {
                this.network = network;
            }

            public void setFeatureFlag(FeatureFlag featureFlag) {
                this.featureFlag = featureFlag;
            }

            public void setStateFlags(StateFlags stateFlags) {
                this.stateFlags = stateFlags;
            }

            public void setToggleFlag(ToggleFlag toggleFlag) {
                this.toggleFlag = toggleFlag;
            }

            public void setPermissions(Permissions permissions) {
                this.permissions = permissions;
            }

            public void setEndpoint(Endpoint endpoint) {
                this.endpoint = endpoint;
            }

            public void setTags(Tags tags) {
                this.tags = tags;
            }

            public void setRanges(Ranges ranges) {
                this.ranges = ranges;
            }

            public void setListOption(ListOption listOption) {
                this.listOption = listOption;
            }

            public void setWhiteList(WhiteList whiteList) {
                this.whiteList = whiteList;
            }

            public void setLimits(Limits limits) {
                this.limits = limits;
            }

            public void setReadFlag(ReadFlag readFlag) {
                this.readFlag = readFlag;
            }

            public void setDebugFlag(DebugFlag debugFlag) {
                this.debugFlag = debugFlag;
            }

            public void setAutoFlag(AutoFlag autoFlag) {
                this.autoFlag = autoFlag;
            }

            public void setTitleText(TitleText titleText) {
                this.titleText = titleText;
            }

            public void setVisibleFlag(VisibleFlag visibleFlag) {
                this.visibleFlag = visibleFlag;
            }

            public void setHeader(Header header) {
                this.header = header;
            }

            public void setHint(Hint hint) {
                this.hint = hint;
            }

            public void setLabel(Label label) {
                this.label = label;
            }

            public void setEnableFlag(EnableFlag enableFlag) {
                this.enableFlag = enableFlag;
            }

            public void setStrictFlag(StrictFlag strictFlag) {
                this.strictFlag = strictFlag;
            }

            public void setOptionalFlag(OptionalFlag optionalFlag) {
                this.optionalFlag = optionalFlag;
            }

            public void setFilters(Filters filters) {
                this.filters = filters;
            }

            public void setChannels(Channels channels) {
                this.channels = channels;
            }

            public void setMessage(Message2 message) {
                this.message = message;
            }


            /**
             * One-field section read from the key enabled. If the switchFlag object is absent, the
             * getter on the detail returns null, while an object without enabled yields false.
             */
            public static class SwitchFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Same single enabled field as SwitchFlag, yet a separate type, so an ActiveFlag
             * cannot be passed to setSwitchFlag or to any other section's setter.
             */
            public static class ActiveFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Unlike the enabled-style sections, its one boolean is read from the key locked, so a
             * JSON enabled key here is ignored.
             */
            public static class LockFlag {

                private boolean locked;

                public boolean isLocked() {
                    return locked;
                }


                public void setLocked(boolean locked) {
                    this.locked = locked;
                }

            }

            /**
             * Holds three independent values; nothing links count to retryEnabled or failFast, so
             * a count above 0 with retryEnabled false is stored as given.
             */
            public static class RetryPolicy {

                /**
                 * Parsed as a Java int. A JSON value with a fraction, such as 2.5, or one beyond
                 * int range makes Gson fail the whole response, not just this field.
                 */
                private int count;
                /**
                 * retryEnabled and failFast come from keys of those exact names, and both read as
                 * false when missing.
                 */
                private boolean retryEnabled;
                private boolean failFast;

                public int getCount() {
                    return count;
                }


                public boolean isRetryEnabled() {
                    return retryEnabled;
                }

                public boolean isFailFast() {
                    return failFast;
                }


                public void setCount(int count) {
                    this.count = count;
                }

                public void setRetryEnabled(boolean retryEnabled) {
                    this.retryEnabled = retryEnabled;
                }

                public void setFailFast(boolean failFast) {
                    this.failFast = failFast;
                }

            }

            /**
             * Seven booleans and a certificate string, each read from the key of the same name; a
             * missing boolean key reads as false.
             */
            public static class Security2 {

                private boolean encrypted;
                private boolean verified;
                private boolean signed;
                private boolean trusted;
                private boolean revocable;
                private boolean pinned;
                /**
                 * Stored as raw text, null when the key is absent; this class neither parses nor
                 * checks it.
                 */
                private String certificate;
                private boolean strictMode;

                public boolean isEncrypted() {
                    return encrypted;
                }


                public boolean isVerified() {
                    return verified;
                }


                public String getCertificate() {
                    return certificate;
                }


                public boolean isSigned() {
                    return signed;
                }


                public boolean isTrusted() {
                    return trusted;
                }


                public boolean isRevocable() {
                    return revocable;
                }


                public boolean isPinned() {
                    return pinned;
                }


                public void setEncrypted(boolean encrypted) {
                    this.encrypted = encrypted;
                }

                public void setVerified(boolean verified) {
                    this.verified = verified;
                }

                public void setCertificate(String certificate) {
                    this.certificate = certificate;
                }

                public void setSigned(boolean signed) {
                    this.signed = signed;
                }

                public void setTrusted(boolean trusted) {
                    this.trusted = trusted;
                }

                public void setRevocable(boolean revocable) {
                    this.revocable = revocable;
                }

                public void setPinned(boolean pinned) {
                    this.pinned = pinned;
                }

                public void setStrictMode(boolean strictMode) {
                    this.strictMode = strictMode;
                }

                /**
                 * Declared after its setter; member order plays no part in how Gson binds the key
                 * strictMode.
                 */
                public boolean isStrictMode() {
                    return strictMode;
                }


            }

            /**
             * Connection values as plain ints, with no unit attached in this class;
             * fetchServerConfigs in ServerConfigHelper uses fixed three-second timeouts and does
             * not read these.
             */
            public static class Network2 {

                private int port;
                /**
                 * keepAlive is an int, not a boolean, so a JSON true under this key makes Gson
                 * fail the parse.
                 */
                private int keepAlive;
                private boolean autoReconnect;
                private int timeout;
                private int readTimeout;
                private int writeTimeout;
                /**
                 * Host and port are separate fields with no default, so a missing host is null and
                 * a missing port is 0.
                 */
                private String host;
                private int bufferSize;
                private int maxConnections;

                public String getHost() {
                    return host;
                }


                public int getPort() {
                    return port;
                }


                public int getKeepAlive() {
                    return keepAlive;
                }


                public int getTimeout() {
                    return timeout;
                }


                public int getReadTimeout() {
                    return readTimeout;
                }


                public int getWriteTimeout() {
                    return writeTimeout;
                }


                public int getBufferSize() {
                    return bufferSize;
                }


                public int getMaxConnections() {
                    return maxConnections;
                }

                public boolean isAutoReconnect() {
                    return autoReconnect;
                }


                public void setHost(String host) {
                    this.host = host;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public void setKeepAlive(int keepAlive) {
                    this.keepAlive = keepAlive;
                }

                public void setTimeout(int timeout) {
                    this.timeout = timeout;
                }

                public void setReadTimeout(int readTimeout) {
                    this.readTimeout = readTimeout;
                }

                public void setWriteTimeout(int writeTimeout) {
                    this.writeTimeout = writeTimeout;
                }

                public void setBufferSize(int bufferSize) {
                    this.bufferSize = bufferSize;
                }

                public void setMaxConnections(int maxConnections) {
                    this.maxConnections = maxConnections;
                }

                public void setAutoReconnect(boolean autoReconnect) {
                    this.autoReconnect = autoReconnect;
                }

            }

            /**
             * Single enabled field, the same shape as the other enabled-style sections; a JSON
             * null for featureFlag also leaves the getter returning null.
             */
            public static class FeatureFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Three booleans that are not exclusive: running, stopped and paused can all be true
             * or all false, since nothing here sets one from another.
             */
            public static class StateFlags {

                private boolean running;
                private boolean stopped;
                private boolean paused;

                public boolean isRunning() {
                    return running;
                }


                public boolean isStopped() {
                    return stopped;
                }


                public boolean isPaused() {
                    return paused;
                }


                public void setRunning(boolean running) {
                    this.running = running;
                }

                public void setStopped(boolean stopped) {
                    this.stopped = stopped;
                }

                public void setPaused(boolean paused) {
                    this.paused = paused;
                }

            }

            /**
             * Single enabled field, bound from the key toggleFlag in the detail object.
             */
            public static class ToggleFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Five independent permission booleans; admin being true does not turn on read, write,
             * execute or delete, since each comes only from its own key.
             */
            public static class Permissions {

                private boolean read;
                private boolean write;
                private boolean execute;
                private boolean delete;
                private boolean admin;

                public boolean isRead() {
                    return read;
                }


                public boolean isAdmin() {
                    return admin;
                }


                public boolean isDelete() {
                    return delete;
                }

                public boolean isWrite() {
                    return write;
                }

                public boolean isExecute() {
                    return execute;
                }

                public void setRead(boolean read) {
                    this.read = read;
                }

                public void setAdmin(boolean admin) {
                    this.admin = admin;
                }

                public void setDelete(boolean delete) {
                    this.delete = delete;
                }

                public void setWrite(boolean write) {
                    this.write = write;
                }

                public void setExecute(boolean execute) {
                    this.execute = execute;
                }

            }

            /**
             * Describes one endpoint by name, protocol, address and port, each from its own key;
             * missing strings are null and missing ints are 0.
             */
            public static class Endpoint {

                private String name;
                private boolean enabled;
                private String protocol;
                private int port;
                /**
                 * weight and priority default to 0, and this class does no ordering by either.
                 */
                private int weight;
                private String address;
                private int priority;

                public String getName() {
                    return name;
                }


                public String getProtocol() {
                    return protocol;
                }


                public String getAddress() {
                    return address;
                }


                public int getPort() {
                    return port;
                }


                public int getWeight() {
                    return weight;
                }


                public int getPriority() {
                    return priority;
                }

                public boolean isEnabled() {
                    return enabled;
                }


                public void setName(String name) {
                    this.name = name;
                }

                public void setProtocol(String protocol) {
                    this.protocol = protocol;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public void setWeight(int weight) {
                    this.weight = weight;
                }

                public void setPriority(int priority) {
                    this.priority = priority;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * A list of strings under names. Gson builds an ArrayList for a JSON array, so an
             * empty array gives an empty list and a missing key gives null.
             */
            public static class Tags {
                private List<String> names;

                /**
                 * Returns the list itself, so adding to or removing from it changes this section.
                 */
                public List<String> getNames() {
                    return names;
                }


                public void setNames(List<String> names) {
                    this.names = names;
                }

            }

            /**
             * min and max are stored as sent, with no check that min is not above max; values and
             * defaults are two independent string lists.
             */
            public static class Ranges {

                private int min;
                /**
                 * Elements are strings, and Gson reads a JSON number into a String as its text, so
                 * an array [1, 2] becomes the strings 1 and 2.
                 */
                private List<String> values;
                private int max;
                private List<String> defaults;

                public int getMin() {
                    return min;
                }


                public int getMax() {
                    return max;
                }


                public List<String> getValues() {
                    return values;
                }


                public List<String> getDefaults() {
                    return defaults;
                }


                public void setMin(int min) {
                    this.min = min;
                }

                public void setMax(int max) {
                    this.max = max;
                }

                public void setValues(List<String> values) {
                    this.values = values;
                }

                public void setDefaults(List<String> defaults) {
                    this.defaults = defaults;
                }

            }

            /**
             * One item list with a single selected flag and a single label for the whole section,
             * not one per item.
             */
            public static class ListOption {

                /**
                 * items is null when the key is absent, while an empty JSON array gives an empty
                 * list, so null and empty must be checked separately.
                 */
                private List<String> items;
                private boolean selected;
                private String label;

                public boolean isSelected() {
                    return selected;
                }


                public String getLabel() {
                    return label;
                }


                public List<String> getItems() {
                    return items;
                }


                public void setSelected(boolean selected) {
                    this.selected = selected;
                }

                public void setLabel(String label) {
                    this.label = label;
                }

                public void setItems(List<String> items) {
                    this.items = items;
                }

            }

            /**
             * Entries are plain strings; this class does not match anything against them, and
             * strict and message are kept beside the list for whoever reads it.
             */
            public static class WhiteList {

                private List<String> entries;
                private boolean strict;
                private String message;

                public List<String> getEntries() {
                    return entries;
                }


                public String getMessage() {
                    return message;
                }


                public boolean isStrict() {
                    return strict;
                }


                public void setEntries(List<String> entries) {
                    this.entries = entries;
                }

                public void setMessage(String message) {
                    this.message = message;
                }

                public void setStrict(boolean strict) {
                    this.strict = strict;
                }

            }

            /**
             * unlimited is kept alongside max and min and does not clear them, so a reader must
             * decide which to honour; all three default to false or 0.
             */
            public static class Limits {

                private boolean unlimited;
                private int max;
                private int min;

                public int getMax() {
                    return max;
                }


                public boolean isUnlimited() {
                    return unlimited;
                }


                public int getMin() {
                    return min;
                }


                public void setMax(int max) {
                    this.max = max;
                }

                public void setUnlimited(boolean unlimited) {
                    this.unlimited = unlimited;
                }

                public void setMin(int min) {
                    this.min = min;
                }

            }

            /**
             * Single enabled field, read from the key enabled inside readFlag.
             */
            public static class ReadFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Single enabled field inside debugFlag; a response that omits debugFlag leaves
             * getDebugFlag returning null rather than a disabled flag.
             */
            public static class DebugFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Single enabled field inside autoFlag, with the same binding as the other
             * enabled-style sections.
             */
            public static class AutoFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Text section with one string under the key text; Hint and Label have the same shape
             * but are separate types.
             */
            public static class TitleText {

                private String text;

                public String getText() {
                    return text;
                }


                public void setText(String text) {
                    this.text = text;
                }

            }

            /**
             * Its one boolean comes from the key visible, not enabled, so a missing key reads as
             * not visible.
             */
            public static class VisibleFlag {

                private boolean visible;

                public boolean isVisible() {
                    return visible;
                }


                public void setVisible(boolean visible) {
                    this.visible = visible;
                }

            }

            /**
             * level is an int and value a string, each from its own key; the class does not bound
             * level to any range.
             */
            public static class Header {

                private int level;
                /**
                 * value is text even when the server sends a number, since Gson reads a JSON
                 * number into a String field as its text; for example, 3 becomes the string 3.
                 */
                private String value;

                public int getLevel() {
                    return level;
                }


                public String getValue() {
                    return value;
                }


                public void setLevel(int level) {
                    this.level = level;
                }

                public void setValue(String value) {
                    this.value = value;
                }

            }

            /**
             * Single text field, read from the key text inside hint.
             */
            public static class Hint {

                private String text;

                public String getText() {
                    return text;
                }


                public void setText(String text) {
                    this.text = text;
                }

            }

            /**
             * Single text field, read from the key text inside label; null when either the label
             * object or its text key is missing.
             */
            public static class Label {

                private String text;

                public String getText() {
                    return text;
                }


                public void setText(String text) {
                    this.text = text;
                }

            }

            /**
             * Single enabled field inside enableFlag, so the full JSON path under result is
             * features.enableFlag.enabled.
             */
            public static class EnableFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Single enabled field inside strictFlag; it is independent of strict in WhiteList and
             * of strictMode in Security2.
             */
            public static class StrictFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * Single enabled field inside optionalFlag, false when the key enabled is missing.
             */
            public static class OptionalFlag {

                private boolean enabled;

                public boolean isEnabled() {
                    return enabled;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

            }

            /**
             * A keyword plus three string lists; includes, excludes and tags are not checked
             * against one another, so one value may appear in both includes and excludes.
             */
            public static class Filters {

                private String keyword;
                private List<String> includes;
                private List<String> excludes;
                /**
                 * This tags list is a field of Filters and is separate from the Tags section,
                 * whose strings sit under names.
                 */
                private List<String> tags;

                /**
                 * Returns null when keyword is absent; an empty string sent by the server stays
                 * empty and is not turned into null.
                 */
                public String getKeyword() {
                    return keyword;
                }


                public List<String> getIncludes() {
                    return includes;
                }


                public List<String> getExcludes() {
                    return excludes;
                }


                public List<String> getTags() {
                    return tags;
                }


                public void setKeyword(String keyword) {
                    this.keyword = keyword;
                }

                public void setIncludes(List<String> includes) {
                    this.includes = includes;
                }

                public void setExcludes(List<String> excludes) {
                    this.excludes = excludes;
                }

                public void setTags(List<String> tags) {
                    this.tags = tags;
                }

            }

            /**
             * An enabled flag and a list of channel strings; the list is stored whether or not
             * enabled is true.
             */
            public static class Channels {

                private boolean enabled;
                /**
                 * The Java field is named list, so the JSON key must be list as well.
                 */
                private List<String> list;

                public boolean isEnabled() {
                    return enabled;
                }


                public List<String> getList() {
                    return list;
                }


                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

                public void setList(List<String> list) {
                    this.list = list;
                }

            }

            /**
             * Text, title and a dismissable flag, read from keys of the same names; the key must
             * be spelled dismissable for the boolean to be set.
             */
            public static class Message2 {

                private String text;
                private boolean dismissable;
                private String title;

                public String getText() {
                    return text;
                }


                public String getTitle() {
                    return title;
                }


                public boolean isDismissable() {
                    return dismissable;
                }


                public void setText(String text) {
                    this.text = text;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setDismissable(boolean dismissable) {
                    this.dismissable = dismissable;
                }

            }
        }
    }
}

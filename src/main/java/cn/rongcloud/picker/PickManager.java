/*
 * Holds the single, app-wide selection state for a picker that chooses staff, whole departments
 * and, optionally, phone contacts, and works out check status for the rows the UI draws. A session
 * begins with startPick, which resets the sets, the limit and a time-based pickTag, and ends with
 * shutdownPick, which zeroes the tag and nulls the state. Check and uncheck calls ask
 * OrganizationTask or StaffManager for data asynchronously; each callback compares its captured
 * tag with the current one, then updates the id and path sets and tells the weakly held status
 * listeners and the PickStaffListener. Status queries read those sets synchronously, so
 * setPickStaffListener and listener registration must follow startPick.
 */
package cn.rongcloud.picker;

import android.text.TextUtils;

import cn.rongcloud.picker.organization.CheckStatus;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationStaffMemberPath;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 集中处理选择检查逻辑
 */
public class PickManager {
    private static final String TAG = "PickManager";

    /**
     * Lazily created by getInstance and never replaced, so state that shutdownPick does not clear
     * carries over into the next session.
     */
    private static PickManager pickManager;

    /**
     * Session token: startPick sets it to the current time and shutdownPick sets it to 0. Every
     * async request captures it first, and its callback returns early when the tag is 0 or has
     * changed, so replies from a closed or earlier session never touch the current sets.
     */
    private long pickTag;
    /**
     * Pick capacity. startPick stores the caller's value and may take one slot off for self.
     * Non-phone checks compare it with checked plus initial ids; phone-mode checks compare it with
     * the merged staff-and-contact count.
     */
    private int limit = Integer.MAX_VALUE;
    /**
     * Current user id, read in startPick and used to apply the self flags.
     */
    private String selfId;
    /**
     * Set from outside and only read in getOrganizationMemberCheckStatus.
     */
    private String orgPathId;
    /**
     * Ids checked during this session. Initial ids stay in initialCheckedStaffIds, and
     * getCheckedStaffIds merges the two.
     */
    private Set<String> checkedStaffIds;
    /**
     * Organization paths of checked staff. getOrganizationMemberCheckStatus counts these under an
     * org node to decide between partial and full status.
     */
    private Set<OrganizationStaffMemberPath> checkedStaffPaths;
    /**
     * 无法选中的员工
     */
    private Set<String> uncheckableStaffIds;
    /**
     * Paths of uncheckable staff; filled only by loadStaffPath and counted by prefix match in the
     * org status check.
     */
    private Set<OrganizationStaffMemberPath> uncheckableStaffPaths;
    /**
     * Starts as an empty TreeSet so contains() works at once, then is replaced when the async
     * executive-id load returns. It survives between sessions unless shutdownPick nulls it.
     */
    private Set<String> executiveIds;
    /**
     * Company and department ids with no members. The set is built on a background thread and
     * published when complete, so it reads empty until that thread finishes.
     */
    private volatile Set<String> zeroMemberInOrg;
    /**
     * Required by toCheckStaff and toCheckDepart, which throw IllegalStateException when it is
     * null.
     */
    private PickStaffListener pickStaffListener;
    /**
     * Weak references, so registration never keeps a listener alive. startPick creates a fresh
     * list, which drops registrations from the previous session.
     */
    private List<WeakReference<OnCheckStatusUpdateListener>> onCheckStatusUpdateListeners;
    /**
     * Holds one of the FLAG_SELF_* constants passed to startPick.
     */
    private int selfCheckFlag;
    /**
     * 是否和本机通讯录的人相互影响
     */
    private boolean withPhoneContactMode;
    /**
     * Contacts checked in phone mode, added directly or mirrored from checked staff.
     */
    private Set<PhoneContact> checkedPhoneContacts;
    /**
     * 初始选择的通讯录人员
     */
    private Set<PhoneContact> initialCheckedPhoneContacts;
    /**
     * Contacts that can never be checked; addCheckedPhoneContact refuses any contact in this set.
     */
    private Set<PhoneContact> uncheckablePhoneContacts;
    /**
     * Self cannot be toggled, but one limit slot is reserved for it and
     * getCheckedStaffIdsIncludeSelf adds it to the result.
     */
    public static final int FLAG_SELF_UNCHECKABLE_BUT_INCLUDE = 1;
    /**
     * Self cannot be toggled and is neither counted nor added to results.
     */
    public static final int FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE = 0;
    /**
     * Self is treated like any other staff member and may be checked or unchecked.
     */
    public static final int FLAG_SELF_CHECKABLE = 2;
    /**
     * 初始选中的人员id
     */
    private Set<String> initialCheckedStaffIds;
    /**
     * Last department bulk-picked through toCheckDepart, with its member total before exclusions;
     * getOrganizationMemberCheckStatus uses it as the member count of the matching "all" row.
     */
    private InfoItem infoItem;

    /**
     * Pairs an organization id with a member count for the "all" row override.
     */
    class InfoItem {
        int infoSize;
        String infoId;

        public InfoItem(int infoSize, String infoId) {
            this.infoSize = infoSize;
            this.infoId = infoId;
        }

        public String getInfoId() {
            return infoId;
        }

        public int getInfoSize() {
            return infoSize;
        }

        public void setInfoId(String infoId) {
            this.infoId = infoId;
        }

        public void setInfoSize(int infoSize) {
            this.infoSize = infoSize;
        }
    }

    private PickManager() {
    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public synchronized static PickManager getInstance() {
        if (pickManager == null) {
            pickManager = new PickManager();
        }
        return pickManager;
    }

    /**
     * 从内置通讯录中选择人员时需要初始化该方法
     *
     * @param initialCheckedStaffIds 初始选中人员id
     * @param phoneContacts          参与的联系人
     * @param uncheckableStaffIds    无法选中人员id
     * @param uncheckablePhones      已经参与会议的通话contact，此类contact无法被选中
     * @param limit                  限制人数
     * @param selfFlag               自己是否包含在被选中的列表
     * @param withPhoneContactMode   是否和本机通讯录的人相互影响
     */
    public void startPick(List<String> initialCheckedStaffIds, List<PhoneContact> phoneContacts, List<String> uncheckableStaffIds, List<PhoneContact> uncheckablePhones
            , int limit, int selfFlag, boolean withPhoneContactMode) {
        // The phone-mode fields are set before the staff part runs, so the flag and contact sets
        // already exist when it calls initUncheckablePhoneContacts. Both phone lists must be
        // non-null, because the HashSet copy constructor throws on null.
        this.withPhoneContactMode = withPhoneContactMode;
        checkedPhoneContacts = new HashSet<>();
        initialCheckedPhoneContacts = new HashSet<>(phoneContacts);
        //会议中已经邀请过的联系人
        uncheckablePhoneContacts = new HashSet<>(uncheckablePhones);
        // The staff part resets the limit, the listener list and pickTag, so the batch below is
        // checked against the new limit.
        startPick(initialCheckedStaffIds, uncheckableStaffIds, limit, selfFlag);
        if (initialCheckedPhoneContacts != null) {
            // Marks the given contacts as checked only if the whole batch fits the limit;
            // otherwise none are added.
            toCheckPhoneContactList(phoneContacts);
        }
    }

    /**
     * @param initialCheckedStaffIds 初始选中人员id
     * @param uncheckableStaffIds    无法选中人员id
     * @param limit                  限制人数
     * @param selfFlag               自己是否在被选中的列表
     */
    public void startPick(List<String> initialCheckedStaffIds,
                          List<String> uncheckableStaffIds, int limit, int selfFlag) {
        LogHelper.logInfo(TAG, "startPick()");
        // Validation runs before any field is touched, so a rejected call leaves the previous
        // session's state as it was.
        if (initialCheckedStaffIds != null && initialCheckedStaffIds.size() > limit) {
            throw new IllegalArgumentException("initialCheckedStaffIds.size() > limit");
        }
        // Executive ids are fetched only when absent, on the first session or after shutdownPick.
        // The empty set stands in until the UI-thread callback swaps in the result; that callback
        // has no pickTag check.
        if (executiveIds == null) {
            executiveIds = new TreeSet<>();
            StaffManager.getInstance().getExecutiveIds(new SimpleResultCallback<TreeSet<String>>() {
                @Override
                public void onSuccessOnUiThread(TreeSet<String> result) {
                    LogHelper.logError(TAG, "getAllExecutiveIds:" + result.size());
                    executiveIds = result;
                }
            });
        }
        // The placeholder is published at once and the background thread replaces it only if it is
        // still current. A shutdownPick (null) or a newer session's placeholder made during the
        // build is therefore never overwritten. The field is volatile so UI-thread readers see the
        // finished set.
        if (zeroMemberInOrg == null) {
            final Set<String> placeholder = new TreeSet<>();
            zeroMemberInOrg = placeholder;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Set<String> ids = new TreeSet<>();
                    ids.addAll(CompanyManager.getInstance().getZeroMemberCompanySet());
                    ids.addAll(OrganizationTask.getInstance().getZeroMemberDepartmentIds());
                    if (zeroMemberInOrg == placeholder) {
                        zeroMemberInOrg = ids;
                    }
                }
            }).start();
        }
        selfId = RongCloudManager.rongIMClient.getCurrentUserId();
        // 自己是否在初始选中或不可选列表中
        boolean selfIncluded = false;
        // Always a new set per session; initial ids are kept apart in initialCheckedStaffIds and
        // never copied here.
        checkedStaffIds = new HashSet<>();
        if (initialCheckedStaffIds != null) {
            this.initialCheckedStaffIds = new HashSet<>();
            this.initialCheckedStaffIds.addAll(initialCheckedStaffIds);
            selfIncluded = initialCheckedStaffIds.contains(selfId);
        }else{
            // A null argument clears ids left over from the previous session instead of keeping
            // them.
            if(null != this.initialCheckedStaffIds){
                this.initialCheckedStaffIds.clear();
            }
        }
        selfCheckFlag = selfFlag;
        if (selfCheckFlag != FLAG_SELF_CHECKABLE && checkedStaffIds.contains(selfId)) {
            throw new IllegalArgumentException("self is not checkable, but in initialCheckedStaffIds");
        }
        checkedStaffPaths = new HashSet<>();
        this.uncheckableStaffIds = new HashSet<>();
        if (uncheckableStaffIds != null) {
            this.uncheckableStaffIds.addAll(uncheckableStaffIds);
            // In phone mode, resolves the uncheckable staff to contacts so those contacts also
            // become uncheckable.
            initUncheckablePhoneContacts(this.uncheckableStaffIds);
            if (uncheckableStaffIds.contains(selfId)) {
                selfIncluded = true;
            }
        }
        if (selfCheckFlag == FLAG_SELF_CHECKABLE && this.uncheckableStaffIds.contains(selfId)) {
            throw new IllegalArgumentException("slef is checkable, but in uncheckableStaffIds");
        }
        uncheckableStaffPaths = new HashSet<>();
        this.limit = limit;
        // Putting self into the uncheckable set makes every check path skip it and makes status
        // queries report UN_CHECKABLE for it.
        if (selfCheckFlag != FLAG_SELF_CHECKABLE) {
            this.uncheckableStaffIds.add(selfId);
        }
        // Example: limit 10 with FLAG_SELF_UNCHECKABLE_BUT_INCLUDE and self in neither list leaves
        // limit 9, keeping the slot that getCheckedStaffIdsIncludeSelf fills with self.
        if (selfFlag == FLAG_SELF_UNCHECKABLE_BUT_INCLUDE && !selfIncluded) {
            this.limit--;
        }
        this.limit -= this.checkedStaffIds.size();
        // Listeners must register after this line; any registered earlier are discarded with the
        // old list.
        onCheckStatusUpdateListeners = new ArrayList<>();
        // A new tag makes callbacks still pending from earlier sessions return without effect.
        this.pickTag = System.currentTimeMillis();
    }

    /**
     * 选择或取消选择通讯录联系人，并同步选择该手机号对应的员工
     *
     * @param phoneContact 通讯录联系人
     * @param toCheck      是否选中
     */
    public void toCheckPhoneContact(final PhoneContact phoneContact, final boolean toCheck) {
        // A no-op outside phone mode.
        if (!withPhoneContactMode) {
            return;
        }
        // Counts the merged staff-and-contact list plus the one new contact. Unchecking is never
        // limited. The listener is called without a null check here, so it must be set before this
        // method is used.
        if (isOverMaxWithPhone(1) && toCheck) {
            pickStaffListener.onPickStaffOverMaxLimit(limit);
            return;
        }
        // The contact set changes and listeners hear about it right away. The matching staff
        // member follows when the phone lookup returns, through the sync variant, which does not
        // mirror back into contacts.
        if (toCheck) {
            checkedPhoneContacts.add(phoneContact);
        } else {
            checkedPhoneContacts.remove(phoneContact);
        }
        notifyCheckStatusUpdated(null);
        long requestTag = pickTag;
        StaffManager.getInstance().loadStaffAsync(phoneContact.getPhoneNumber(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo result) {
                if (pickTag == 0 || requestTag != pickTag) {
                    return;
                }
                // A number with no staff member changes only the contact set.
                if (result == null) {
                    return;
                }
                toCheckStaffSyncByPhoneContact(result.getUserId(), toCheck);
            }
        });
    }

    /**
     * All-or-nothing: example, limit 5 with 3 merged entries and a batch of 3 gives 6 > 5, so
     * nothing is added and the listener is told 4.
     */
    public void toCheckPhoneContactList(List<PhoneContact> phoneContacts) {
        if (!withPhoneContactMode) {
            return;
        }
        int checkedSize = getCheckedContactsAndPhones().size();
        if (phoneContacts.size() + checkedSize > limit) {
            if (pickStaffListener != null) {
                pickStaffListener.onPickStaffOverMaxLimit(checkedSize + 1);
            }
            return;
        }
        checkedPhoneContacts.addAll(phoneContacts);
        notifyCheckStatusUpdated(null);
        // Each number is looked up, and every staff member found is checked through the sync
        // variant, so contacts are not added a second time.
        List<String> phoneNumbers = new ArrayList<>();
        for (PhoneContact phoneContact : phoneContacts) {
            phoneNumbers.add(phoneContact.getPhoneNumber());
        }
        long requestTag = pickTag;
        StaffManager.getInstance().getStaffsAsync(phoneNumbers, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {
                if (pickTag == 0 || requestTag != pickTag) {
                    return;
                }
                if (staffInfoList == null || staffInfoList.size() == 0) {
                    return;
                }
                for (StaffInfo staffInfo : staffInfoList) {
                    toCheckStaffSyncByPhoneContact(staffInfo.getUserId(), true);
                }
            }
        });
    }

    /**
     * Does nothing outside a session. groupId is null for contact-only changes, otherwise a staff
     * or organization id. Cleared references are skipped but stay in the list.
     */
    private void notifyCheckStatusUpdated(String groupId) {
        if (onCheckStatusUpdateListeners == null) {
            return;
        }
        for (WeakReference<OnCheckStatusUpdateListener> onCheckStatusUpdateListener : onCheckStatusUpdateListeners) {
            if (onCheckStatusUpdateListener.get() != null) {
                onCheckStatusUpdateListener.get().onCheckStatusUpdate(groupId);
            }
        }
    }

    /**
     * 加载已选和不可选人员在公司内的组织路径
     *
     * @param companyId 公司id
     */
    private void loadStaffPath(final String companyId, Collection<String> checkedIds, Collection<String> uncheckableIds) {
        // Both id groups go into one request. An empty union returns without a request, so the
        // path sets stay as they are.
        List<String> selectIds = new ArrayList<>();
        if (checkedIds != null) {
            selectIds.addAll(checkedIds);
        }

        if (uncheckableIds != null) {
            selectIds.addAll(uncheckableIds);
        }

        if (selectIds.isEmpty()) {
            return;
        }

        long requestTag = pickTag;
        OrganizationTask.getInstance().getStaffPathsInOrganizationAsync(companyId, selectIds, null, 0, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {

            @Override
            public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> organizationStaffMemberPaths) {
                if (pickTag == 0 || requestTag != pickTag) {
                    return;
                }
                // shutdownPick can null these sets between request and reply, so the callback
                // returns instead of dereferencing them.
                if (executiveIds == null || checkedStaffPaths == null || uncheckableStaffPaths == null) {
                    return;
                }
                //遍历，如果是checked，放到checked中，如果是uncheckable，放到uncheckable中
                for (OrganizationStaffMemberPath organizationStaffMemberPath : organizationStaffMemberPaths) {
                    // Each returned path gets its executive flag from the current executiveIds. It
                    // is sorted by whether its id is in the uncheckable collection at reply time;
                    // every other path counts as checked.
                    boolean isExecutive = executiveIds.contains(organizationStaffMemberPath.getId());
                    organizationStaffMemberPath.setExecutive(isExecutive);
                    if (uncheckableIds.contains(organizationStaffMemberPath.getId())) {
                        uncheckableStaffPaths.add(organizationStaffMemberPath);
                    } else {
                        checkedStaffPaths.add(organizationStaffMemberPath);
                    }
                }
                notifyCheckStatusUpdated(companyId);
            }

        });
    }

    /**
     * 从选中悬浮条中移除一个选择人
     */
    public void removeCheckedStaff(final String uid) {
        // Uncheckable staff cannot be removed. Otherwise all of the uid's paths are fetched so
        // every path entry goes along with the id.
        if (uncheckableStaffIds != null && uncheckableStaffIds.contains(uid)) {
            return;
        }
        long requestTag = pickTag;
        OrganizationTask.getInstance().getStaffPathsAsync(uid, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {
            @Override
            public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> result) {
                if (pickTag == 0 || requestTag != pickTag) {
                    return;
                }
                // Unlike toCheckStaff, this path does not call pickStaffListener.onPickStaff; only
                // status listeners are told.
                removeCheckedStaffId(uid);
                checkedStaffPaths.removeAll(result);
                notifyCheckStatusUpdated(uid);
                List<String> s = new ArrayList<>();
                s.add(uid);
            }
        });
    }

    /**
     * 从选中悬浮条中移除一个组织机构
     */
    public void removeCheckedDepart(String departId) {
        // Uncheckable members are left out of the request, so they are never removed.
        List<String> exceptIds = new ArrayList<>();
        if (uncheckableStaffIds != null) {
            exceptIds.addAll(uncheckableStaffIds);
        }
        if (this.limit <= 0) {
            pickStaffListener.onPickStaffOverMaxLimit(limit);
            return;
        }
        long requestTag = pickTag;
        // Fetches all members of the organization, excluding uncheckable ones, and
        // unchecks each of them.
        OrganizationTask.getInstance().getStaffPathsInOrganizationAsync(departId, null, exceptIds, 0, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {
            @Override
            public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> result) {
                if (pickTag == 0 || requestTag != pickTag) {
                    return;
                }
                final List<String> staffIds = new ArrayList<>();
                if (result == null) {
                    return;
                }
                // Each returned member loses its path entry and its id; in phone mode
                // removeCheckedStaffId also drops the matching contact once its staff lookup
                // returns.
                for (OrganizationStaffMemberPath o : result) {
                    checkedStaffPaths.remove(o);
                    removeCheckedStaffId(o.getId());
                    staffIds.add(o.getId());
                }
                notifyCheckStatusUpdated(departId);
            }

        });
    }

    /**
     * 选择人员
     *
     * @param uid
     * @param check
     */
    public void checkStaff(String uid, boolean check) {
        // Public entry for toggling one staff member; see toCheckStaff.
        toCheckStaff(uid, check);
    }

    private void toCheckStaff(String uid, final boolean check) {
        // Uncheckable ids, self included when not checkable, return before any request is sent.
        if (uncheckableStaffIds.contains(uid)) {
            return;
        }
        if (pickStaffListener == null) {
            throw new IllegalStateException("pickStaffListener must not be null");
        }
        long requestTag = pickTag;
        OrganizationTask.getInstance().getStaffPathsAsync(uid, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {
            @Override
            public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> result) {
                if (pickTag == 0 || requestTag != pickTag) {
                    return;
                }
                // The limit is checked when the reply arrives, so each of several pending checks
                // sees the counts as they stand at that time.
                if (check) {
                    /*回传的是添加总数，超过的话将总数传回去*/
                    if (withPhoneContactMode) {
                        // Phone mode reports the would-be total: example, limit 5 with 5 merged
                        // entries gives total 6, and the listener is told 6.
                        int total = getCheckedContactsAndPhones().size() + 1;
                        if (total > limit) {
                            pickStaffListener.onPickStaffOverMaxLimit(total);
                            return;
                        }
                    } else {
                        // Example: limit 10, 3 initial ids and 7 checked gives 10 >= 10, so the
                        // pick is refused and the listener is told 10.
                        int infoSize = null != initialCheckedStaffIds ? initialCheckedStaffIds.size() : 0;
                        if (checkedStaffIds.size() + infoSize >= limit) {
                            pickStaffListener.onPickStaffOverMaxLimit(limit);
                            return;
                        }
                    }
                    // Staff with no organization path are added by id alone. Otherwise the id is
                    // added if at least one path passes AccessChecker, and each passing path is
                    // stored. When none pass, nothing changes, but onPickStaff is still called
                    // with check true.
                    if (result == null || result.isEmpty()) {
                        addCheckedStaffId(uid);
                    } else {
                        for (OrganizationStaffMemberPath o : result) {
                            if (AccessChecker.canAccess(o.getId(), o.isExecutive())) {
                                addCheckedStaffId(uid);
                                checkedStaffPaths.add(o);
                            }
                        }
                    }
                } else {
                    // Unchecking removes the id and every path that came back for it.
                    removeCheckedStaffId(uid);
                    checkedStaffPaths.removeAll(result);
                }
                notifyCheckStatusUpdated(uid);
                List<String> s = new ArrayList<>();
                s.add(uid);
                pickStaffListener.onPickStaff(s, check);
            }
        });
    }

    /**
     * 由通讯录联系人同步选择员工，不再反向同步通讯录联系人
     *
     * @param uid
     * @param check
     */
    private void toCheckStaffSyncByPhoneContact(String uid, final boolean check) {
        // Same as toCheckStaff minus the limit check. It writes checkedStaffIds directly rather
        // than through addCheckedStaffId, so no contact is mirrored back and the contact-to-staff
        // sync cannot loop.
        if (uncheckableStaffIds.contains(uid)) {
            return;
        }
        if (pickStaffListener == null) {
            throw new IllegalStateException("pickStaffListener must not be null");
        }
        long requestTag = pickTag;
        OrganizationTask.getInstance().getStaffPathsAsync(uid, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {
            @Override
            public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> result) {
                if (pickTag == 0 || requestTag != pickTag) {
                    return;
                }
                if (check) {
                    if (result == null || result.isEmpty()) {
                        checkedStaffIds.add(uid);
                    } else {
                        for (OrganizationStaffMemberPath o : result) {
                            if (AccessChecker.canAccess(o.getId(), o.isExecutive())) {
                                checkedStaffIds.add(uid);
                                checkedStaffPaths.add(o);
                            }
                        }
                    }
                } else {
                    checkedStaffIds.remove(uid);
                    checkedStaffPaths.removeAll(result);
                }
                notifyCheckStatusUpdated(uid);
                List<String> s = new ArrayList<>();
                s.add(uid);
                pickStaffListener.onPickStaff(s, check);
            }
        });

    }

    /**
     * The ids take effect at once. In phone mode each staff record is then turned into a contact
     * and added unless it is uncheckable or already checked.
     */
    private void addCheckedStaffList(Set<String> uids) {
        checkedStaffIds.addAll(uids);
        if (withPhoneContactMode) {
            long requestTag = pickTag;
            StaffManager.getInstance().getStaffsByIdsAsync(new ArrayList<>(uids), new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> result) {
                    if (pickTag == 0 || requestTag != pickTag) {
                        return;
                    }
                    if (result == null || result.size() == 0) {
                        return;
                    }
                    for (StaffInfo staffInfo : result) {
                        addCheckedPhoneContact(converByStaffInfo(staffInfo));
                    }
                    notifyCheckStatusUpdated(null);
                }
            });
        }
    }

    /**
     * The id is added at once and the contact follows asynchronously. This callback does not
     * notify listeners, unlike the removal one.
     */
    private void addCheckedStaffId(String uid) {
        checkedStaffIds.add(uid);
        if (withPhoneContactMode) {
            long requestTag = pickTag;
            StaffManager.getInstance().getStaffWithDepartment(uid, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    if (pickTag == 0 || requestTag != pickTag) {
                        return;
                    }
                    if (staffInfo == null) {
                        return;
                    }
                    addCheckedPhoneContact(converByStaffInfo(staffInfo));
                }
            });
        }
    }

    /**
     * Removes the id at once; in phone mode it then removes the contact built from the staff
     * record and notifies listeners.
     */
    private void removeCheckedStaffId(String uid) {
        checkedStaffIds.remove(uid);
        if (withPhoneContactMode) {
            long requestTag = pickTag;
            StaffManager.getInstance().getStaffWithDepartment(uid, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    if (pickTag == 0 || requestTag != pickTag) {
                        return;
                    }
                    if (staffInfo == null) {
                        return;
                    }
                    checkedPhoneContacts.remove(converByStaffInfo(staffInfo));
                    notifyCheckStatusUpdated(uid);
                }
            });
        }
    }

    /**
     * Runs only in phone mode and adds a contact for each resolved uncheckable staff member.
     */
    private void initUncheckablePhoneContacts(Set<String> uncheckableStaffIds) {
        if (withPhoneContactMode) {
            long requestTag = pickTag;
            StaffManager.getInstance().getStaffsByIdsAsync(new ArrayList<>(uncheckableStaffIds), new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> result) {
                    if (pickTag == 0 || requestTag != pickTag) {
                        return;
                    }
                    if (result == null || result.size() == 0) {
                        return;
                    }
                    for (StaffInfo staffInfo : result) {
                        addUnCheckablePhoneContact(converByStaffInfo(staffInfo));
                    }
                    notifyCheckStatusUpdated(null);
                }
            });
        }
    }

    private void addCheckedPhoneContact(PhoneContact phoneContact) {
        // An uncheckable contact is never added, even when its staff member is checked.
        if (!uncheckablePhoneContacts.contains(phoneContact) && !checkedPhoneContacts.contains(phoneContact)) {
            checkedPhoneContacts.add(phoneContact);
        }
    }

    private void addUnCheckablePhoneContact(PhoneContact phoneContact) {
        if (!uncheckablePhoneContacts.contains(phoneContact)) {
            uncheckablePhoneContacts.add(phoneContact);
        }
    }

    /**
     * Builds a contact from the staff name, portrait URL, mobile number and user id.
     */
    private PhoneContact converByStaffInfo(StaffInfo staffInfo) {
        PhoneContact phoneContact = new PhoneContact();
        phoneContact.setName(staffInfo.getName());
        phoneContact.setPhotoUri(staffInfo.getPortraitUrl());
        phoneContact.setNumber(staffInfo.getMobile());
        phoneContact.setUserId(staffInfo.getUserId());
        return phoneContact;
    }

    /**
     * 选择机构或者群组
     *
     * @param departId
     * @param check
     */
    public void checkOrganization(String departId, boolean check) {
        // Public entry for toggling a department or group; see toCheckDepart.
        toCheckDepart(departId, check);
    }

    private void toCheckDepart(final String departId, final boolean check) {
        if (pickStaffListener == null) {
            throw new IllegalStateException("pickStaffListener must not be null");
        }
        List<String> exceptIds = new ArrayList<>();
        // Uncheckable ids are always excluded. When checking, already-checked ids are excluded
        // too, so only new members count against the limit.
        exceptIds.addAll(uncheckableStaffIds);
        int currentLimit;
        if (check) {
            exceptIds.addAll(checkedStaffIds);
            // Example: limit 50, 10 checked and 5 initial ids leave 35 slots. Unchecking uses the
            // full limit and so only trips when limit is 0 or below.
            int infoSize = null != initialCheckedStaffIds ? initialCheckedStaffIds.size() : 0;
            currentLimit = limit - checkedStaffIds.size() - infoSize;
        } else {
            currentLimit = limit;
        }
        if (currentLimit <= 0) {
            pickStaffListener.onPickStaffOverMaxLimit(limit);
            return;
        }
        final int finalCurrentLimit = currentLimit;
        long requestTag = pickTag;
        // This outer callback has no pickTag check; only the inner path callback does.
        StaffManager.getInstance().fetchAllStaffIds(departId, new SimpleResultCallback<List<String>>() {

            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                super.onFailOnUiThread(rceErrorCode);
            }

            @Override
            public void onSuccessOnUiThread(List<String> allStaffIds) {
                // allStaffIds is copied so the exclusions do not alter the list returned by the
                // fetch.
                final List<String> staffIds = new ArrayList<>(allStaffIds);
                staffIds.removeAll(exceptIds);
                if (check && staffIds.size() > finalCurrentLimit) {
                    if (pickStaffListener != null) {
                        // Reports the member count plus the overflow: example, 35 slots and 40 new
                        // members give 40 + 5 = 45.
                        pickStaffListener.onPickStaffOverMaxLimit(staffIds.size() + (staffIds.size() - finalCurrentLimit));
                    }
                } else {
                    if (check && staffIds.size() > finalCurrentLimit) {
                        ToastUtils2.show("最多还可选择" + (limit - finalCurrentLimit) + "人");
                        return;
                    } else if (staffIds.size() > 3000) {
                        ToastUtils2.show("单次最大可选3000人");
                        return;
                    }
                    // Records the department's full member total, before exclusions, for the "all"
                    // row in getOrganizationMemberCheckStatus.
                    setInfoItem(new InfoItem(allStaffIds.size(), departId));
                    OrganizationTask.getInstance().getStaffPathsByIdsAsync(staffIds, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {

                        @Override
                        public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> result) {
                            if (pickTag == 0 || requestTag != pickTag) {
                                return;
                            }
                            List<String> s = new ArrayList<>();
                            if (check) {
                                /*回传的是添加总数，超过的话将总数传回去*/
                                if (withPhoneContactMode) {
                                    int checkedSize = getCheckedContactsAndPhones().size();
                                    int number = staffIds.size() + checkedSize;
                                    if (number > limit) {
                                        if (pickStaffListener != null) {
                                            pickStaffListener.onPickStaffOverMaxLimit(checkedSize + 1);
                                        }
                                        return;
                                    }
                                }
                                // A null path list while checking is reported to the listener as
                                // limit + 1.
                                if (result == null) {
                                    if (pickStaffListener != null) {
                                        pickStaffListener.onPickStaffOverMaxLimit(limit + 1);
                                    }
                                    return;
                                }
                                //executive 重新设置
                                for (OrganizationStaffMemberPath o : result) {
                                    if (uncheckableStaffIds.contains(o.getId())) {
                                        continue;
                                    }
                                    boolean canAccess = AccessChecker.canAccess(o.getId(), executiveIds.contains(o.getId()));
                                    if (!checkedStaffIds.contains(o.getId()) && canAccess) {
                                        addCheckedStaffId(o.getId());
                                        s.add(o.getId());
                                    }
                                    if (!checkedStaffPaths.contains(o) && canAccess) {
                                        o.setExecutive(true);
                                        checkedStaffPaths.add(o);
                                    }
                                }
                            } else {
                                if (result == null) {
                                    return;
                                }
                                // Unchecking removes every returned path and id, and s lists them
                                // all.
                                for (OrganizationStaffMemberPath o : result) {
                                    checkedStaffPaths.remove(o);
                                    removeCheckedStaffId(o.getId());
                                    s.add(o.getId());
                                }
                            }
                            // 刷新一整棵树
                            notifyCheckStatusUpdated(departId);
                            if (pickStaffListener != null) {
                                pickStaffListener.onPickStaff(s, check);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 从本地加载机构内人员路径，并选择或取消选择其中属于staffIds的人员
     */
    public void getLocalData(final String departId, int maxCount, List<String> exceptIds, final long requestTag, final boolean check, final List<String> staffIds) {
        // Same flow as the inner part of toCheckDepart, except that the caller supplies the tag.
        // It must be the current pickTag, or every result is dropped. maxCount and exceptIds go
        // straight to the path query.
        OrganizationTask.getInstance().getStaffPathsInOrganizationAsync(departId, null, exceptIds, maxCount, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {

            @Override
            public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> result) {
                if (pickTag == 0 || requestTag != pickTag) {
                    return;
                }
                List<String> s = new ArrayList<>();
                if (check) {
                    if (withPhoneContactMode) {
                        int checkedSize = getCheckedContactsAndPhones().size();
                        // Only members in staffIds that are neither checked nor uncheckable count
                        // toward the phone-mode limit.
                        if (countNewStaff(staffIds) + checkedSize > limit) {
                            if (pickStaffListener != null) {
                                pickStaffListener.onPickStaffOverMaxLimit(checkedSize + 1);
                            }
                            return;
                        }
                    }
                    if (result == null) {
                        if (pickStaffListener != null) {
                            pickStaffListener.onPickStaffOverMaxLimit(limit + 1);
                        }
                        return;
                    }
                    for (OrganizationStaffMemberPath o : result) {
                        // When checking, only members listed in staffIds are acted on.
                        if (uncheckableStaffIds.contains(o.getId()) || !staffIds.contains(o.getId())) {
                            continue;
                        }
                        boolean canAccess = AccessChecker.canAccess(o.getId(), executiveIds.contains(o.getId()));
                        if (!checkedStaffIds.contains(o.getId()) && canAccess) {
                            addCheckedStaffId(o.getId());
                            s.add(o.getId());
                        }
                        if (!checkedStaffPaths.contains(o) && canAccess) {
                            o.setExecutive(true);
                            checkedStaffPaths.add(o);
                        }
                    }
                } else {
                    if (result == null) {
                        return;
                    }
                    // When unchecking, every returned path is removed whether or not its id is in
                    // staffIds.
                    for (OrganizationStaffMemberPath o : result) {
                        checkedStaffPaths.remove(o);
                        removeCheckedStaffId(o.getId());
                        s.add(o.getId());
                    }
                }
                notifyCheckStatusUpdated(departId);
                if (pickStaffListener != null) {
                    pickStaffListener.onPickStaff(s, check);
                }
            }
        });
    }

    /**
     * Example: ids [a, b, c] with a checked and c uncheckable count 1.
     */
    private int countNewStaff(List<String> ids) {
        int count = 0;
        for (String id : ids) {
            if (!checkedStaffIds.contains(id) && !uncheckableStaffIds.contains(id)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Example: limit 5 with 4 merged entries is not over for number 1 (5) but is over for 2 (6).
     * Used only in phone mode, where the merged list is non-null.
     */
    private boolean isOverMaxWithPhone(int number) {
        if ((number + getCheckedContactsAndPhones().size()) > limit) {
            return true;
        }
        return false;
    }

    /**
     * 获取某个component或staff的check状态
     *
     * @param info
     * @return
     */
    public CheckStatus getOrganizationMemberCheckStatus(OrganizationMemberInfo info) {
        // The tag is read once and compared again before each use of the sets, so a shutdown
        // during the call yields UN_CHECKED.
        long tagTemp = pickTag;
        if (tagTemp == 0) {
            return CheckStatus.UN_CHECKED;
        }
        CheckStatus status = CheckStatus.UN_CHECKED;
        if (info.getType() == OrganizationType.STAFF) {
            // DISABLED is only a starting value; a checked or uncheckable id overrides it below.
            if (!AccessChecker.canAccess(info.getId(), info.isExecutive())) {
                status = CheckStatus.DISABLED;
            }
            if (checkedStaffIds == null || uncheckableStaffIds == null) {
                return CheckStatus.UN_CHECKED;
            }
            if (pickTag == 0 || tagTemp != pickTag) {
                return CheckStatus.UN_CHECKED;
            }
            if (checkedStaffIds.contains(info.getId())) {
                status = CheckStatus.CHECKED;
            } else if (uncheckableStaffIds.contains(info.getId())) {
                status = CheckStatus.UN_CHECKABLE;
            }
            return status;
        }
        /*更新悬浮条*/
        if (info.isALl() && (this.infoItem != null && this.infoItem.getInfoId().equals(info.getId()))) {
            info.setMemberCount(this.infoItem.getInfoSize());
        }
        String selfId = RongIMClient.getInstance().getCurrentUserId();
        List<String> selfPaths = OrganizationTask.getInstance().getOrganizationPaths(selfId);
        // The current user's first org path, or empty; it lets the user's own organization show as
        // UN_CHECKABLE when nothing in it is checked.
        String selfPath = (selfPaths == null || selfPaths.isEmpty()) ? "" : selfPaths.get(0);
        String path = null;
        List<String> paths = OrganizationTask.getInstance().getOrganizationPaths(info.getId());
        if (paths.size() > 0) {
            path = paths.get(0);
        }
        // infoPath is "<first org path>;;;<type value>;;<id>", with the path part omitted when
        // there is none. Independent companies use the normal-company type value, so both kinds
        // match the same stored prefix.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(path)) {
            builder.append(path).append(";;;");
        }
        builder.append(info.getType() == OrganizationType.INDEPENDENT_COMPANY ? String.valueOf(OrganizationType.NORMAL_COMPANY.getValue()) : String.valueOf(info.getType().getValue()));
        String infoPath = builder.append(";;").append(info.getId()).toString();
        Set<String> hadCheckedStaffIds = new HashSet<>();
        if (checkedStaffPaths == null || tagTemp == 0 || tagTemp != pickTag) {
            return CheckStatus.UN_CHECKED;
        }
        // Checked members are counted once per staff id when the org id appears anywhere in their
        // depart path, which is a substring match.
        for (OrganizationStaffMemberPath p : checkedStaffPaths) {
            if (p.getDepartPath().contains(info.getId())) {
                if (!hadCheckedStaffIds.contains(p.getId())) {
                    hadCheckedStaffIds.add(p.getId());
                }
            }
        }
        int checkedStaff = hadCheckedStaffIds.size();
        /*统计不可选人员*/
        Set<String> hadUncheckabledStaffIds = new HashSet<>();
        if (uncheckableStaffPaths == null || tagTemp == 0 || tagTemp != pickTag) {
            return CheckStatus.UN_CHECKED;
        }
        // Uncheckable members are counted once per staff id, but only when their depart path
        // starts with infoPath.
        for (OrganizationStaffMemberPath uncheckabledPath : uncheckableStaffPaths) {
            if (uncheckabledPath.getDepartPath().startsWith(infoPath)) {
                if (!hadUncheckabledStaffIds.contains(uncheckabledPath.getId())) {
                    hadUncheckabledStaffIds.add(uncheckabledPath.getId());
                }
            }
        }
        int uncheckableStaff = hadUncheckabledStaffIds.size();
        int zeroMember = 0;
        Set<String> zeroMemberIds = new HashSet<>();
        if (zeroMemberIds.size() > 0) {
            List<String> zeroMemberId;
            if (TextUtils.isEmpty(getOrgPathId()) || getOrgPathId().equals(info.getId())) {
                zeroMemberId = zeroMemberIds != null ? new ArrayList<>(zeroMemberIds) : new ArrayList<String>();
                zeroMember = zeroMemberId.size();
            }
        }
        // Below the member count: any checked member gives PART_CHECKED, else any uncheckable
        // gives PART_UNCHECKABLE, else the user's own org gives UN_CHECKABLE. Example: 10 members,
        // 1 executive, 3 checked gives 4 < 10, so PART_CHECKED.
        int totalCheckStaff = checkedStaff + uncheckableStaff + zeroMember;
        if ((totalCheckStaff) + info.getExecutiveCount() < info
                .getMemberCount()) {
            status = checkedStaff > 0 ? CheckStatus.PART_CHECKED : uncheckableStaff > 0 ? CheckStatus.PART_UNCHECKABLE : infoPath.equals(selfPath) && checkedStaff == 0 ? CheckStatus.UN_CHECKABLE : CheckStatus.UN_CHECKED;
        } else {
            // At exactly the member count, an empty org is DISABLED. Otherwise any checked member
            // gives CHECKED, any uncheckable gives UN_CHECKABLE, and all-executive gives DISABLED.
            // Example: 5 members, 1 executive, 4 checked gives 5 == 5, so CHECKED. A sum above the
            // count leaves UN_CHECKED.
            if ((totalCheckStaff) + info.getExecutiveCount() == info.getMemberCount()) {
                if ((checkedStaff + uncheckableStaff == 0) && (info.getExecutiveCount() == 0)) {
                    if (info.getMemberCount() == 0) {
                        status = CheckStatus.DISABLED;
                    }
                } else {
                    if (zeroMember + checkedStaff == info.getMemberCount()) {
                        status = CheckStatus.CHECKED;
                    } else if (checkedStaff > 0) {
                        status = CheckStatus.CHECKED;
                    } else if (uncheckableStaff == info.getMemberCount()) {
                        status = CheckStatus.UN_CHECKABLE;
                    } else if (uncheckableStaff > 0) {
                        status = CheckStatus.UN_CHECKABLE;
                    } else if (info.getExecutiveCount() == info.getMemberCount()) {
                        status = CheckStatus.DISABLED;
                    }
                }
            }
        }

        return status;
    }

    /**
     * Returns a copy, or null outside phone mode or after shutdownPick.
     */
    public List<PhoneContact> getUncheckablePhoneContacts() {
        if (uncheckablePhoneContacts == null) {
            return null;
        }
        return new ArrayList<>(uncheckablePhoneContacts);
    }

    public List<PhoneContact> getInitialCheckedPhoneContacts() {
        if (initialCheckedPhoneContacts == null) {
            return null;
        }
        return new ArrayList<>(initialCheckedPhoneContacts);
    }

    public List<PhoneContact> getCheckedPhoneContacts() {
        if (checkedPhoneContacts == null) {
            return null;
        }
        return new ArrayList<>(checkedPhoneContacts);
    }

    /**
     * Keeps only the contacts that did not match a checked staff member; null outside phone mode.
     */
    public ArrayList<PhoneContact> getCheckedContaceExcludeStaff() {
        if (!withPhoneContactMode) {
            return null;
        }
        ArrayList<PhoneContact> contacts = new ArrayList<>();
        for (Object o : getCheckedContactsAndPhones()) {
            if (o instanceof PhoneContact) {
                contacts.add((PhoneContact) o);
            }
        }
        return contacts;
    }

    /**
     * The merged pick list that phone-mode limits count. It holds a staff record for each checked
     * or initial id, plus each contact whose number does not end with a checked staff member's
     * mobile. A suffix match also catches a number stored with a country prefix. Returns null
     * outside phone mode.
     */
    public List<Object> getCheckedContactsAndPhones() {
        if (!withPhoneContactMode) {
            return null;
        }
        List<StaffInfo> checkedStaffs = StaffManager.getInstance().getStaffsByIdsFromDb(new ArrayList<>(getCheckedStaffIds()));
        List<Object> contactsAndPhones = new ArrayList<>();
        ArrayList<PhoneContact> contacts = new ArrayList<>(checkedPhoneContacts);
        for (StaffInfo staffInfo : checkedStaffs) {
            contactsAndPhones.add(staffInfo);
            for (Iterator<PhoneContact> iterator = contacts.iterator(); iterator.hasNext(); ) {
                PhoneContact phoneContact = iterator.next();
                if (!TextUtils.isEmpty(staffInfo.getMobile()) && phoneContact.getPhoneNumber().endsWith(staffInfo.getMobile())) {
                    iterator.remove();
                }
            }
        }
        contactsAndPhones.addAll(contacts);
        return contactsAndPhones;
    }

    /**
     * Returns a new union of checked and initial ids; it is never null, and empty outside a
     * session.
     */
    public Set<String> getCheckedStaffIds() {
        Set<String> checkedStaffId = new HashSet<>();
        if (checkedStaffIds != null) {
            checkedStaffId = new HashSet<>(checkedStaffIds);
        }
        if (initialCheckedStaffIds != null && initialCheckedStaffIds.size() > 0) {
            checkedStaffId.addAll(initialCheckedStaffIds);
        }
        return checkedStaffId;
    }

    /**
     * The literal 1 is FLAG_SELF_UNCHECKABLE_BUT_INCLUDE. Initial ids are not included, and an
     * active session is needed because the copy constructor throws on null.
     */
    public Set<String> getCheckedStaffIdsIncludeSelf() {
        Set<String> checkedStaffId = new HashSet<>(checkedStaffIds);
        if (selfCheckFlag == 1) {
            checkedStaffId.add(selfId);
        }
        return checkedStaffId;
    }

    /**
     * Returns the live set, not a copy. It is null until a session supplies initial ids.
     */
    public Set<String> getInitialCheckedStaffIds() {
        return initialCheckedStaffIds;
    }

    /*返回普通员工是否被选中*/
    public CheckStatus getStaffCheckStatus(String id) {
        // Precedence is access denial, then uncheckable, then checked. executiveIds must be
        // non-null, so this needs an active session.
        if (!AccessChecker.canAccess(id, executiveIds.contains(id))) {
            return CheckStatus.DISABLED;
        }
        if (uncheckableStaffIds != null && uncheckableStaffIds.contains(id)) {
            return CheckStatus.UN_CHECKABLE;
        }
        if (checkedStaffIds != null && checkedStaffIds.contains(id)) {
            return CheckStatus.CHECKED;
        }
        return CheckStatus.UN_CHECKED;
    }

    /**
     * Example: 4 members with 2 checked and 2 uncheckable give PART_CHECKED; 0 checked and 1
     * uncheckable give PART_UNCHECKABLE. An empty list gives CHECKED because 0 equals the size.
     */
    public CheckStatus getTempMemberCheckStatus(ArrayList<String> tempMemberIds) {
        int checkedSize = 0;
        int uncheckableSize = 0;
        for (String userId : tempMemberIds) {
            if (checkedStaffIds.contains(userId)) {
                checkedSize++;
            }
        }
        for (String userId : tempMemberIds) {
            if (uncheckableStaffIds.contains(userId)) {
                uncheckableSize++;
            }
        }
        CheckStatus status = CheckStatus.UN_CHECKED;
        if ((checkedSize + uncheckableSize) == tempMemberIds.size()) {
            status = checkedSize == tempMemberIds.size() ? CheckStatus.CHECKED : checkedSize > 0 ? CheckStatus.PART_CHECKED : uncheckableSize == tempMemberIds.size() ?
                    CheckStatus.UN_CHECKABLE : uncheckableSize > 0 ? CheckStatus.UN_CHECKABLE : CheckStatus.UN_CHECKED;
        } else if ((checkedSize + uncheckableSize) < tempMemberIds.size()) {
            status = checkedSize > 0 ? CheckStatus.PART_CHECKED : uncheckableSize > 0 ? CheckStatus.PART_UNCHECKABLE : CheckStatus.UN_CHECKED;
        }
        return status;
    }

    /**
     * Returns the live set; it includes self whenever self is not checkable.
     */
    public Set<String> getUncheckableStaffIds() {
        return uncheckableStaffIds;
    }

    /**
     * May still be the empty placeholder while the background build runs, and is null after
     * shutdownPick.
     */
    public Set<String> getZeroMemberInOrg() {
        return zeroMemberInOrg;
    }

    /**
     * Does nothing outside a session. It replaces only the checked ids, leaving initial ids alone,
     * and clears both path sets, so org status counts nothing until paths are loaded again.
     */
    public void setCheckedStaffIds(Set<String> staffIds) {
        if (checkedStaffIds == null) {
            return;
        }
        checkedStaffIds.clear();
        if (staffIds != null) {
            addCheckedStaffList(staffIds);
        }
        checkedStaffPaths.clear();
        uncheckableStaffPaths.clear();
    }

    public void setCompanyCheckedStaffIds(String companyId, Set<String> staffIds) {
        // The live id sets are passed in, so the paths reloaded for the company match the
        // selection just set.
        setCheckedStaffIds(staffIds);
        loadStaffPath(companyId, checkedStaffIds, uncheckableStaffIds);
    }

    public void setInfoItem(InfoItem infoItem) {
        this.infoItem = infoItem;
    }

    /**
     * Returns the recorded department item, not a size.
     */
    public InfoItem getInfoSize() {
        return infoItem;
    }

    public String getOrgPathId() {
        return orgPathId;
    }

    public void setPickStaffListener(PickStaffListener pickStaffListener) {
        this.pickStaffListener = pickStaffListener;
    }

    public void setOrgPathId(String orgPathId) {
        this.orgPathId = orgPathId;
    }

    /**
     * 注册选中状态变化的监听
     *
     * @param listener
     */
    public void registerOnCheckStatusUpdateListener(OnCheckStatusUpdateListener listener) {
        // Ignored before startPick has created the list. The caller must hold its own strong
        // reference, or the listener can be collected and skipped silently.
        if (listener == null || onCheckStatusUpdateListeners == null) {
            return;
        }
        WeakReference<OnCheckStatusUpdateListener> weakReference = new WeakReference<>(listener);
        onCheckStatusUpdateListeners.add(weakReference);
    }

    public void unRegisterOnCheckStatusUpdateListener(OnCheckStatusUpdateListener listener) {
        if (listener == null) {
            return;
        }
        if (onCheckStatusUpdateListeners == null) {
            return;
        }
        // Removes every live reference to this listener; references already cleared stay in the
        // list.
        for (Iterator<WeakReference<OnCheckStatusUpdateListener>> iterator = onCheckStatusUpdateListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<OnCheckStatusUpdateListener> weakReference = iterator.next();
            if (weakReference.get() != null && weakReference.get() == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * True while the session's executive-id load is still pending or when it returned nothing.
     */
    public boolean isExecutiveIdsEmpty() {
        return this.executiveIds.isEmpty();
    }


    /**
     * 判断除不可选人员外是否已全部选中
     */
    public boolean isAllCheckedIgnoreUncheckable(Set<String> serverStaffIds) {
        // An empty or null input counts as all checked.
        if (serverStaffIds == null || serverStaffIds.isEmpty()) {
            return true;
        }
        // Removes the uncheckable ids from the caller's set in place. Only session-checked ids are
        // compared; initial ids do not count.
        serverStaffIds.removeAll(uncheckableStaffIds);
        return checkedStaffIds.containsAll(serverStaffIds);
    }

    public void shutdownPick() {
        LogHelper.logInfo(TAG, "shutdownPick()");
        // A zero tag makes every pending callback return early. Executive and zero-member ids are
        // nulled so the next startPick loads them again. limit, selfId, the self flag, initial
        // ids, orgPathId and infoItem are not reset here.
        pickTag = 0;
        checkedStaffIds = null;
        checkedStaffPaths = null;
        uncheckableStaffIds = null;
        uncheckableStaffPaths = null;
        executiveIds = null;
        zeroMemberInOrg = null;
        pickStaffListener = null;
        onCheckStatusUpdateListeners = null;
        checkedPhoneContacts = null;
        initialCheckedPhoneContacts = null;
        uncheckablePhoneContacts = null;
        withPhoneContactMode = false;
    }

    /**
     * Receives null for contact-only changes, or the staff or organization id whose status
     * changed.
     */
    public interface OnCheckStatusUpdateListener {
        void onCheckStatusUpdate(String groupId);
    }
}

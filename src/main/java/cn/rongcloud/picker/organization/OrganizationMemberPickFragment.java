/*
 * Hosts the organization picker: it supplies the pick adapter, forwards every row check to the
 * shared pick manager, and keeps a select-all box in the header in step with the current
 * organization. Check changes made anywhere come back through onCheckStatusUpdate, which refreshes
 * all rows and recomputes the header state on a background thread. The organization path list from
 * the base fragment drives this. Its first node is the start organization, used for company-level
 * checked ids, and its last node is the organization the select-all box acts on.
 */
package cn.rongcloud.picker.organization;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.organization.BaseOrganizationMemberAdapter;
import cn.rongcloud.contactx.organization.BaseOrganizationMemberFragment;
import cn.rongcloud.contactx.organization.OrganizationPathNode;
import cn.rongcloud.picker.CheckedStaffChangedCallback;
import cn.rongcloud.picker.OnCheckDepartItemListener;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.OnCheckSubCompanyItemListener;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.searchx.common.ActionBarTitleProvider;

import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;

import java.util.HashSet;
import java.util.List;

public class OrganizationMemberPickFragment extends BaseOrganizationMemberFragment implements OnCheckStaffItemListener, OnCheckDepartItemListener, OnCheckSubCompanyItemListener, CheckedStaffChangedCallback, PickManager.OnCheckStatusUpdateListener, View.OnClickListener, ActionBarTitleProvider, View.OnTouchListener {

    private final static String TAG = OrganizationMemberPickFragment.class.getSimpleName();

    private OrganizationMemberPickAdapter organizationMemberPickAdapter;

    private PickManager pickManager;
    private ImageView checkAllImageView;
    /**
     * Holds the last state drawn in the header box; onClick reads it to decide between checking
     * and unchecking all.
     */
    private CheckStatus checkAllStatus;
    /**
     * Incremented for each header recomputation so that results from older background runs can be
     * dropped.
     */
    private int checkAllRequest;

    /**
     * Row position of the latest check action, or -1 when the header box started it.
     */
    private int currentCheckPosition;
    /**
     * Time in milliseconds of the last accepted check-all tap, used to throttle repeats; zero lets
     * the next tap through at once.
     */
    private long time = 0;

    /**
     * Stores the start organization id under the departId key and the back-press flag in the
     * arguments bundle.
     */
    public static OrganizationMemberPickFragment newFragment(String startOrganizationId, boolean showParentOnBackPressed) {
        OrganizationMemberPickFragment organizationMemberPickFragment = new OrganizationMemberPickFragment();
        Bundle args = new Bundle();
        args.putString("departId", startOrganizationId);
        args.putBoolean("showParentOnBackPressed", showParentOnBackPressed);
        organizationMemberPickFragment.setArguments(args);
        return organizationMemberPickFragment;
    }

    /**
     * 选择/取消 勾选部门
     *
     * @param departId
     * @param isCheck
     */
    @Override
    public void onCheckDepart(String departId, boolean isCheck, int position) {
        this.currentCheckPosition = position;
        // This is a single-row action, so unchecking also clears the header box at once.
        toCheckDepart(departId, isCheck, true);
    }

    /**
     * 选择/取消 勾选人员
     *
     * @param staffId
     * @param isCheck
     */
    @Override
    public void onCheckStaff(String staffId, boolean isCheck, int position) {
        this.currentCheckPosition = position;
        // Staff go straight to the pick manager; the resulting status update then refreshes the
        // list and the header.
        pickManager.checkStaff(staffId, isCheck);
    }

    /**
     * 选择/取消 勾选下级公司
     *
     * @param subCompanyId
     * @param isCheck
     */
    @Override
    public void onCheckSubCompany(String subCompanyId, boolean isCheck, int position) {
        this.currentCheckPosition = position;
        // Sub-companies are checked exactly like departments, through their id.
        onCheckDepart(subCompanyId, isCheck, position);
    }

    /**
     * 全选/取消全选当前组织的所有人员
     *
     * @param checkAll
     */
    private void checkAllInCurrentOrganization(boolean checkAll) {
        if (organizationPathNodes == null || organizationPathNodes.size() == 0) {
            return;
        }
        // The last path node is the organization currently shown, so select-all acts on it.
        OrganizationPathNode organizationPathNode = organizationPathNodes.get(organizationPathNodes.size() - 1);
        String id = organizationPathNode.getId();
        toCheckDepart(id, checkAll, false);
    }

    private void toCheckDepart(String departId, boolean isCheck, boolean singleClick) {
        // Unchecking one row means the organization can no longer be fully checked, so the header
        // shows unchecked right away instead of waiting for the background recomputation.
        if (singleClick && !isCheck) {
            updateCheckAllStatusDirect(CheckStatus.UN_CHECKED);
        }
        pickManager.checkOrganization(departId, isCheck);
    }

    private void updateCheckAllStatus() {
        // Without a current organization there is no header state to compute.
        if (currentOrganizationMemberInfo == null) {
            return;
        }
        // The path lookup and status computation run off the UI thread. The result is applied on
        // the UI thread, and only while an activity is attached and no newer request was made.
        final int request = ++checkAllRequest;
        new Thread() {
            @Override
            public void run() {
                // Records the current organization path id in the pick manager before the status
                // is computed.
                OrganizationMemberPickFragment.this.setOrgPath();
                final CheckStatus organizationMemberAllCheckStatus = pickManager.getOrganizationMemberCheckStatus(currentOrganizationMemberInfo);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (request != checkAllRequest) {
                                return;
                            }
                            // Collapses the full status into three header states: DISABLED or
                            // UN_CHECKABLE become DISABLED, CHECKED stays CHECKED, and everything
                            // else, such as PART_CHECKED, shows as UN_CHECKED.
                            CheckStatus mCheckStatus = organizationMemberAllCheckStatus == CheckStatus.DISABLED || organizationMemberAllCheckStatus == CheckStatus.UN_CHECKABLE ? CheckStatus.DISABLED : organizationMemberAllCheckStatus == CheckStatus.CHECKED ? CheckStatus.CHECKED : CheckStatus.UN_CHECKED;
                            // An organization with zero members is shown unchecked, even if its
                            // status came back DISABLED.
                            if (currentOrganizationMemberInfo != null && currentOrganizationMemberInfo.getMemberCount() == 0) {
                                mCheckStatus = CheckStatus.UN_CHECKED;
                            }
                            updateCheckAllStatusDirect(mCheckStatus);
                        }
                    });
                }
            }
        }.start();
    }

    private void updateCheckAllStatusDirect(CheckStatus status) {
        checkAllStatus = status;
        // Alpha is reset on every call because the DISABLED case fades the image to 128; without
        // the reset, later states would stay faded.
        checkAllImageView.setImageAlpha(255);
        switch (checkAllStatus) {
            case CHECKED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_full);
                break;
            case PART_CHECKED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_part);
                break;
            case UN_CHECKED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
            case UN_CHECKABLE:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                break;
            case DISABLED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                checkAllImageView.setImageAlpha(128);
                break;
            case PART_UNCHECKABLE:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                break;
            default:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
        }
    }

    /**
     * 获取人员列表子项的部门/人员选中状态
     *
     * @param organizationMemberInfo
     * @return
     */
    public CheckStatus getOrganizationMemberCheckStatus(OrganizationMemberInfo organizationMemberInfo) {
        // Called by the adapter while it binds organization rows.
        return pickManager.getOrganizationMemberCheckStatus(organizationMemberInfo);
    }

    @Override
    public String getTitle() {
        return getString(R.string.rce_contact_card_list_title_name);
    }

    /**
     * Wires this fragment as every listener the adapter holds and keeps the adapter for later
     * refreshes; this must run before rows are created so that holders get the listeners.
     */
    protected void initAdapter(OrganizationMemberPickAdapter adapter) {
        adapter.setOnCheckStaffItemListener(this);
        adapter.setOnCheckDepartItemListener(this);
        adapter.setOnCheckSubCompanyItemListener(this);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnSubCompanyItemClickListener(this);
        organizationMemberPickAdapter = adapter;
    }

    public void initCompanyIds(String companyId) {
        // Copies the picker's currently checked staff ids under the given company id.
        pickManager
                .setCompanyCheckedStaffIds(companyId, pickManager.getCheckedStaffIds());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickManager = PickManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_module_pick_organization_member_fragment, container, false);
        checkAllImageView = view.findViewById(R.id.selectAllCheckBox);
        LinearLayout linearLayout = view.findViewById(R.id.selectAllLinearLayout);
        linearLayout.setOnClickListener(this);
        setWaterMark(view);
        view.setOnTouchListener(this);
        // Registered here and removed in onDestroyView, so status updates only arrive while the
        // view and the header box exist.
        pickManager.registerOnCheckStatusUpdateListener(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pickManager.unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    protected void onLoadCurrentOrganizationMembers(List<BaseOrgMemberInfo> organizationMemberInfos) {
        super.onLoadCurrentOrganizationMembers(organizationMemberInfos);
        updateCheckAllStatus();
    }

    @Override
    protected BaseOrganizationMemberAdapter onResolveAdapter() {
        OrganizationMemberPickAdapter organizationMemberPickAdapter = new OrganizationMemberPickAdapter(getActivity(), this);
        initAdapter(organizationMemberPickAdapter);
        return organizationMemberPickAdapter;
    }

    @Override
    public void onCheckStatusUpdate(String changedStaffId) {
        // An empty id makes the adapter refresh every row instead of searching for a single one.
        organizationMemberPickAdapter.notifyItemChangedByItemId("");
        updateCheckAllStatus();
    }

    @Override
    public void updateCheckedStaffIds(List<String> staffIds) {
        if (staffIds != null && !staffIds.isEmpty()) {
            HashSet<String> checkableStaffIds = new HashSet<>(staffIds);
            // The first path node is the start organization; the checked ids are deduplicated and
            // stored under it. A null or empty list leaves the stored ids unchanged.
            String startOrganizationId = organizationPathNodes.get(0).getId();
            pickManager.setCompanyCheckedStaffIds(startOrganizationId, checkableStaffIds);
        }
    }

    /**
     * 全选/反选当前所有人员
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selectAllLinearLayout) {
            currentCheckPosition = -1;
            boolean isCheck = true;
            // A fully or partly checked header box switches to unchecking all and resets the
            // throttle.
            if (checkAllStatus == CheckStatus.CHECKED || checkAllStatus == CheckStatus.PART_CHECKED) {
                isCheck = false;
                time = 0;
                checkAllInCurrentOrganization(isCheck);
            } else {
                // Check-all taps within 3000 ms of the last accepted one are ignored. Example: a
                // tap at 10000 ms is accepted, one at 12000 ms is dropped, and one at 13500 ms
                // goes through.
                if (System.currentTimeMillis() - time > 3000) {
                    time = System.currentTimeMillis();
                    checkAllInCurrentOrganization(isCheck);
                }
            }
        }
    }

    public void setOrgPath() {
        // Runs on the background thread started by updateCheckAllStatus.
        List<String> pathName = OrganizationTask.getInstance().getOrganizationPaths(currentOrganizationMemberInfo.getId());
        // The current organization id is recorded as the picker's path id only when at least one
        // path exists.
        if (pathName.size() > 0) {
            String name = pathName.get(0);
            StringBuilder path = new StringBuilder();

            if (!TextUtils.isEmpty(name)) {
                path.append(name);
                path.append(";;;");
            }
            // Independent companies use the ordinary company type value. The built path reads as
            // name;;;type;;id; for example, a company named Sales with type value T and id d1
            // gives Sales;;;T;;d1.
            String type = currentOrganizationMemberInfo.getType() == OrganizationType.INDEPENDENT_COMPANY ? String.valueOf(OrganizationType.NORMAL_COMPANY.getValue()) : String.valueOf(currentOrganizationMemberInfo.getType().getValue());
            path.append(type).append(";;").append(currentOrganizationMemberInfo.getId()).toString();
            pickManager.setOrgPathId(currentOrganizationMemberInfo.getId());
        }
    }

    @Override
    protected void showInitialData() {
        showCurrentOrganizationMembers();
        // Requires a non-empty path list; seeds the start organization's checked ids from the
        // picker's current selection.
        initCompanyIds(organizationPathNodes.get(0).getId());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch that reaches the root view, so the touch is not passed on.
        return true;
    }
}

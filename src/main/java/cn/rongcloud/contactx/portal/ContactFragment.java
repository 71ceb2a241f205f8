/*
 * Hosts the contact portal list and handles every row event from ContactAdapter. It builds the
 * adapter in onResolveAdapter with itself as the listener, opens the matching screen for category,
 * department, friend and group rows, and expands or collapses the organization block. Staff clicks
 * and long clicks go first to the listeners a host may set through the setters at the end. Without
 * them it opens user details, or offers a one-item removal popup that calls StaffManager and, on
 * success, drops the row from the adapter. onCreate reads showMyGroupItem from the arguments, so
 * it must run before the adapter is resolved for the argument to count.
 */
package cn.rongcloud.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.MyGroupActivity;
import cn.rongcloud.contact.MyStarContactActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemLongClickListener;
import cn.rongcloud.contactx.organization.OrganizationMemberActivity;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.utilities.OptionsPopupDialog;

import java.util.List;

public class ContactFragment extends BaseContactFragment implements
        OnCompanyCategoryItemClickListener,
        OnOrganizationItemClickListener,
        OnOtherCompanyItemClickListener,
        OnMyFriendItemClickListener,
        OnMyGroupItemClickListener,
        OnStarContactCategoryItemClickListener,
        OnStaffItemClickListener, OnStaffItemLongClickListener,
        OnRecentContactCategoryItemClickListener, OnRecentContactItemLongClickListener, OnStarContactItemLongClickListener {
    /**
     * Host-supplied handlers: when set, each replaces the fragment's own click or long-click
     * behaviour, and onStaffItemLongClickListener wins over both the recent and the star
     * long-click listeners.
     */
    private OnRecentContactItemLongClickListener onRecentContactItemLongClickListener;
    private OnStaffItemClickListener onStaffItemClickListener;
    private OnStaffItemLongClickListener onStaffItemLongClickListener;
    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;

    /**
     * Defaults to true when the fragment has no arguments.
     */
    private boolean showMyGroupItem = true;

    /**
     * The flag goes into the arguments bundle, which Android keeps across fragment recreation,
     * rather than into a field set here.
     */
    public static ContactFragment newInstance(boolean showMyGroupItem) {
        Bundle args = new Bundle();
        args.putBoolean("showMyGroupItem", showMyGroupItem);
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * companyId is ignored; isExpanded is passed on as the target state, and the adapter's own
     * guards skip calls that change nothing or have no departments.
     */
    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean isExpanded) {
        ((ContactAdapter) adapter).expandCompany(isExpanded);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getBoolean yields false when arguments exist but lack the key.
            showMyGroupItem = arguments.getBoolean("showMyGroupItem");
        }
    }

    @Override
    public void onDepartItemClick(String deptId, String departName) {
        Intent intent = new Intent(getActivity(), OrganizationMemberActivity.class);
        intent.putExtra("organizationId", deptId);
        // Only a department whose name equals this fixed label adds isFinish; departName must be
        // non-null for the comparison.
        if (departName.equals("我的部门")) {
            intent.putExtra("isFinish", true);
        }
        startActivity(intent);
    }

    @Override
    public void onMyFriendItemClick() {
        Intent intent = new Intent(getContext(), FriendActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMyGroupItemClick() {
        Intent intent = new Intent(getContext(), MyGroupActivity.class);
        startActivity(intent);
    }

    @Override
    public void onOtherCompanyItemClick() {
        Intent intent = new Intent(getActivity(), OtherCompanyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRecentContactCategoryItemClick() {

    }

    @Override
    public void onRecentContactLongClick(String id) {
        // Handling order: the generic staff long-click listener first, then the recent-contact
        // listener, then the built-in removal popup.
        if (onStaffItemLongClickListener != null) {
            onStaffItemLongClickListener.onStaffItemLongClick(id);
        } else if (onRecentContactItemLongClickListener != null) {
            onRecentContactItemLongClickListener.onRecentContactLongClick(id);
        } else {
            String[] items = {"从最近联系人中移除"};
            OptionsPopupDialog.newInstance(getActivity(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    List<StaffInfo> recentStaffInfoList = adapter.getRecentStaffInfoList();
                    String hx_id = null;
                    // The scan maps the user id to its hx_id. It does not stop at a match, so the
                    // last matching entry wins, and with no match hx_id stays null.
                    for (int i = 0; i < recentStaffInfoList.size(); i++) {
                        if (recentStaffInfoList.get(i).getUserId().equals(id)) {
                            hx_id = recentStaffInfoList.get(i).getHx_id();
                        }
                    }
                    StaffManager.getInstance().deleteRecentContactOnServer(hx_id, new SimpleResultCallback<Object>() {

                        @Override
                        public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                            super.onFailOnUiThread(rceErrorCode);
                            // On failure only a toast appears, and the row stays in the list.
                            Toast.makeText(getActivity(), getString(R.string.rce_delete_fav_contact_fail), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccessOnUiThread(Object data) {
                            // The row is removed by user id only after the server confirms, so a
                            // failed call leaves the list as it was.
                            Toast.makeText(getActivity(), getString(R.string.rce_delete_fav_contact_success), Toast.LENGTH_SHORT).show();
                            ((ContactAdapter) adapter).removeRecentContact(id);
                        }
                    });
                }
            }).show();
        }
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        // Each row listener set here points back at this fragment, so the handlers below receive
        // those row events; showMyGroupItem must already hold the argument value at this point.
        ContactAdapter contactAdapter = new ContactAdapter(this, showMyGroupItem);
        contactAdapter.setOnCompanyCategoryItemClickListener(this);
        contactAdapter.setOnOrganizationItemClickListener(this);
        contactAdapter.setOnOtherCompanyItemClickListener(this);
        contactAdapter.setOnMyFriendItemClickListener(this);
        contactAdapter.setOnMyGroupItemClickListener(this);
        contactAdapter.setOnStarContactCategoryItemClickListener(this);
        contactAdapter.setOnStaffItemClickListener(this);
        contactAdapter.setOnStarContactItemLongClickListener(this);
        contactAdapter.setOnRecentContactCategoryItemClickListener(this);
        contactAdapter.setOnRecentContactItemLongClickListener(this);
        return contactAdapter;
    }

    @Override
    public void onStaffItemClick(String userId) {
        // 默认点击实现
        if (onStaffItemClickListener != null) {
            onStaffItemClickListener.onStaffItemClick(userId);
        } else {
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra(Const.USER_ID, userId);
            // Started for a result so the detail screen can report back through onActivityResult.
            startActivityForResult(intent, 43);
        }
    }

    @Override
    public void onStaffItemLongClick(String userId) {

    }

    @Override
    public void onStarContactCategoryItemClick() {
        Intent intent = new Intent(getContext(), MyStarContactActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStarContactLongClick(String id) {
        if (onStaffItemLongClickListener != null) {
            onStaffItemLongClickListener.onStaffItemLongClick(id);
        } else if (onStarContactItemLongClickListener != null) {
            onStarContactItemLongClickListener.onStarContactLongClick(id);
        } else {
            // Unlike the recent-contact popup, this removal goes to StaffManager by user id, with
            // no hx_id lookup.
            String[] items = {getString(R.string.rce_options_remove_from_contacts_list)};
            OptionsPopupDialog.newInstance(getActivity(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    StaffManager.getInstance().removeStarContact(id, new BooleanCallback() {
                        @Override
                        public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                            Toast.makeText(getActivity(), getString(R.string.rce_delete_fav_contact_fail), Toast.LENGTH_SHORT).show();
                        }

                        // Here the row is removed before the toast, the reverse of the order on
                        // the recent-contact success path.
                        @Override
                        public void onTrueOnUiThread() {
                            ((ContactAdapter) adapter).removeStarContact(id);
                            Toast.makeText(getActivity(), getString(R.string.rce_delete_fav_contact_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).show();
        }
    }


    /**
     * Drops the star row from the list alone, without any server call.
     */
    public void removeStarContact(String userId) {
        ((ContactAdapter) adapter).removeStarContact(userId);
    }

    /**
     * Setting any of these replaces the built-in behaviour for later events; they are plain
     * fields, not saved in the arguments, so a recreated fragment starts without them.
     */
    public void setOnRecentContactItemLongClickListener(OnRecentContactItemLongClickListener listener) {
        this.onRecentContactItemLongClickListener = listener;
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    public void setOnStaffItemLongClickListener(OnStaffItemLongClickListener listener) {
        this.onStaffItemLongClickListener = listener;
    }

    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener listener) {
        this.onStarContactItemLongClickListener = listener;
    }
}

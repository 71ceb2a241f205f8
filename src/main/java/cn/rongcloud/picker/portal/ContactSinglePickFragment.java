/*
 * Builds the single-pick contact portal. A ContactAdapter is wired to this fragment for category
 * and department taps and to the staff listener supplied by the host. Department, friend and
 * other-company taps go to the host, which is cast to ContactSinglePickActivity. A star-contact
 * tap opens MyStarContactActivity for a result, and the returned selectStaffId goes to the host's
 * onStartContactClick. Company category taps toggle expansion in the adapter.
 */
package cn.rongcloud.picker.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.rongcloud.contact.MyStarContactActivity;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.portal.BaseContactAdapter;
import cn.rongcloud.contactx.portal.BaseContactFragment;
import cn.rongcloud.contactx.portal.ContactAdapter;
import cn.rongcloud.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.contactx.portal.OnRecentContactCategoryItemClickListener;
import cn.rongcloud.contactx.portal.OnStarContactCategoryItemClickListener;

public class ContactSinglePickFragment extends BaseContactFragment implements OnOrganizationItemClickListener,
        OnOtherCompanyItemClickListener,
        OnMyFriendItemClickListener, OnCompanyCategoryItemClickListener, OnStarContactCategoryItemClickListener, OnRecentContactCategoryItemClickListener {
    /**
     * Copied into the adapter when onResolveAdapter runs, so it must be set before that; a later
     * call to the setter does not reach the adapter. ContactSinglePickActivity sets it right after
     * construction.
     */
    private OnStaffItemClickListener onStaffItemClickListener;
    private ContactAdapter contactAdapter;
    /**
     * Request code 99 ties the star-contact launch to its result below.
     */
    private static int CODE_SELECT_STAFF=99;
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any returned intent is passed on, even if selectStaffId
        // is absent and arrives as null.
        if(requestCode==CODE_SELECT_STAFF){
            if(data!=null){
                ((ContactSinglePickActivity)this.getActivity()).onStartContactClick(data.getStringExtra("selectStaffId"));
            }
        }
    }
    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean expand) {
        // The company id is unused; expansion is a single flag on the adapter.
        contactAdapter.expandCompany(expand);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Only delegates to the base class view setup.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDepartItemClick(String departId, String departName) {
        ((ContactSinglePickActivity) this.getActivity()).onOrganizationItemClick(departId);
    }

    @Override
    public void onMyFriendItemClick() {
        ((ContactSinglePickActivity) this.getActivity()).onMyFriendItemClick();
    }

    @Override
    public void onOtherCompanyItemClick() {
        ((ContactSinglePickActivity) this.getActivity()).onOtherCompanyItemClick();
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        // The false argument turns off the adapter's alternate behaviour, whereas the multi-pick
        // adapter sets its flag for forward mode.
        contactAdapter = new ContactAdapter(this, false);
        contactAdapter.setOnCompanyCategoryItemClickListener(this);
        contactAdapter.setOnOrganizationItemClickListener(this);
        contactAdapter.setOnOtherCompanyItemClickListener(this);
        contactAdapter.setOnMyFriendItemClickListener(this);
        contactAdapter.setOnStarContactCategoryItemClickListener(this);
        contactAdapter.setOnRecentContactCategoryItemClickListener(this);
        contactAdapter.setOnStaffItemClickListener(this.onStaffItemClickListener);
        return contactAdapter;
    }

    @Override
    public void onStarContactCategoryItemClick() {
        Intent intent=new Intent(getContext(), MyStarContactActivity.class);
        // Tells the star-contact screen to return a picked staff id instead of acting on the tap
        // itself.
        intent.putExtra("isSelectStaff",true);
        startActivityForResult(intent,CODE_SELECT_STAFF);
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    /**
     * Recent-contact category taps are accepted but ignored.
     */
    @Override
    public void onRecentContactCategoryItemClick() {

    }
}

/*
 * Hosts the single-pick contact portal and its search view. It stacks friend, department-member
 * and other-company lists into containerViewId, each with a back-stack entry, so Back returns to
 * the previous list. Each list and the search fragment report staff taps to onStaffItemClick. That
 * method returns the chosen id as pickedStaffId only when the activity was started for a result.
 */
package cn.rongcloud.picker.portal;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.organization.OrganizationMemberFragment;
import cn.rongcloud.contactx.portal.BaseStaffListFragment;
import cn.rongcloud.contactx.portal.OtherCompanyFragment;
import cn.rongcloud.picker.SearchAndSinglePickFragment;
import cn.rongcloud.searchx.BaseSearchableActivity;
import cn.rongcloud.searchx.SearchSupportFragment;

public class ContactSinglePickActivity extends BaseSearchableActivity implements OnStaffItemClickListener{
    private ContactSinglePickFragment contactFragment;
    /**
     * Recomputed on each staff tap rather than fixed at creation.
     */
    private boolean isStartForResult=false;

    public void onMyFriendItemClick() {
        BaseStaffListFragment friendPickFragment = new FriendListSinglePickFragment();
        friendPickFragment.setOnStaffItemClickListener(this);
        // The list is added rather than replaced, so the portal stays underneath and comes back
        // when this entry is popped.
        getSupportFragmentManager().beginTransaction().add(containerViewId, friendPickFragment).addToBackStack("friendPickFragment").commit();
    }

    public void onOrganizationItemClick(String departmentId) {
        // showParentOnBackPressed defaults to true when the launching intent does not set it.
        OrganizationMemberFragment fragment = OrganizationMemberFragment.newFragment(departmentId,
                getIntent().getBooleanExtra("showParentOnBackPressed", true));
        fragment.setOnStaffItemClickListener(this);
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).addToBackStack("organizationMemberPick").commit();
    }

    public void onOtherCompanyItemClick() {
        OtherCompanyFragment fragment = OtherCompanyFragment.newInstance(true);
        // A department tapped inside the other-company list goes through the same path as a portal
        // department and pushes a member list on top.
        fragment.setOnOrganizationItemClickListener(new OnOrganizationItemClickListener() {
            @Override
            public void onDepartItemClick(String departId, String departName) {
                onOrganizationItemClick(departId);
            }
        });
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).addToBackStack("otherCompanyFragment").commit();
    }

    @Override
    public void onStaffItemClick(String staffId) {
        isStartForResult = getCallingActivity() != null;
        // When no caller waits for a result, a staff tap does nothing.
        if(isStartForResult){
            Intent intent=new Intent();
            intent.putExtra("pickedStaffId", staffId);
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Empty hook that receives the staff id ContactSinglePickFragment gets back from the
     * star-contact screen; subclasses override it to act on that id.
     */
    public void onStartContactClick(String startId) {

    }

    @Override
    protected Fragment onResolveContentFragment() {
        contactFragment = new ContactSinglePickFragment();
        contactFragment.setOnStaffItemClickListener(this);
        return this.contactFragment;
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        SearchAndSinglePickFragment fragment=new SearchAndSinglePickFragment();
        fragment.setOnStaffItemClickListener(this);
        // Unchecked cast: SearchAndSinglePickFragment has to satisfy both bounds of T.
        return (T)fragment;
    }
}

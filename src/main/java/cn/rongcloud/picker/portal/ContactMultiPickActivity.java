/*
 * Multi-select contact picker screen. It opens the portal pick fragment and stacks friend,
 * department and other-company pick fragments on top of it as their entries are clicked. It
 * chooses a search fragment to match what is on screen and returns the picked ids as the activity
 * result. Each pushed fragment is added over the current one and put on the back stack, so Back
 * returns to the previous list.
 */
package cn.rongcloud.picker.portal;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.portal.FriendSearchFragment;
import cn.rongcloud.contactx.portal.OtherCompanyFragment;
import cn.rongcloud.picker.BasePickActivity;
import cn.rongcloud.picker.SearchAndMultiPickFragment;
import cn.rongcloud.picker.organization.OrganizationMemberPickFragment;
import cn.rongcloud.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactMultiPickActivity extends BasePickActivity {
    public static final String FROM = "from";

    @Override
    protected Fragment onResolvePickFragment() {
        // The FROM extra is read as an int and defaults to 0 when it is absent.
        return ContactMultiPickFragment.newInstance(getIntent().getIntExtra(FROM, 0));
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        // The search screen depends on the fragment currently in R.id.container: the friend list
        // gets friend search, and anything else, including no fragment at all, gets the general
        // multi-pick search.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof FriendListMultiPickFragment) {
            // 搜索好友的搜索界面
            return (T) new FriendSearchFragment();
        } else {
            return (T) new SearchAndMultiPickFragment();
        }
    }

    private Fragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentById(R.id.container);
    }

    @Override
    protected void onClickConfirmButton(List<String> pickedIds) {
        Intent intent = new Intent();
        // The list has to be an ArrayList at runtime or this cast throws. The result is only set
        // here, and the activity is not finished in this method.
        intent.putStringArrayListExtra("pickedIds", (ArrayList<String>) pickedIds);
        setResult(Activity.RESULT_OK, intent);
    }

    public void onMyFriendItemClick() {
        FriendListMultiPickFragment fragment = new FriendListMultiPickFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("friendListMultiPickFragment")
                .commit();
    }

    public void onOrganizationItemClick(String departId) {
        // showParentOnBackPressed defaults to true when the launching intent does not carry it.
        OrganizationMemberPickFragment fragment = OrganizationMemberPickFragment.newFragment(departId,
                getIntent().getBooleanExtra("showParentOnBackPressed", true));
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("organizationMemberPick")
                .commit();
    }

    public void onOtherCompanyItemClick() {
        OtherCompanyFragment fragment = OtherCompanyFragment.newInstance(true);
        // Picking a department inside another company reuses onOrganizationItemClick, so the
        // member picker is stacked above this fragment.
        fragment.setOnOrganizationItemClickListener(new OnOrganizationItemClickListener() {
            @Override
            public void onDepartItemClick(String departId, String departName) {
                onOrganizationItemClick(departId);
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("otherCompanyFragment")
                .commit();
    }
}

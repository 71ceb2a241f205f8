/*
 * Organization search for single-pick flows. Tapping an organization pushes an
 * OrganizationMemberFragment for it into the search container with this module as its staff-click
 * listener, and each staff click is forwarded to the listener given through
 * setOnStaffItemClickListener.
 */
package cn.rongcloud.picker.search;

import android.content.Context;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.organization.OrganizationMemberFragment;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.modules.OrganizationSearchModule;

import com.mivinia.shougangtong.lib.model.SearchOrganizationInfo;

public class CheckableSinglePickOrganizationSearchModule extends OrganizationSearchModule implements OnStaffItemClickListener {
    private OnStaffItemClickListener onStaffItemClickListener;

    @Override
    public void onStaffItemClick(String userId) {
        // A listener must be set before a staff click arrives, otherwise this call throws
        // NullPointerException.
        onStaffItemClickListener.onStaffItemClick(userId);
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchOrganizationInfo item) {

        OrganizationMemberFragment fragment =
                OrganizationMemberFragment.newFragment(item.getId(), false);
        // The fragment reports staff clicks back here, and they are forwarded from
        // onStaffItemClick.
        fragment.setOnStaffItemClickListener(this);

        // Pushed under the tag "organizationPick" into the search fragment container.
        backStackManager.push(R.id.searchFragmentContainer, fragment, "organizationPick");
    }
}

package cn.rongcloud.picker.organization;

import android.os.Bundle;

import cn.rongcloud.contactx.organization.BaseOrganizationMemberAdapter;

/**
 * The organization pick opened from a search result: the same checkable tree, with the staff
 * rows of the search result layout.
 */
public class SearchOrganizationMemberPickFragment extends OrganizationMemberPickFragment {

    public static SearchOrganizationMemberPickFragment newFragment(String startOrganizationId, boolean showParentOnBackPressed) {
        SearchOrganizationMemberPickFragment fragment = new SearchOrganizationMemberPickFragment();
        Bundle args = new Bundle();
        args.putString("departId", startOrganizationId);
        args.putBoolean("showParentOnBackPressed", showParentOnBackPressed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseOrganizationMemberAdapter onResolveAdapter() {
        SearchOrganizationMemberPickAdapter adapter = new SearchOrganizationMemberPickAdapter(this);
        initAdapter(adapter);
        return adapter;
    }
}

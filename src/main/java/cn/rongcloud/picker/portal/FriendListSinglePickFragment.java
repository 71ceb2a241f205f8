/*
 * Shows the user's friends in the friends layout, with its new-friend entry hidden. The friends
 * are loaded asynchronously from FriendSyncTask once the view exists. A non-empty result goes to
 * setStaffList. A null or empty result hides the list and shows the empty layout instead. A row
 * tap hands the staff id to the inherited onStaffItemClickListener.
 */
package cn.rongcloud.picker.portal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.portal.BaseStaffListAdapter;
import cn.rongcloud.contactx.portal.BaseStaffListFragment;
import cn.rongcloud.contactx.portal.StaffListAdapter;

import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

/**
 * Friend list of the single-pick screen: the friend tapped goes to the OnStaffItemClickListener
 * as the pick.
 */
public class FriendListSinglePickFragment extends BaseStaffListFragment {

    private View emptyLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_module_friends_fragment, container, false);
        // emptyLayout is kept so the load callback can show it when there are no friends.
        emptyLayout = view.findViewById(R.id.emptyLayout);
        view.findViewById(R.id.newFriendLayout).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FriendSyncTask.getInstance().listStaff(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                // The callback can arrive after the fragment has been removed; isAdded stops it
                // from touching views of a fragment that is no longer attached.
                if (!isAdded()) {
                    return;
                }
                // A null list and an empty list both count as no friends, and both lead to the
                // empty layout.
                if (staffInfos != null && staffInfos.size() > 0) {
                    setStaffList(staffInfos);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected BaseStaffListAdapter onResolveAdapter() {
        StaffListAdapter adapter = new StaffListAdapter(this);
        // The listener field is read when a row is tapped, so a listener set after the adapter is
        // built still gets the pick. If none is set, the tap does nothing.
        adapter.setOnStaffItemClickListener(staffId -> {
            if (onStaffItemClickListener != null) {
                onStaffItemClickListener.onStaffItemClick(staffId);
            }
        });
        return adapter;
    }
}

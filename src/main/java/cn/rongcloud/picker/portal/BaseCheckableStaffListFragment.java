/*
 * Links a staff list to PickManager's shared check state in both directions: row taps write into
 * it, and its update callbacks redraw the list. The listener is registered from onCreate until
 * onDestroy.
 */
package cn.rongcloud.picker.portal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.rongcloud.contactx.portal.BaseStaffListAdapter;
import cn.rongcloud.contactx.portal.BaseStaffListFragment;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.PickManager;

/**
 * Staff list of a multi-pick screen: every row has a check box; a tap checks or unchecks the
 * staff member in PickManager, and the rows follow PickManager's check state.
 */
public abstract class BaseCheckableStaffListFragment extends BaseStaffListFragment
        implements OnCheckStaffItemListener, PickManager.OnCheckStatusUpdateListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with the unregister in onDestroy; without that call, the fragment would
        // stay registered with PickManager after it is destroyed.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
        super.onDestroy();
    }

    @Override
    protected BaseStaffListAdapter onResolveAdapter() {
        // The adapter gets this fragment both as its host and as its check listener, so row taps
        // come back to onCheckStaff.
        BaseCheckableStaffListAdapter adapter = new BaseCheckableStaffListAdapter(this, true);
        adapter.setOnCheckStaffItemListener(this);
        return adapter;
    }

    @Override
    public void onCheckStaff(String staffId, boolean checked, int position) {
        // Only the pick is recorded here; the list is not redrawn in this method, and redraws
        // happen in onCheckStatusUpdate.
        PickManager.getInstance().checkStaff(staffId, checked);
    }

    @Override
    public void onCheckStatusUpdate(String id) {
        // The id is not used, so every update redraws the whole list. The null check covers an
        // update that arrives before onResolveAdapter has created the adapter.
        if (baseStaffListAdapter != null) {
            baseStaffListAdapter.notifyDataSetChanged();
        }
    }
}

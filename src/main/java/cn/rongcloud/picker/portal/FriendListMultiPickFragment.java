/*
 * Shows the user's friends as a checkable list for multi-pick. The view inflates the shared
 * friends layout and hides its new-friend entry. A watermark background is added when that feature
 * flag is on, and the friend list is loaded on each view creation. Results fill the inherited
 * baseStaffListAdapter, or, when there are none, the list is swapped for the empty layout.
 */
package cn.rongcloud.picker.portal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.rongcloud.contact.R;
import cn.rongcloud.widget.WaterMark;

import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

public class FriendListMultiPickFragment extends BaseCheckableStaffListFragment {
    /**
     * Looked up in onCreateView before loadFriends starts, so the asynchronous callback can use
     * it.
     */
    private RelativeLayout emptyLayout;

    private void loadFriends() {
        // Staff come from FriendSyncTask, and the result is handled on the UI thread, where views
        // can be changed.
        FriendSyncTask.getInstance().listStaff(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                // With zero friends, the inherited recyclerView is hidden and the empty layout is
                // shown. Its click listener is cleared, so tapping the empty state does nothing.
                if (staffInfos.size() > 0) {
                    FriendListMultiPickFragment.this.baseStaffListAdapter.setStaffList(staffInfos);
                    FriendListMultiPickFragment.this.baseStaffListAdapter.notifyDataSetChanged();
                } else {
                    FriendListMultiPickFragment.this.recyclerView.setVisibility(View.GONE);
                    FriendListMultiPickFragment.this.emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setOnClickListener(null);
                }
            }
        });
    }

    private void setWaterMark(View view) {
        // The watermark is built and set as the background only when CONFIG_WATER_MARK_ENABLE is
        // on; otherwise the layout's own background stays.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark waterMark = new WaterMark.Builder(getActivity())
                    .build();
            view.setBackground(waterMark.getBitmapDrawable());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rce_contactx_module_friends_fragment, container, false);
        emptyLayout = contentView.findViewById(R.id.emptyLayout);
        LinearLayout newFriendLayout = contentView.findViewById(R.id.newFriendLayout);
        newFriendLayout.setVisibility(View.GONE);
        setWaterMark(contentView);
        // Started after emptyLayout is bound, because the empty branch of the callback needs it.
        loadFriends();
        return contentView;
    }
}

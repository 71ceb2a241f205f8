/*
 * Base adapter for a flat staff list: setStaffList wraps each StaffInfo in a row whose layout
 * depends on enablePick, and subclasses create and bind holders from each wrapper's view type. The
 * adapter never notifies the RecyclerView itself; callers must do so after changing the rows.
 */
package cn.rongcloud.contactx.portal;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表适配器基类
 */
public abstract class BaseStaffListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    /**
     * The fragment is kept for subclasses; the watermark flag is read from the feature config only
     * here.
     */
    public BaseStaffListAdapter(Fragment fragment, boolean enablePick) {
        this.fragment = fragment;
        this.enablePick = enablePick;
        isShowWaterMark = FeatureConfigManager.getInstance()
                .getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    private boolean enablePick;
    protected boolean isShowWaterMark;
    protected List<ItemWrapper> items = new ArrayList<>();

    protected Fragment fragment;

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list leaves the rows unchanged and an empty list clears them; a non-empty list is
     * appended without clearing, so passing the same two-item list twice gives four rows.
     */
    public void setStaffList(List<StaffInfo> staffInfoList) {
        if (staffInfoList == null) {
            return;
        }
        if (staffInfoList.size() <= 0) {
            items.clear();
            return;
        }
        for (StaffInfo staffInfo : staffInfoList) {
            ItemWrapper<StaffInfo> itemWrapper;
            // Pick mode uses the checkbox layout for star staff rows.
            if (enablePick) {
                itemWrapper = new ItemWrapper<>(R.layout.rce_contactx_contact_check_star_staff_item, staffInfo);
            } else {
                itemWrapper = new ItemWrapper<>(R.layout.rce_contactx_contact_star_staff_item, staffInfo);
            }
            items.add(itemWrapper);
        }
    }

    @Override
    public abstract BaseItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int position);

    @Override
    public abstract void onBindViewHolder(BaseItemViewHolder itemViewHolder, int position);
}

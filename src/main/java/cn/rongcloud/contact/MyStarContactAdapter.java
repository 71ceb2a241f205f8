/*
 * Binds starred-contact RecentInfo entries into RecyclerView rows for MyStarContactActivity. The
 * activity supplies data through setItemModelList. onCreateViewHolder wraps each inflated row in
 * StarContactItemHolder, and onBindViewHolder hands the position to the holder's update, which
 * reads itemModelList. The isSelectStaff flag is fixed at construction and decides what a tap
 * does: it either opens a user detail screen or returns the chosen user id as the activity's
 * result. Only when the flag is false does a long press offer removal, and that edits the shared
 * itemModelList in place once the server call succeeds.
 */
package cn.rongcloud.contact;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.RecentInfo;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

class MyStarContactAdapter extends RecyclerView.Adapter<MyStarContactAdapter.ItemHolder> {
    /**
     * Read once from the feature config in the constructor; when true, every row created
     * afterwards gets a transparent hover background.
     */
    private boolean isShowWaterMark;
    /**
     * Starts empty so getItemCount is 0 before data arrives. setItemModelList keeps the caller's
     * reference rather than a copy, so the removal in the long-press callback also changes the
     * caller's list.
     */
    private List<RecentInfo> itemModelList = new ArrayList<>();
    private final MyStarContactActivity activity;
    /**
     * Stays false with the one-argument constructor, which gives browse mode: taps open details
     * and long presses allow removal.
     */
    private boolean isSelectStaff;
    public MyStarContactAdapter(MyStarContactActivity activity) {
        this.activity = activity;
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }
    public MyStarContactAdapter(MyStarContactActivity activity,boolean isSelectStaff) {
        this.activity = activity;
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        this.isSelectStaff=isSelectStaff;
    }

    @Override
    public int getItemCount() {
        return this.itemModelList.size();
    }

    /**
     * Callers must pass a non-null list, because getItemCount calls size on it; every row is
     * redrawn.
     */
    void setItemModelList(List<RecentInfo> itemModelList) {
        this.itemModelList = itemModelList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false applies the parent's layout params without attaching the
        // view, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_star_contact_list_item, parent, false);
        StarContactItemHolder holder = new StarContactItemHolder(view);
        if(isShowWaterMark){
            holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    private class StarContactItemHolder extends ItemHolder {

        StarContactItemHolder(View mainView) {
            super(mainView);
            // This list hides the shared row layout's checkbox and delete button.
            checkBox.setVisibility(View.GONE);
            imgBtn.setVisibility(View.GONE);
        }

        @Override
        void update(int pos) {
            // Everything is rebound on each call, including both listeners, because a recycled
            // holder otherwise keeps the previous contact's text and callbacks.
            final RecentInfo model = itemModelList.get(pos);
            String name = model.getAlias();
            this.name.setText(name);
            String portrait = model.getPortraitUrl();
            if (TextUtils.isEmpty(portrait)) {
                this.portrait.setAvatar(model.getId(), model.getUserName(), R.drawable.rce_default_portrait);
            } else {
                this.portrait.setAvatar(portrait,model.getUserName(), model.getUserId(), R.drawable.rce_default_portrait);
            }
            // The org short name and the title are joined with no separator, so "Sales" and
            // "Manager" give "SalesManager"; the text is empty when both are missing.
            String staffDetail = "";
            if(!TextUtils.isEmpty(model.getOrgShortName())){
                staffDetail += model.getOrgShortName();
            }
            if(!TextUtils.isEmpty(model.getStaffTitle())){
                staffDetail += model.getStaffTitle();
            }
            detail.setText(staffDetail);
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Browse mode starts UserDetailActivity for a result with request code 99.
                    // Select mode puts the user id under "selectStaffId", sets RESULT_OK and
                    // finishes the activity.
                    if(!isSelectStaff){
                        Intent intent = new Intent(v.getContext(), UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, model.getUserId());
                        activity.startActivityForResult(intent, 99);
                    }else{
                        Intent it = new Intent();
                        it.putExtra("selectStaffId", model.getUserId());
                        activity.setResult(Activity.RESULT_OK, it);
                        activity.finish();
                    }


                }
            });
            // The flag is the same for every holder of this adapter, so in select mode no row ever
            // gets a long-press listener.
            if(!isSelectStaff){
                mainView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The menu has a single entry, which is why onOptionsItemClicked ignores
                        // which.
                        String[] longPressMenu = new String[] { v.getContext().getString(R.string.rce_options_remove_from_contacts_list) };
                        OptionsPopupDialog.newInstance(v.getContext(), longPressMenu)
                                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                                    @Override
                                    public void onOptionsItemClicked(int which) {
                                        // Deletion is keyed by model.getId(), whereas tap
                                        // navigation uses getUserId().
                                        StaffManager.getInstance().deleteFavoriteUser(model.getId(), new SimpleResultCallback<Object>() {
                                            @Override
                                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                                super.onFailOnUiThread(errorCode);
                                                ToastUtils2.show("移除失败"+errorCode.getMessage());
                                            }
                                            @Override
                                            public void onSuccessOnUiThread(Object o) {

                                                // The captured model object is removed rather than
                                                // an index, because the row's position may have
                                                // changed since the menu opened; the full refresh
                                                // then redraws the shifted rows.
                                                itemModelList.remove(model);
                                                notifyDataSetChanged();
                                                ToastUtils2.show("移除成功");
                                            }


                                        });

                                    }
                                }).show();
                        return true;
                    }
                });
            }

        }
    }

    /**
     * Resolves every row view once in the constructor so that subclasses only fill them in
     * update(pos).
     */
    abstract class ItemHolder extends RecyclerView.ViewHolder {
        protected View mainView;
        protected CheckBox checkBox;
        protected AsyncImageView portrait;
        protected TextView name;
        protected TextView detail;
        protected ImageView imgBtn;
        protected View divider;

        protected TextView my_group_type;

        ItemHolder(View mainView) {
            super(mainView);
            this.mainView = mainView;
            this.checkBox = (CheckBox) mainView.findViewById(R.id.rce_checkbox);
            this.portrait = (AsyncImageView) mainView.findViewById(R.id.rce_portrait);
            this.name = (TextView) mainView.findViewById(R.id.rce_title);
            this.detail = (TextView) mainView.findViewById(R.id.rce_detail);
            this.imgBtn = (ImageView) mainView.findViewById(R.id.rce_delete);
            this.divider = mainView.findViewById(R.id.rce_divider);
            this.my_group_type = (TextView) mainView.findViewById(R.id.my_group_type);
        }

        abstract void update(int pos);

    }
}

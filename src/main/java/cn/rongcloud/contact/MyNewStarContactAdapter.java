/*
 * Binds the starred-contact list for MyStarContactActivity. Type 1 rows are letter headers and
 * type 2 rows are contacts showing alias, portrait, and organisation plus title. In normal mode, a
 * click opens the user detail screen with request code 99, and the activity reloads its list when
 * that screen returns. In selection mode, a click returns the chosen user id and closes the
 * activity. Outside selection mode, a long press offers removal from favourites, and a successful
 * removal deletes the entry from the list that is shared with the activity.
 */
package cn.rongcloud.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.common.Const;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.RecentInfo;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

class MyNewStarContactAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * The same list object the activity owns and refills in setData, so a removal here also
     * changes the activity's list.
     */
    List<MultiItemEntity> data;
    private final MyStarContactActivity activity;
    private final boolean isSelectStaff;
    /**
     * Evaluated once for each adapter instance.
     */
    private final boolean isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);


    public MyNewStarContactAdapter(List<MultiItemEntity> dataInfo, MyStarContactActivity activity, boolean isSelectStaff) {
        super(dataInfo);
        this.activity = activity;
        this.isSelectStaff = isSelectStaff;
        this.data = dataInfo;
        // These type numbers must match the item types that the activity assigns while building
        // the list.
        addItemType(1, R.layout.rce_star_contact_list_title);
        addItemType(2, R.layout.rce_star_contact_list_item);


    }


    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        try {
            switch (item.getItemType()) {
                case 1:// 字母分类
                    // Header rows are bare RecentInfo objects whose only content is a pinyin name,
                    // either an uppercase letter or "#".
                    final RecentInfo contacts2 = (RecentInfo) item;
                    holder.setText(R.id.tv_star_contact_title, contacts2.getPinyinName());
                    break;
                case 2: //用户
                    // Hidden on every bind, because rows are recycled.
                    holder.getView(R.id.rce_checkbox).setVisibility(View.GONE);
                    holder.getView(R.id.rce_delete).setVisibility(View.GONE);
                    final RecentInfo model = (RecentInfo) item;
                    holder.setText(R.id.rce_title, model.getAlias());
                    String imageUrl = model.getPortraitUrl();
                    AsyncImageView asyncImageView = (AsyncImageView) holder.getView(R.id.rce_portrait);
                    // With no portrait URL, the avatar is drawn from the entry id and user name;
                    // otherwise it loads from the URL, falling back to the default portrait.
                    if (TextUtils.isEmpty(imageUrl)) {
                        asyncImageView.setAvatar(model.getId(), model.getUserName(), R.drawable.rce_default_portrait);
                    } else {
                        asyncImageView.setAvatar(imageUrl, model.getUserName(), model.getUserId(), R.drawable.rce_default_portrait);
                    }
                    // The short org name and the staff title are joined with no separator, so
                    // "Sales" and "Manager" give "SalesManager", and two empty values give an
                    // empty line.
                    String departmentName = "";
                    if (!TextUtils.isEmpty(model.getOrgShortName())) {
                        departmentName += model.getOrgShortName();
                    }
                    if (!TextUtils.isEmpty(model.getStaffTitle())) {
                        departmentName += model.getStaffTitle();
                    }
                    holder.setText(R.id.rce_detail, departmentName);

                    if (isShowWaterMark) {
                        holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                    }
                    holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            // isSelectStaff is fixed for the adapter's lifetime, so every row
                            // behaves the same way.
                            if (!isSelectStaff) {
                                Intent intent = new Intent(v.getContext(), UserDetailActivity.class);
                                intent.putExtra(Const.USER_ID, model.getUserId());
                                // Request code 99 is the one the activity's onActivityResult
                                // checks before it reloads the favourites.
                                activity.startActivityForResult(intent, 99);
                            } else {
                                Intent intent = new Intent();
                                // In selection mode, the user id is returned under the
                                // "selectStaffId" key and the activity finishes at once.
                                intent.putExtra("selectStaffId", model.getUserId());
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }
                    });

                    // No long-press listener is attached in selection mode, and since the mode
                    // never changes, recycled rows never carry one.
                    if(!isSelectStaff) {
                        holder.itemView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(android.view.View v) {
                                String[] items = new String[]{v.getContext().getString(R.string.rce_options_remove_from_contacts_list)};
                                OptionsPopupDialog.newInstance(v.getContext(), items)
                                        .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                                            @Override
                                            public void onOptionsItemClicked(int which) {
                                                // Deletion is keyed by the entry id (getId), while
                                                // navigation uses getUserId.
                                                StaffManager.getInstance().deleteFavoriteUser(model.getId(), new SimpleResultCallback<Object>() {
                                                    @Override
                                                    public void onFailOnUiThread(RceErrorCode error) {
                                                        super.onFailOnUiThread(error);
                                                        // On failure the list is left as it is, and the
                                                        // error message is appended to the toast text.
                                                        ToastUtils2.show("移除失败" + error.getMessage());
                                                    }

                                                    @Override
                                                    public void onSuccessOnUiThread(Object result) {
                                                        // The bound contact is removed by identity, not by
                                                        // position, so rows that moved or were recycled since
                                                        // binding are still handled correctly.
                                                        data.remove(model);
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
                    break;
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }
}

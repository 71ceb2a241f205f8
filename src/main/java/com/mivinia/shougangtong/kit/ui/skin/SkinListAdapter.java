/*
 * Binds a list of SkinInfo into rows for BaseQuickAdapter. Each row gets the skin name and a
 * cover, and a selection marker driven by isUsing. Local skins use a bundled cover, while others
 * load getShowImgPath through Glide with an error placeholder.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;

import java.util.List;

/**
 * The type Skin list adapter.
 */
public class SkinListAdapter extends BaseQuickAdapter<SkinInfo, BaseViewHolder> {
    private Context context;

    /**
     * Instantiates a new Skin list adapter.
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param data     the data
     */
    public SkinListAdapter(Context context, int layoutId, List<SkinInfo> data) {
        super(layoutId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, SkinInfo item) {
        holder.setText(R.id.tv_skin_manage_all_name, item.getName());
        ImageView iv = holder.getView(R.id.iv_skin_manage_all_img);
        // Local skins have no remote image, so the bundled cover is used.
        if (item.isLocalSkin()) {
            iv.setImageResource(R.drawable.img_skin_cover_default);
        } else {
            Glide.with(context).load(item.getShowImgPath()).placeholder(io.rong.imkit.R.drawable.rc_image_error).into(iv);
        }
        // isUsing alone decides how setGone treats the selection marker.
        if (item.isUsing()) {
            holder.setGone(R.id.iv_skin_selected, true);
        } else {
            holder.setGone(R.id.iv_skin_selected, false);
        }
    }
}

package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;

/**
 * List row with a selection checkbox, a time and a source name. Subclasses call super.bind first
 * and then replace the stored message with one that carries decoded content.
 */
public class FavoritesItemHolder extends FavoritesBaseHolder {

    /**
     * Public so list code can toggle the checkbox directly.
     */
    public CheckBox checkBox;

    protected TextView timeView;

    protected StyledTextView nameView;

    public FavoritesItemHolder(Context context,View itemView) {
        super(context,itemView);
        checkBox = itemView.findViewById(R.id.favorites_list_item_checkbox);
        timeView = itemView.findViewById(R.id.favorites_list_item_time);
        nameView= itemView.findViewById(R.id.favorites_list_item_name);
    }

    @Override
    public void bind(UIFavoritesInfo info) {
        // The checkbox state mirrors info.isVisible(), not info.isChecked().
        checkBox.setChecked(info.isVisible());

        //设置时间
        String time = FavoritesMessageUtils.formatFavoriteTime(info.getFavoritesInfo().getUpdateDate(),timeView.getContext());
        timeView.setText(time);

        //名字
        String name=resolveName(info);
        // The name is "" when the source record is missing. The line after this stores a message
        // that has header fields but no content.
        nameView.setText(name);

        //Message
        info.setMessage(buildMessage(info));
    }

}

/*
 * List row without a checkbox that shows a time and a source name. When the item is marked
 * checked, it highlights the part of the name that matches the item's note by pinyin. The name,
 * note, match range and match flag stay in fields after each bind.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

public class FavoritesViewHolder extends FavoritesBaseHolder {

    protected TextView timeView;

    protected StyledTextView nameView;
    /**
     * Set from resolveName on each bind, so it is "" when the source record is missing.
     */
    protected String displayName; // 用于显示的名称(联系人/群组/公众号名称)

    protected String note;

    protected PinyinUtils.MatchRange matchRange;

    protected boolean matched;


    public FavoritesViewHolder(Context context, View itemView) {
        super(context,itemView);
        timeView = itemView.findViewById(R.id.favorites_list_item_time);
        nameView= itemView.findViewById(R.id.favorites_list_item_name);
    }

    @Override
    public void bind(UIFavoritesInfo info) {
        //设置时间
        String time = FavoritesMessageUtils.formatFavoriteTime(info.getFavoritesInfo().getUpdateDate(),timeView.getContext());
        timeView.setText(time);

        //名字
        displayName=resolveName(info);
        note=info.getNote();
        // The assignment stores isChecked in matched, so the highlight runs only for checked
        // items.
        if (matched = info.isChecked()) {
            // A null range means the note does not match the name, and the name is shown plain.
            matchRange = PinyinUtils.indexOfPinyinMatch(displayName,note);
            if (matchRange != null) {
                // End is increased by one to make the inclusive match end exclusive. For example,
                // a match over characters 2 to 3 styles the range 2 to 4.
                nameView.setTextAndStyle(displayName, matchRange.getStart(), matchRange.getEnd() + 1);
            } else {
                nameView.setText(displayName);
            }
        } else {
            nameView.setText(displayName);
        }

        //Message
        info.setMessage(buildMessage(info));
    }

}

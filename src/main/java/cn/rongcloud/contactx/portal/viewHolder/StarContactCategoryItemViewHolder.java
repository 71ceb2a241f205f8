/*
 * Shows the fixed starred-contacts entry, which binds no data, and forwards a click to its
 * listener when one is set.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contactx.portal.OnStarContactCategoryItemClickListener;

public class StarContactCategoryItemViewHolder extends ContactBaseItemViewHolder<Object> {

    private OnStarContactCategoryItemClickListener starContactCategoryItemClickListener;
    public StarContactCategoryItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View view) {
        if (null!= starContactCategoryItemClickListener){
            starContactCategoryItemClickListener.onStarContactCategoryItemClick();
        }
    }


    public void setOnstarContactCategoryItemClickListener(OnStarContactCategoryItemClickListener listener){
        this.starContactCategoryItemClickListener=listener;
    }

    /**
     * Binding changes nothing, so the same holder shows the entry for any item value.
     */
    @Override
    public void update(Object itemValue) {

    }
}

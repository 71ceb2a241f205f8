package cn.rongcloud.searchx;


/**
 * Told when the "show more" row of a module in the summary is tapped.
 */
public interface OnShowMoreItemClickListener {
    void onShowMoreItemClick(SearchableModule module);
}

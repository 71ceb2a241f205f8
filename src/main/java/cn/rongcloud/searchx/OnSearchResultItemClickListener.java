package cn.rongcloud.searchx;


/**
 * Told when a search result row is tapped, with the row's value.
 */
public interface OnSearchResultItemClickListener<T> {
    void onResultItemClick(T resultItem);
}

package cn.rongcloud.search;

/**
 * Told by SearchBarView about its input: a changed keyword (onSearchStart), the soft keyboard's
 * search key or the search button (onSoftSearchKeyClick) and the clear button.
 */
public interface SearchBarListener {
    void onSearchStart(String keyword);

    void onSoftSearchKeyClick(String keyword);

    void onClearButtonClick();
}

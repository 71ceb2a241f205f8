package cn.rongcloud.searchx;


/**
 * A fragment the searchable activities drive from their search box: they pass each keyword, reset it and show its hint.
 */
public interface SearchSupportFragment {
    void search(String keyword);

    void resetSearch();

    String searchHint();
}

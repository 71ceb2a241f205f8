package cn.rongcloud.searchx;


/**
 * An activity hosting a search box that fragments update: whether it is editable, the keyword, the hint and the title of the current result.
 */
public interface SearchSupportActivity {
    void updateActionBar(boolean enable, String keyword, String hint, String title);
}

// Stand-in for the IM UI kit's SearchBarListener: the search bar's callbacks.
package io.rong.imkit.widget;

public interface SearchBarListener {
    void onSearchStart(String content);
    void onSoftSearchKeyClick(String content);
    void onClearButtonClick();
}

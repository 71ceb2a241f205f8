package cn.rongcloud.search;

/**
 * SearchBarListener whose callbacks do nothing, for listeners that need only some of them.
 */
public class SearchBarAdapter implements SearchBarListener {
    @Override
    public void onSearchStart(String keyword) {
    }

    @Override
    public void onSoftSearchKeyClick(String keyword) {
    }

    @Override
    public void onClearButtonClick() {
    }
}

package cn.rongcloud.searchx.common;


/**
 * A fragment that handles back itself: onBackPressed for the system back key, onBackClick for the action bar's back button; true means it was handled.
 */
public interface OnBackPressedListener {
    boolean onBackPressed();

    boolean onBackClick();
}

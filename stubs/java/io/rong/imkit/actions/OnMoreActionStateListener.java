// Stand-in for the IM UI kit's OnMoreActionStateListener: told when the multi-select bar shows or hides.
package io.rong.imkit.actions;

public interface OnMoreActionStateListener {
    void onShownMoreActionLayout();
    void onHiddenMoreActionLayout();
}

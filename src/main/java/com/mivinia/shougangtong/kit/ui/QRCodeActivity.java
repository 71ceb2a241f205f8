/*
 * Relies on the base activity's defaults and only sets the action bar title after the base setup.
 */
package com.mivinia.shougangtong.kit.ui;

public class QRCodeActivity extends BaseActivity {
    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle("二维码");
    }
}

/*
 * Entry screen for shared content. A signed-out user gets a non-cancellable prompt that closes the
 * activity. A signed-in user gets the share layout, under an action bar with the share title and
 * no option button.
 */
package com.mivinia.shougangtong.kit.share;

import android.os.Bundle;
import android.view.View;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.AppSession;

public class SharedReceiverActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);








        // Returns before setContentView, so no share UI is built when no user is signed in; either
        // dialog button finishes the activity.
        if (AppSession.getInstance().getCurrentUserId() == null) {
            final PromptDialog prompt = PromptDialog.newInstance(SharedReceiverActivity.this, "提示",
                    "您未登录示例应用，无法使用此功能！", getString(R.string.rce_confirm));
            prompt.disableCancel();
            prompt.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    finish();
                }

                @Override
                public void onNegativeButtonClicked() {
                    finish();
                }
            });
            prompt.show();
            return;
        }




        setContentView(R.layout.rce_activity_share);



    }


    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitleRes(R.string.rce_share_title);
    }
}

/*
 * Shows a saved favorite's web page and, when the launching intent asks for it, an operate button
 * offering to forward or delete that favorite. The favorite arrives in the "item_data" extra;
 * forwarding passes its message to ForwardActivity as a single transmit, while deleting removes it
 * by UID, posts a ValueHolder on EventBus and closes the page.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders.ValueHolder;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FavoritesTask;

import io.rong.eventbus.EventBus;
import io.rong.imkit.CustomWebViewActivity;
import io.rong.imkit.R;
import io.rong.imkit.utilities.OptionsPopupDialog;

public class FavoritesWebViewActivity extends CustomWebViewActivity {

    private UIFavoritesInfo favoritesInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the forward and remove options read this field, so the launching intent must supply
        // it whenever the operate button is shown.
        favoritesInfo = getIntent().getParcelableExtra("item_data");
        // The button stays hidden unless the caller sets "showOperateBtn" to true.
        findViewById(R.id.btn_operate_web_right).setVisibility(getIntent().getBooleanExtra("showOperateBtn", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_operate_web_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public void showDialog() {
        OptionsPopupDialog.newInstance(this, new String[]{getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_transfer_picture), getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_remove)})
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // The index follows the order of the option array above: 0 is forward, 1
                        // is remove.
                        if (which == 0) {
                            Intent intent = new Intent(FavoritesWebViewActivity.this, ForwardActivity.class);
                            intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                            intent.putExtra(ForwardConstants.EXTRA_MESSAGE, favoritesInfo.getMessage());
                            startActivity(intent);
                        } else if (which == 1) {
                            // Only the success callback is overridden here, so the toast, event
                            // and finish happen only after the deletion succeeds.
                            FavoritesTask.getInstance().deleteFavorite(favoritesInfo.getFavoritesInfo().getUid(), new BooleanCallback() {
                                @Override
                                public void onTrueOnUiThread() {
                                    Toast.makeText(FavoritesWebViewActivity.this, com.mivinia.shougangtong.kit.R.string.rce_delete_success, Toast.LENGTH_SHORT).show();
                                    // The posted UID tells subscribers on the default EventBus
                                    // which favorite was removed.
                                    EventBus.getDefault().post(new ValueHolder(favoritesInfo.getFavoritesInfo().getUid()));
                                    finish();
                                }
                            });
                        }
                    }
                })
                .show();
    }

}

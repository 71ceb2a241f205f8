/*
 * Shows a favorited location on the inherited map preview, under a custom action bar whose option
 * button opens a two-item menu. onCreate reads the favorite from the "item_data" extra, and both
 * menu actions use it. The first action forwards the favorite's message through ForwardActivity.
 * The second deletes the favorite by uid through FavoritesTask; on success it posts a
 * FavoritesHolders.ValueHolder carrying that uid on EventBus and closes, so screens listening for
 * that uid, such as FavoritesDetailActivity, can close too.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FavoritesTask;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongBaseActivity;
import io.rong.imkit.plugin.location.AMapPreviewActivity;
import io.rong.imkit.utilities.OptionsPopupDialog;

import skin.support.content.res.SkinCompatResources;

/**
 * 收藏夹地图预览界面
 * */

public class FavoritesAMapPreviewActivity extends AMapPreviewActivity {

    /**
     * Set once in onCreate; both menu actions dereference it and its getFavoritesInfo(), so
     * callers must pass a favorite under "item_data".
     */
    private UIFavoritesInfo favoritesInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rc_location_preview_activity);

        Intent intent = getIntent();

        // Same key that FavoritesDetailActivity reads, so one intent layout can open either
        // screen.
        favoritesInfo = intent.getParcelableExtra("item_data");
    }

    /**
     * Replaces the base bar with the favorites layout, wires back to finish and the option button
     * to showDialog, then colors the bar and icons.
     */
    @Override
    protected void onCreateActionbar(RongBaseActivity.ActionBar actionBar){
        View action_bar_view = actionBar.setActionBar(R.layout.rce_action_bar_favorites);

        TextView title = (TextView) action_bar_view.findViewById(R.id.rce_tv_nav_title);

        title.setText(R.string.rc_plugin_location);

        ImageButton back_button = action_bar_view.findViewById(R.id.rce_imgbtn_nav_back);
        ImageButton option_button = action_bar_view.findViewById(R.id.rce_imgbtn_nav_option);

        action_bar_view.findViewById(R.id.rce_imgbtn_nav_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        action_bar_view.findViewById(R.id.rce_imgbtn_nav_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        // Colors and icons come through SkinCompatResources, so they follow the active skin rather
        // than the static resources.
        findViewById(R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        title.setTextColor(SkinCompatResources.getColor(this,R.color.base_title_bg_color));

        back_button.setImageDrawable(SkinCompatResources.getDrawable(this,R.drawable.rce_ic_nav_back));
        option_button.setImageDrawable(SkinCompatResources.getDrawable(this,R.drawable.rce_ic_nav_option_more));

    }

    /**
     * The string order fixes the indices the listener tests: 0 is forward and 1 is remove, so
     * reordering the labels means updating the branches.
     */
    public void showDialog(){
        OptionsPopupDialog.newInstance(this, new String[]{
            getResources().getString(R.string.rce_transfer_picture),
            getResources().getString(R.string.rce_remove)
    }).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                if (which == 0) { // 转发

                    Intent intent = new Intent(FavoritesAMapPreviewActivity.this, ForwardActivity.class);

                    // Flags a single-message forward whose payload is the favorite's stored
                    // message.
                    intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);

                    intent.putExtra(ForwardConstants.EXTRA_MESSAGE, favoritesInfo.getMessage());

                    FavoritesAMapPreviewActivity.this.startActivity(intent);

                } else if (which == 1) { // 移除

                    // Only the success callback is overridden, so on failure the screen stays open
                    // and shows nothing.
                    FavoritesTask.getInstance().deleteFavorite(favoritesInfo.getFavoritesInfo().getUid(), new BooleanCallback() {
                        @Override
                        public void onTrueOnUiThread() {

                            Toast.makeText(FavoritesAMapPreviewActivity.this, R.string.rce_delete_success, Toast.LENGTH_SHORT).show();

                            // The uid posted here is what FavoritesDetailActivity compares against
                            // its own favorite before finishing.
                            EventBus.getDefault().post(new FavoritesHolders.ValueHolder(favoritesInfo.getFavoritesInfo().getUid()));

                            finish();

                        }
                    });

                }
            }
        }).show();
    }

}

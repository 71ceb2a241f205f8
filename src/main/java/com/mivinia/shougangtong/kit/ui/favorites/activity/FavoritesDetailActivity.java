/*
 * Hosts a FavoritesDetailFragment for one favorite passed under "item_data", and delegates the two
 * option-menu entries to that fragment: index 0 calls playContent and index 1 calls
 * refreshContent. It registers with EventBus in onCreate and unregisters in onDestroy. While
 * registered, it finishes itself when a FavoritesHolders.ValueHolder arrives whose value equals
 * this favorite's uid, which is how a delete made on a preview screen closes this screen too.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.list.FavoritesDetailFragment;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;

import skin.support.content.res.SkinCompatResources;

public class FavoritesDetailActivity extends BaseActivity {

    private UIFavoritesInfo favoritesInfo;

    private FavoritesDetailFragment detailFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rce_favorites_activity_detail);

        // Paired with the unregister in onDestroy; without that, a destroyed instance would keep
        // receiving ValueHolder events.
        EventBus.getDefault().register(this);

        favoritesInfo = getIntent().getParcelableExtra("item_data");

        detailFragment = FavoritesDetailFragment.newInstance(favoritesInfo);

        // The tag lets the fragment be looked up by name through the fragment manager.
        getSupportFragmentManager().beginTransaction().add(R.id.favorites_detail_container, detailFragment, "favoritesDetailFragment").commit();

    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {

        // Kept in the inherited field so other BaseActivity code can reach the bar.
        this.actionBar = actionBar;

        actionBar.setTitleRes(R.string.rce_favorites);

        actionBar.setOptionIcon(SkinCompatResources.getDrawable(this,R.drawable.rce_ic_nav_option_more));

    }

    @Override
    public void onOptionClick(){
        OptionsPopupDialog.newInstance(this, new String[]{
                getResources().getString(R.string.rce_transfer_picture),
                getResources().getString(R.string.rce_remove)
        }).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
               // Index 0 is the first label in the array and index 1 the rce_remove label;
               // reordering the strings changes which fragment method each label triggers.
               if (which == 0){ // 转发
                    detailFragment.playContent();
                } else if (which == 1){
//                    移除
                    detailFragment.refreshContent();

                }
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread for every ValueHolder posted while registered; it finishes only
     * on a uid match, and relies on favoritesInfo having been set from the intent.
     */
    public void onEventMainThread(FavoritesHolders.ValueHolder valueHolder){
        if (favoritesInfo.getFavoritesInfo().getUid().equals(valueHolder.getValue())) {
            finish();
        }
    }
}

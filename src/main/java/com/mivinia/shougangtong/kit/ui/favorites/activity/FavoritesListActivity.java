/*
 * Hosts a FavoritesListFragment built from three intent extras and hides the action bar's option
 * button. The fragment gets the first chance at the back key, and the activity finishes only when
 * the fragment does not consume it.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.favorites.list.FavoritesListFragment;

public class FavoritesListActivity extends BaseActivity {

    private FavoritesListFragment listFragment;

    /**
     * Missing extras default to false for single-forward support, a null target id and
     * conversation type 0.
     */
    private void initFragment() {
        listFragment = FavoritesListFragment.newInstance(
                getIntent().getBooleanExtra("support_single_forward",false),
                getIntent().getStringExtra("conversation_target_id"),
                getIntent().getIntExtra("conversation_type",0));

        getSupportFragmentManager().beginTransaction().add(R.id.favorites_list_container, listFragment, "favoritesListFragment").commit();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rce_favorites_list_activity);

        initFragment();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {

        this.actionBar = actionBar;

        // With the button hidden, the empty onOptionClick is never reached from the bar.
        actionBar.setOptionVisible(View.GONE);

        actionBar.setTitleRes(R.string.rce_favorites);
    }

    @Override
    public void onOptionClick() {

    }

    /**
     * super.onKeyDown is never called, so the base Activity handling of keys does not run here.
     * Returning false reports every key as unhandled. If listFragment is null, back does nothing
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (listFragment != null) {
                if (!listFragment.onBackPressed()) {
                    finish();
                }
            }
        }
        return false;
    }
}

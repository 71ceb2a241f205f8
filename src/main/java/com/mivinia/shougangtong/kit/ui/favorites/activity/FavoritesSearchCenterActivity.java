/*
 * Hosts a favorites search screen: a search bar at the top, with FavoritesSearchModulesFragment in
 * the container below doing the searching. The bar's listener passes soft-keyboard searches and
 * clears to the fragment and records the last query in searchText. Back presses and the back
 * button first clear the bar and then let the fragment handle the step, finishing only if it
 * declines. The fragment calls updateActionBar to refill the bar. Touches in the content area and
 * pausing the activity close the keyboard.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.search.SearchBarListener;
import cn.rongcloud.search.SearchBarView;
import cn.rongcloud.searchx.SearchSupportActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.list.BaseSearchFragment;
import com.mivinia.shougangtong.kit.ui.favorites.list.FavoritesSearchModulesFragment;

import io.rong.imkit.RongConfigurationManager;
import cn.rongcloud.util.Utils;

public class FavoritesSearchCenterActivity extends FragmentActivity implements View.OnClickListener, SearchSupportActivity {
    /**
     * Both fields are looked up in onCreate and must be set before any touch, back or
     * updateActionBar call reaches them.
     */
    protected ImageView backButton;
    protected SearchBarView searchBar;
    BaseSearchFragment searchFragment;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the configuration context from
        // RongConfigurationManager before anything else uses it.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    private void onBackClick() {
        // The query is cleared before the fragment is asked, so the bar is empty whether or not
        // the activity then finishes.
        searchText = "";
        searchBar.clearSearchContent();
        // The fragment returns true when it handled the step itself; on false the activity closes.
        if (!searchFragment.onBackClick()) {
            finish();
        }
    }

    /**
     * The fragment container from onCreate; dispatchTouchEvent tests touches against its visible
     * rect.
     */
    private View container;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch inside the container's visible rect in the window drops focus from the search
        // field and hides the keyboard. setFocusableInTouchMode(true) right after lets the next tap
        // on the field focus it again.
        Rect frame = new Rect();
        container.getGlobalVisibleRect(frame);
        if (frame.contains((int) ev.getX(), (int) ev.getY())) {
            searchBar.getEditText().setFocusable(false);
            searchBar.getEditText().setFocusableInTouchMode(true);
            Utils.closeKeyBoard(this, this.getWindow().getDecorView());
        }
        // The event is always passed on, so taps inside the container still reach the fragment
        // after the keyboard closes.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Resources getResources() {
        // 固定字体缩放为 1.0，不随系统字体设置变化
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1f;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onBackPressed() {
        searchText = "";
        searchBar.clearSearchContent();
        if (!searchFragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackClick();
        }
    }

    private SearchBarListener searchBarListener;
    /**
     * The last query submitted from the soft keyboard. It is reset to "" on clear and on back, and
     * updateActionBar falls back to it when no keywords are given.
     */
    private String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_favorites_search);
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        // Status bar color and the bar background both come from the skin resources, so they
        // follow the active skin.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color)).init();
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));

        backButton.setOnClickListener(this);
        findViewById(R.id.rl_favorite_bar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        searchBar = (SearchBarView) findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);
        container = findViewById(R.id.container);
        searchBarListener = new SearchBarListener() {
            @Override
            public void onClearButtonClick() {
                searchText = "";
                if (searchFragment != null) {
                    searchFragment.resetSearch();
                }
            }

            @Override
            public void onSearchStart(String keywords) {
            }

            @Override
            public void onSoftSearchKeyClick(String content) {
                // The fragment runs the search first, then the keyboard closes and the text is
                // recorded for updateActionBar.
                searchFragment.search(content);
                Utils.closeKeyBoard(FavoritesSearchCenterActivity.this, searchBar);
                searchText = content;
            }
        };
        searchBar.setSearchBarListener(searchBarListener);
        searchFragment = new FavoritesSearchModulesFragment();
        // The fragment is added under the tag "favoritesSearchManagerFragment" in the same
        // container that dispatchTouchEvent watches.
        getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment, "favoritesSearchManagerFragment").commit();
        // A Handler on the main thread opens the keyboard 500 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyBoard();
            }
        }, 500);
    }


    private void showKeyBoard() {
        searchBar.getEditText().requestFocus();
        Utils.showKeyBoard(this, searchBar.getEditText());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.closeKeyBoard(this, this.getWindow().getDecorView());
    }

    @Override
    public void updateActionBar(boolean showKeyboard, String keywords, String hintString, String searchType) {
        searchBar.setVisibility(View.VISIBLE);
        if (keywords == null) {
            keywords = searchText;
        }

        // Detaching the listener while the text is set, and putting it back afterwards, keeps this
        // programmatic change from being reported to searchBarListener.
        searchBar.setSearchBarListener(null);
        searchBar.getEditText().setText(keywords);
        if (hintString == null) {
            hintString = "";
        }
        searchBar.getEditText().setHint(hintString);
        searchBar.getEditText().setSelection(keywords.length());
        searchBar.getEditText().setFocusable(true);
        searchBar.getEditText().requestFocus();
        searchBar.getEditText().setFocusableInTouchMode(true);
        searchBar.setSearchBarListener(searchBarListener);

    }


}

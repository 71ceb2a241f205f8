/*
 * Shows a search screen for one module: a search bar on top and a single
 * ModuleSearchResultFragment in the container, with SearchManager set up for the module that a
 * subclass returns from onResolveSearchableModule. Pressing the keyboard's search key shows the
 * result fragment, tells it the search has started and asks SearchManager to search that module.
 * SearchManager reports back to the fragment, which is its listener. The clear button hides the
 * fragment again. The keyboard opens 500 ms after creation and closes on pause or on a touch
 * inside the result container.
 */
package cn.rongcloud.searchx;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.contact.R;
import cn.rongcloud.search.SearchBarListener;
import cn.rongcloud.search.SearchBarView;
import cn.rongcloud.util.Utils;

import com.gyf.immersionbar.ImmersionBar;

import skin.support.content.res.SkinCompatResources;

/**
 * 独立的功能搜索页面，快捷入口
 */
public abstract class BaseSearchActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Added once in onCreate and registered as SearchManager's listener; the search bar callbacks
     * show or hide this same instance.
     */
    private ModuleSearchResultFragment fragment;

    protected SearchBarView searchBarView;

    protected TextView titleTextView;

    protected ImageView backImageView;

    private SearchableModule searchableModule;

    private SearchManager searchManager;

    private View container;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch inside the container's area in the window closes the keyboard. The event is still
        // dispatched as usual either way.
        Rect area = new Rect();
        int[] location = new int[2];
        container.getLocationInWindow(location);
        area.set(location[0], location[1], location[0] + container.getWidth(), location[1] + container.getHeight());
        if (area.contains((int) ev.getX(), (int) ev.getY())) {
            Utils.closeKeyBoard(this, getWindow().getDecorView());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Forces font scale 1 on every call and applies it to the shared Resources before returning
     * them, so text sizes here ignore the system font size setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.fontScale = 1;//设置默认为1
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon registers this activity as its click listener, in onCreate.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contact_searchx_activity_module_search);
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color)).init();
        findViewById(R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        backImageView = findViewById(R.id.iv_back);
        backImageView.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        backImageView.setOnClickListener(this);

        searchBarView = findViewById(R.id.search_bar);
        searchBarView.setVisibility(View.VISIBLE);

       titleTextView = findViewById(R.id.search_title);
        titleTextView.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
        titleTextView.setVisibility(View.GONE);

        // The callbacks use the fragment field, which is assigned a few lines below; they only
        // fire on user input after onCreate has finished.
        SearchBarListener searchListener = new SearchBarListener() {
            @Override
            public void onClearButtonClick() {
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }

            @Override
            public void onSearchStart(String text) {

            }

            @Override
            public void onSoftSearchKeyClick(String text) {
                getSupportFragmentManager().beginTransaction().show(fragment).commit();
                fragment.onSearchStart(text);
                searchManager.searchByModule(searchableModule,text);
            }
        };

        searchBarView.setSearchBarListener(searchListener);
        fragment = new ModuleSearchResultFragment();
        // The subclass's module must be resolved before the hint, the fragment and SearchManager
        // use it, and it must not be null because getHint is called on it directly.
        searchableModule = onResolveSearchableModule();
        searchBarView.getEditText().setHint(searchableModule.getHint(this));
        fragment.setSearchableModule(searchableModule);
        // SearchManager is prepared with only this module; the listener is set afterwards so
        // results reach the result fragment.
        SearchManager.getInstance().setupSearch(getApplicationContext(), searchableModule);
        searchManager = SearchManager.getInstance();
        searchManager.setSearchListener(fragment);
        container= findViewById(R.id.container);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "moduleSearchResultFragment").commit();
        // showKeyboard runs on the main thread 500 ms after onCreate, by which time the content
        // view and search bar are in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        },500);
    }

    @Override
    protected void onPause() {
        // Closes the keyboard before the activity leaves the foreground.
        Utils.closeKeyBoard(this,getWindow().getDecorView());
        super.onPause();
    }

    public abstract SearchableModule onResolveSearchableModule();

    /**
     * Focus goes to the search field first so the keyboard attaches to it.
     */
    protected void showKeyboard() {
        searchBarView.getEditText().requestFocus();
        Utils.showKeyBoard(this,searchBarView.getEditText());
    }
}

/*
 * Hosts the search center screen: it adds a SearchCenterFragment into the container and wires the
 * search bar to it. The soft search key resets the fragment and searches again, and the clear
 * button resets it. The fragment calls updateActionBar to switch the action bar between an
 * editable search bar and a title. Back presses go to the fragment first, and search is shut down
 * and the activity finished only when the fragment does not consume them. The keyboard is shown
 * 500 ms after creation and again when a module is selected, and it is hidden on pause and on
 * touches inside the container.
 */
package cn.rongcloud.searchx;

import android.content.Context;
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
import cn.rongcloud.searchx.common.OnSearchModuleSelectListener;
import cn.rongcloud.util.Utils;

import com.gyf.immersionbar.ImmersionBar;

import io.rong.imkit.RongConfigurationManager;

import skin.support.content.res.SkinCompatResources;

public class SearchCenterActivity extends FragmentActivity implements View.OnClickListener, SearchSupportActivity, OnSearchModuleSelectListener {

  private View container;
  protected ImageView backImageView;
  private ImageView contactToHome;
  /**
   * Set in onCreate; the back, clear, soft-search and home handlers all call into it.
   */
  BaseSearchCenterFragment fragment;
  protected SearchBarView searchBarView;
  protected TextView titleTextView;
  /**
   * Kept in a field so updateActionBar can detach and reattach this same listener around its own
   * text change.
   */
  private SearchBarListener searchBarListener;

  /**
   * The fragment may consume the back action; only when it returns false is search shut down and
   * the activity closed.
   */
  private void onBackClick() {
    if (!fragment.onBackPressed()) {
      fragment.shutDownSearch();
      finish();
    }
  }

  private void showKeyBoard() {
    // Focus is requested first so the keyboard opens for the search edit text.
    searchBarView.getEditText().requestFocus();
    Utils.showKeyBoard(this, searchBarView.getEditText());
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with the configuration manager's context, so resources resolve with
    // that configuration from the start.
    super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // A touch inside the container's visible rect in the window hides the keyboard and re-enables
    // touch focus on the edit text, so a later tap can bring the keyboard back.
    Rect rect = new Rect();
    container.getGlobalVisibleRect(rect);
    if (rect.contains((int) ev.getX(), (int) ev.getY())) {
      searchBarView.getEditText().setFocusableInTouchMode(true);
      Utils.closeKeyBoard(this, getWindow().getDecorView());
    }
    // The event is always passed on, so the touch still reaches the views after the keyboard is
    // closed.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onBackPressed() {
    // Same rule as onBackClick, applied to the system back key.
    if (!fragment.onBackPressed()) {
      fragment.shutDownSearch();
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.iv_back) {
      onBackClick();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rce_contact_searchx_activity_search_manager);
    // ImmersionBar is set up twice: first for automatic dark status bar icons, then to fit system
    // windows and tint the status bar with the skin's title colour.
    ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
    ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color)).init();
    // Colours and drawables come from the skin resources, so the action bar follows the active
    // skin.
    findViewById(R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));

    contactToHome = findViewById(R.id.iv_contact_to_home);
    contactToHome.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.icon_search_clear_base_big));
    // Hidden until updateActionBar leaves search mode; a tap asks the fragment to go back to the
    // top level.
    contactToHome.setVisibility(View.GONE);
    contactToHome.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fragment.backToTop();
      }
    });


    backImageView = findViewById(R.id.iv_back);
    backImageView.setImageDrawable(SkinCompatResources.getDrawable(this, io.rong.imkit.R.drawable.rce_ic_nav_back));
    backImageView.setOnClickListener(this);
    searchBarView = findViewById(R.id.search_bar);
    searchBarView.setVisibility(View.VISIBLE);
    titleTextView = findViewById(R.id.search_title);
    titleTextView.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
    titleTextView.setVisibility(View.GONE);

    container = findViewById(R.id.container);

    searchBarListener = new SearchBarListener() {
      @Override
      public void onClearButtonClick() {
        fragment.resetSearch();
      }

      @Override
      public void onSearchStart(String word) {

      }

      @Override
      public void onSoftSearchKeyClick(String word) {
        // The keyboard closes even on a repeated press, and the double-click check then drops the
        // repeat before any search runs.
        Utils.closeKeyBoard(SearchCenterActivity.this, searchBarView);
        if (Utils.isFastDoubleClick()) {
          return;
        }
        // The fragment is reset before each search, so the new keyword starts from a reset state.
        fragment.resetSearch();
        fragment.search(word);
      }
    };

    searchBarView.setSearchBarListener(searchBarListener);
    fragment = new SearchCenterFragment();
    // The activity receives module selections so that it can reopen the keyboard.
    fragment.setSearchModuleSelectListener(this);
    getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "searchManagerFragment").commit();

    // Posts to a Handler on the main thread, so the keyboard appears 500 ms after creation.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        showKeyBoard();
      }
    }, 500);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Utils.closeKeyBoard(this, getWindow().getDecorView());
  }

  @Override
  public void onSearchModuleSelected(View view, SearchableModule module) {
    showKeyBoard();
  }

  @Override
  public void updateActionBar(boolean isSearchMode, final String word, String searchHint,
      String selectedResultDescription) {
    if (isSearchMode) {
      searchBarView.setVisibility(View.VISIBLE);
      contactToHome.setVisibility(View.GONE);
      String showStr = word == null ? "" : word;
      // The listener is removed while the text is set and reattached afterwards, so the
      // programmatic text change is not reported through it.
      searchBarView.setSearchBarListener(null);
      searchBarView.getEditText().setText(showStr);
      String hint = searchHint == null ? "" : searchHint;
      searchBarView.getEditText().setHint(hint);
      // Puts the cursor at the end: the word "abc" gives selection 3, and a null word becomes ""
      // with selection 0.
      searchBarView.getEditText().setSelection(showStr.length());
      searchBarView.getEditText().setFocusable(true);
      searchBarView.getEditText().requestFocus();
      searchBarView.getEditText().setFocusableInTouchMode(true);
      searchBarView.setSearchBarListener(searchBarListener);
      titleTextView.setVisibility(View.GONE);
    } else {
      // Outside search mode the bar is replaced by the selected result's description as the title,
      // and the home button is shown.
      titleTextView.setVisibility(View.VISIBLE);
      titleTextView.setText(selectedResultDescription);
      searchBarView.setVisibility(View.GONE);
      contactToHome.setVisibility(View.VISIBLE);
    }

  }

}

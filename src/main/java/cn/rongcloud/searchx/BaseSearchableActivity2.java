/*
 * Hosts a content fragment in a container and switches the top bar between a plain title and an
 * inline search box when a search fragment is pushed above the content. onCreate inflates the
 * subclass layout, wires the bar views and adds the fragment from onResolveContentFragment.
 * Tapping the search bar calls addSearchFragment, which pushes a new fragment from
 * onResolveSearchFragment onto the back stack. Each back stack change recounts the fragments to
 * show or hide the home button and calls updateActionBar. Editor actions and text changes in the
 * search box are forwarded to the fragment held in searchFragment through the
 * SearchSupportFragment interface.
 */
package cn.rongcloud.searchx;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.common.OnBackPressedListener;
import cn.rongcloud.util.Utils;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.SupportRequestBarManagerFragment;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.ImManager;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imlib.RongIMClient;

import java.util.List;

public abstract class BaseSearchableActivity2 extends FragmentActivity
        implements View.OnClickListener, FragmentManager.OnBackStackChangedListener, SearchSupportActivity {
    /**
     * Used when onCreate adds or replaces the content fragment, while addSearchFragment and
     * BackPressed use R.id.container directly, so the two match only while this keeps its default.
     */
    protected int containerViewId = R.id.container;
    private ImageView clearBtn, contactToHome;
    private RelativeLayout selectMemberSearchLayout;
    protected RelativeLayout searchTextViewLayout, searchEditTextViewLayout;
    private EditText searchMemberEditText;
    protected TextView titleTextView;
    /**
     * Set by addSearchFragment, or recovered by its tag in onCreate after recreation; it stays
     * null until one of these happens, and onBackClick treats null as having no search page.
     */
    private Fragment searchFragment;
    private FragmentManager fragmentManager;
    private View container;

    /**
     * Returns true when any fragment held by the manager implements SearchSupportFragment, whether
     * or not it is the topmost one.
     */
    private boolean isSearching() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof SearchSupportFragment) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showKeyBoard(){
        searchMemberEditText.requestFocus();
        Utils.showKeyBoard(this, searchMemberEditText);
    }

    /**
     * Returns true only when the fragment in the container implements OnBackPressedListener and
     * reports that it handled the press; false lets the default back handling run.
     */
    boolean BackPressed() {
        boolean isBackPressed = false;

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OnBackPressedListener) {
            isBackPressed = ((OnBackPressedListener) fragment).onBackPressed();
        }

        return isBackPressed;
    }

    /**
     * A new fragment is created on every call and added on top of the content under the tag
     * "searchFragment". Because it is on the back stack, popping it shows the content again, and
     * onCreate uses the same tag to find it after recreation.
     */
    public void addSearchFragment() {
        searchFragment = onResolveSearchFragment();
        fragmentManager.beginTransaction()
                .add(R.id.container, searchFragment, "searchFragment")
                .addToBackStack("searchFragment")
                .commit();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one RongConfigurationManager derives from it, so
        // this activity's resources come from that configuration.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        Rect rect = new Rect();
        container.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
            searchMemberEditText.setFocusable(false);
            searchMemberEditText.setFocusableInTouchMode(true);
            Utils.closeKeyBoard(this, getWindow().getDecorView());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows exactly one of the two bar layouts: true shows the editable search box, false shows
     * the tappable search text.
     */
    public void editTextEnable(boolean visibale) {
        searchTextViewLayout.setVisibility(visibale ? View.GONE : View.VISIBLE);
        searchEditTextViewLayout.setVisibility(visibale ? View.VISIBLE : View.GONE);

    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * With no search fragment, the normal back handling runs. If the search fragment is no longer
     * visible, the activity finishes. Otherwise, unless it is a BaseSearchCenterFragment whose own
     * onBackClick returns true, one back stack entry is popped when more than one fragment is
     * attached, and the activity finishes when only one is.
     */
    public void onBackClick() {
        if (searchFragment == null) {
            onBackPressed();
        } else if (!searchFragment.isVisible()) {
            finish();
        } else if ((searchFragment instanceof BaseSearchCenterFragment) == false || (searchFragment instanceof BaseSearchCenterFragment && ((BaseSearchCenterFragment) searchFragment).onBackClick() == false)) {
            if (fragmentManager.getFragments().size() > 1) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!BackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        List<Fragment> fragments = fragmentManager.getFragments();
        int count = 0;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if ((fragment instanceof SupportRequestBarManagerFragment) == false) {
                    count++;
                }
            }
            if (count > 1) {
                contactToHome.setVisibility(View.VISIBLE);
            } else {
                contactToHome.setVisibility(View.GONE);
            }
        } else {
            contactToHome.setVisibility(View.GONE);
        }
        if (isSearching()) {
            // The hint is read from the searchFragment field. The keyword is passed as null, which
            // updateActionBar turns into an empty box.
            updateActionBar(true, null, ((SearchSupportFragment) searchFragment).searchHint(), null);
        } else {
            updateActionBar(false, null, null, getString(R.string.rce_select_contact));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_search_textview) {
            addSearchFragment();
        } else if (v.getId() == R.id.iv_back) {
            onBackClick();
        } else if (v.getId() == R.id.iv_contact_to_home) {
            // The home button pops one entry while a search page is stacked above the content, and
            // finishes the activity otherwise.
            if (fragmentManager.getFragments().size() > 1) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.iv_clear_select_member) {
            // Clearing the text fires afterTextChanged, which hides the clear button and resets
            // the search.
            searchMemberEditText.setText("");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onResolveContentLayout());
        // On a restore where the IM client is not connected and no login token is stored, the
        // login activity is started through an action built from the package name, and this
        // activity finishes. The return skips all view wiring below.
        if (savedInstanceState != null && !ImManager.rongIm.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) && TextUtils.isEmpty(AppSession.getInstance().getLoginToken())) {
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".kit.ui.login.LoginActivity");
            intent.setPackage(getPackageName());
            this.startActivity(intent);
            this.finish();
            return;
        }
        // The first call turns on automatic dark status-bar icons. The second fits system windows
        // and colours the status bar with the skin's title background colour.
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color))
                .init();

        clearBtn = (ImageView) this.findViewById(R.id.iv_clear_select_member);
        clearBtn.setOnClickListener(this);
        searchTextViewLayout = (RelativeLayout) this.findViewById(R.id.rl_search_textview);
        searchTextViewLayout.setOnClickListener(this);
        searchEditTextViewLayout = (RelativeLayout) this.findViewById(R.id.rl_search_edittext);
        contactToHome = (ImageView) this.findViewById(R.id.iv_contact_to_home);
        contactToHome.setOnClickListener(this);
        contactToHome.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_search_clear_base_big));
        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_back.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        titleTextView = (TextView) this.findViewById(R.id.search_title);
        titleTextView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        selectMemberSearchLayout = (RelativeLayout) this.findViewById(R.id.rl_select_member_search);
        selectMemberSearchLayout.setOnClickListener(this);
        searchMemberEditText = (EditText) this.findViewById(R.id.et_search_member);
        // On the search action, a non-blank trimmed keyword is saved to history and the keyboard
        // is closed. Unless Utils.isFastDoubleClick flags a rapid repeat, the search fragment is
        // reset and searched with the keyword, which may be empty, so searchFragment must already
        // be set. Returning false leaves the default editor handling in place.
        searchMemberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchMemberEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        AppSession.getInstance().saveSearchHistory(keyword);
                    }
                    Utils.closeKeyBoard(BaseSearchableActivity2.this, searchMemberEditText);
                    if (Utils.isFastDoubleClick()) {
                        return false;
                    }
                    ((SearchSupportFragment) searchFragment).resetSearch();
                    ((SearchSupportFragment) searchFragment).search(keyword);
                }

                return false;
            }
        });
        searchMemberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A non-blank text shows the clear button. Blank text hides it with INVISIBLE,
                // which keeps its layout space, and resets the search fragment. The setText calls
                // in updateActionBar also reach this path.
                if (!TextUtils.isEmpty(searchMemberEditText.getText().toString().trim())) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.INVISIBLE);
                    ((SearchSupportFragment) searchFragment).resetSearch();
                }
            }
        });

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        // onResolveContentFragment is invoked on the fresh-start path, and on the restored path
        // when no search fragment was restored.
        if (savedInstanceState == null) {
            // On a fresh start the content fragment is added to the container.
            fragmentManager.beginTransaction()
                    .add(containerViewId, onResolveContentFragment())
                    .commit();
        } else if (fragmentManager.findFragmentByTag("searchFragment") == null) {
            // On a restore without a search page, a new content fragment replaces whatever the
            // container restored. When a search fragment was restored, the restored stack is left
            // as it is.
            fragmentManager.beginTransaction()
                    .replace(containerViewId, onResolveContentFragment())
                    .commit();
        }
        // dispatchTouchEvent reads this view, so it must be assigned before touches arrive.
        container = findViewById(R.id.container);
        findViewById(R.id.actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        // Recovers the search fragment after recreation; on a fresh start this is null.
        searchFragment = fragmentManager.findFragmentByTag("searchFragment");
        updateActionBar(false, null, null, getString(R.string.rce_select_contact));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.closeKeyBoard(this, getWindow().getDecorView());
    }

    @LayoutRes
    protected int onResolveContentLayout() {
        return R.layout.rce_searchx_searchable_activity;
    }

    @Override
    public void updateActionBar(boolean enable, String keyword, String hint, String title) {
        editTextEnable(enable);
        if (!enable) {
            titleTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            boolean isSearching = isSearching();
            selectMemberSearchLayout.setVisibility(isSearching ? View.GONE : View.VISIBLE);
        } else {
            if (keyword == null) {
                keyword = "";
            }
            searchMemberEditText.setText(keyword);
            searchMemberEditText.setSelection(keyword.length());
            if (hint == null) {
                hint = "";
            }
            searchMemberEditText.setHint(hint);
        }

    }

    /**
     * 获取显示的fragment，子类必须关联默认的fragment
     */
    protected abstract Fragment onResolveContentFragment();

    /**
     * Must return a Fragment that also implements SearchSupportFragment, since the activity casts
     * searchFragment to that interface. A new instance is requested on each tap of the search bar.
     */
    protected abstract <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment();
}

/*
 * Activity shell that shows a content fragment in a container and, when the search bar is tapped,
 * adds a search fragment on top under the back stack name "searchFragment". Back stack changes
 * drive the action bar: while any SearchSupportFragment is attached, the bar becomes an editable
 * search box with that fragment's hint; otherwise it shows the title and a tappable search bar. A
 * keyboard search saves non-empty keywords to history and passes the keyword to the search
 * fragment's resetSearch and search, and clearing the text resets the search. Subclasses supply
 * the content fragment, the search fragment and optionally the layout.
 */
package cn.rongcloud.searchx;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

public abstract class BaseSearchableActivity extends FragmentActivity
        implements
        View.OnClickListener, FragmentManager.OnBackStackChangedListener,
        SearchSupportActivity {
    protected RelativeLayout searchTextViewLayout;
    protected RelativeLayout searchEditTextViewLayout;
    protected TextView titleTextView;
    private EditText searchMemberEditText;
    private RelativeLayout selectMemberSearchLayout;
    private Fragment searchFragment;
    private FragmentManager fragmentManager;
    private ImageView clearBtn, contactToHome;
    protected int containerViewId = R.id.container;
    private View container;

    /**
     * The tag and the back stack name are both "searchFragment", and onCreate looks up both by
     * that string on restore, so they must stay the same. Using add rather than replace keeps the
     * content fragment underneath, so popping the back stack returns to it. Each call builds a new
     * fragment and overwrites the field.
     */
    public void addSearchFragment() {
        searchFragment = onResolveSearchFragment();
        fragmentManager
                .beginTransaction()
                .add(R.id.container, searchFragment, "searchFragment")
                .addToBackStack("searchFragment")
                .commit();
    }


    /**
     * 按下返回键-判断可否退出
     */
    boolean BackPressed() {
        // The fragment in the container decides whether it consumed the back press; true makes
        // onBackPressed skip the default handling, and any fragment that is not an
        // OnBackPressedListener leaves back to the default.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OnBackPressedListener) {
            return ((OnBackPressedListener)fragment).onBackPressed();
        } else {
            return false;
        }
    }

    @Override
    public Resources getResources() {
        // Every call resets the font scale to 1.0 on the returned resources, so the system font
        // size setting does not enlarge this screen's text.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1.0f;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onResolveContentLayout());
        // Only on a restore: if the IM client exists, is not connected and the session has no
        // token, the login activity is started through an action inside this package and this one
        // finishes. The early return skips all view setup, so no field below is assigned in that
        // case.
        if (savedInstanceState != null){
            RongIM rongIm = ImManager.rongIm;
            if (rongIm != null
                    && !rongIm.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)
                    && TextUtils.isEmpty(AppSession.getInstance().getToken())) {
                Intent intent = new Intent();
                intent.setAction(getPackageName() + ".kit.ui.login.LoginActivity");
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
                return;
            }
        }

        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color)).init();

        clearBtn = findViewById(R.id.iv_clear_select_member);
        clearBtn.setOnClickListener(this);
        searchTextViewLayout = findViewById(R.id.rl_search_textview);
        searchTextViewLayout.setOnClickListener(this);
        searchEditTextViewLayout = findViewById(R.id.rl_search_edittext);
        contactToHome = findViewById(R.id.iv_contact_to_home);
        contactToHome.setOnClickListener(this);
        Drawable searchDrawable = skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_search_clear_base_big);
        contactToHome.setImageDrawable(searchDrawable);
        ImageView backRcIv = findViewById(R.id.iv_back);
        backRcIv.setOnClickListener(this);
        Drawable backRcIvDrawable = skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back);
        backRcIv.setImageDrawable(backRcIvDrawable);
        titleTextView = findViewById(R.id.search_title);
        titleTextView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        selectMemberSearchLayout = findViewById(R.id.rl_select_member_search);
        selectMemberSearchLayout.setOnClickListener(this);
        searchMemberEditText = findViewById(R.id.et_search_member);
        fragmentManager = getSupportFragmentManager();
        // Registering here makes every add or pop of the search fragment reach onBackStackChanged,
        // which switches the action bar between title mode and edit mode.
        fragmentManager.addOnBackStackChangedListener(this);
        // A fresh start adds the content fragment. A restore replaces whatever sits in the
        // container, so a new instance does not stack on the restored one. The restored search
        // fragment's back stack entry is popped first, so nothing refers to a removed fragment.
        if (savedInstanceState == null) {
            fragmentManager
                    .beginTransaction()
                    .add(containerViewId, onResolveContentFragment())
                    .commit();
        } else {
            fragmentManager.popBackStackImmediate("searchFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager
                    .beginTransaction()
                    .replace(containerViewId, onResolveContentFragment())
                    .commit();
        }
        container = findViewById(R.id.container);
        View actionbar = findViewById(R.id.actionbar);
        actionbar.setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        // Picks up a search fragment still attached under the tag; on a fresh start this is null,
        // which onBackClick handles by falling back to onBackPressed.
        searchFragment = getSupportFragmentManager().findFragmentByTag("searchFragment");
        // The screen starts in title mode with the contact-selection title and the tappable search
        // bar showing.
        updateActionBar(false, null, null, getString(R.string.rce_select_contact));
    }

    @LayoutRes
    protected int onResolveContentLayout() {
        return R.layout.rce_searchx_searchable_activity;
    }

    /**
     * The intersection type is needed because searchFragment is later cast to
     * SearchSupportFragment for hint, search and resetSearch calls.
     */
    protected abstract <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment();

    protected abstract Fragment onResolveContentFragment();

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_search_textview) {
            addSearchFragment();
        } else if (view.getId() == R.id.iv_back) {
            onBackClick();
        } else if (view.getId() == R.id.iv_contact_to_home) {
            // With more than one attached fragment the top back stack entry is popped, returning
            // to the content; with only one the activity closes.
            if (fragmentManager.getFragments().size() > 1) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
        } else if (view.getId() == R.id.iv_clear_select_member) {
            searchMemberEditText.setText("");
        }
    }

    /**
     * The checks run in order: no search fragment uses normal back handling; a search fragment
     * that is not visible closes the activity; otherwise a BaseSearchCenterFragment may handle the
     * click itself, and if it does not, the back stack is popped or the activity finishes.
     */
    public void onBackClick() {
        if (searchFragment == null) {
            onBackPressed();
        } else if (!searchFragment.isVisible()) {
            finish();
        } else if (!(searchFragment instanceof BaseSearchCenterFragment)
                || !((BaseSearchCenterFragment)searchFragment).onBackClick()) {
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
        // ImmersionBar's SupportRequestBarManagerFragment sits in the fragment list but is not a
        // page, so it is excluded. The home icon shows only with two or more real fragments.
        int dontCount = 0;
        if (fragmentManager.getFragments() == null) {
            contactToHome.setVisibility(View.GONE);
        } else {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof SupportRequestBarManagerFragment) {
                    dontCount++;
                }
            }
            int count = fragmentManager.getFragments().size() - dontCount;
            if (count > 1) {
                contactToHome.setVisibility(View.VISIBLE);
            } else {
                contactToHome.setVisibility(View.GONE);
            }
        }

        // searchFragment must be set when a SearchSupportFragment is attached, since its hint is
        // read through this cast.
        if (isSearching()) {
            updateActionBar(
                    true, null, ((SearchSupportFragment)searchFragment).searchHint(), null);
        } else {
            updateActionBar(
                    false, null, null, getString(R.string.rce_select_contact));
        }
    }

    /**
     * Any attached SearchSupportFragment counts, not only the one stored in searchFragment.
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

    /**
     * This watcher is attached only in edit mode. Whitespace-only text counts as empty, which
     * hides the clear button and resets the search, so deleting the keyword returns the search
     * fragment to its reset state.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(searchMemberEditText.getText().toString().trim())) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.INVISIBLE);
                ((SearchSupportFragment)searchFragment).resetSearch();
            }
        }
    };

    private void showKeyBoard() {
        searchMemberEditText.requestFocus();
        Utils.showKeyBoard(BaseSearchableActivity.this, searchMemberEditText);
    }

    /**
     * @param isEdit 是否编辑模式（可编辑输入框）
     * @param type 输入框初始文字
     * @param hint 输入框提示文字
     * @param titleLabel 标题显示文字
     */
    @Override
    public void updateActionBar(boolean isEdit, String type, String hint, String titleLabel) {
        editTextEnable(isEdit);
        if (!isEdit) {
            titleTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(titleLabel)) {
                titleTextView.setText(titleLabel);
            }

            // In title mode the search-member row is hidden while a search fragment is still
            // attached.
            boolean b = isSearching();
            selectMemberSearchLayout.setVisibility(b ? View.GONE : View.VISIBLE);


        } else {
            // A new listener replaces the previous one on every switch into edit mode.
            searchMemberEditText.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(
                                TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                // An empty keyword is not saved to history but still reaches
                                // search below.
                                String s =
                                        searchMemberEditText.getText().toString().trim();
                                if (!TextUtils.isEmpty(s)) {
                                    // 将搜索过的记录进行保存
                                    AppSession.getInstance().addSearchHistory(s);
                                }
                                Utils.closeKeyBoard(
                                        BaseSearchableActivity.this,
                                        searchMemberEditText);
                                // 避免过于频繁触发搜索方法
                                if (Utils.isFastDoubleClick()) {
                                    // A repeated search within the fast-click window is dropped
                                    // after the keyboard has already closed.
                                    return false;
                                }

                                ((SearchSupportFragment)searchFragment).resetSearch();
                                ((SearchSupportFragment)searchFragment).search(s);
                            }
                            // Returning false in every case leaves the editor action to the
                            // default handling as well.
                            return false;
                        }
                    });

            // The watcher is detached while the text is set from code, so filling in the initial
            // text does not trigger resetSearch; it is attached again afterwards.
            searchMemberEditText.removeTextChangedListener(textWatcher);
            searchMemberEditText.setText(type == null ? "" : type);
            if (!TextUtils.isEmpty(type)) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.INVISIBLE);
            }

            searchMemberEditText.addTextChangedListener(textWatcher);
            // Places the cursor at the end of the initial text, or at 0 when there is none.
            searchMemberEditText.setSelection(type == null ? 0 : type.length());
            hint = hint == null ? "" : hint;
            searchMemberEditText.setHint(hint);
            searchMemberEditText.setFocusable(true);
            searchMemberEditText.requestFocus();
            searchMemberEditText.setFocusableInTouchMode(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the keyboard on pause keeps it from staying open over the next screen.
        Utils.closeKeyBoard(BaseSearchableActivity.this, getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The two search bar layouts are shown one at a time: the tappable one in title mode and the
     * editable one in edit mode.
     */
    public void editTextEnable(boolean enable) {
        if (enable) {
            searchTextViewLayout.setVisibility(View.GONE);
            searchEditTextViewLayout.setVisibility(View.VISIBLE);
        } else {
            searchTextViewLayout.setVisibility(View.VISIBLE);
            searchEditTextViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        container.getGlobalVisibleRect(rect);
        int rawx = (int) ev.getX();
        int rawy = (int) ev.getY();
        // A touch inside the container's visible rect takes focus from the search box and hides
        // the keyboard. Focusable in touch mode is restored so the next tap can focus it again.
        // The event is always passed on.
        if (rect.contains(rawx, rawy)) {
            searchMemberEditText.setFocusable(false);
            searchMemberEditText.setFocusableInTouchMode(true);
            Utils.closeKeyBoard(this, getWindow().getDecorView());
        }
        return super.dispatchTouchEvent(ev);
    }
}

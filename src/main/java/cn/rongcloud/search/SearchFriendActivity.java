/*
 * Hosts the friend search screen: a search bar above a SearchFriendsFragment added into the
 * container. The search key or a tap on the bar shows the fragment and passes it the keyword
 * through doSearch. Clearing the bar resets the fragment, and the debounced onSearchStart is
 * ignored. The keyboard is opened half a second after creation.
 */
package cn.rongcloud.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.contact.R;
import cn.rongcloud.util.Utils;

import io.rong.imkit.RongConfigurationManager;

public class SearchFriendActivity extends FragmentActivity implements View.OnClickListener {

    protected ImageView backImageView; // 返回按钮
    protected TextView titleTextView;  // 标题
    protected SearchBarView searchBarView; // 搜索栏
    private SearchFriendsFragment fragment; // 搜索结果的fragment

    private void showKeyboard() {
        searchBarView.getEditText().requestFocus();
        Utils.showKeyBoard(this,searchBarView.getEditText());
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through the IM kit's configuration manager before the activity
        // uses it.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }

    /**
     *  处理点击事件，返回按钮关闭输入法
     */
    @Override
    public void onClick(View v) {
        // Only the back icon is wired to this handler. It hides the keyboard before finishing, so
        // the keyboard does not stay up.
        if (v.getId() == R.id.iv_back) {
            Utils.closeKeyBoard(this, searchBarView.getEditText());
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contact_searchx_activity_module_search);

        backImageView = (ImageView) findViewById(R.id.iv_back);
        backImageView.setOnClickListener(this);

        searchBarView = (SearchBarView) findViewById(R.id.search_bar);
        searchBarView.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.search_title);
        titleTextView.setVisibility(View.GONE);
        // The callbacks read the fragment field when they run, so assigning it a few lines below
        // is early enough for user-driven events.
        SearchBarListener listener = new SearchBarListener() {
            @Override
            public void onSearchStart(String keyword) {
            }

            @Override
            public void onClearButtonClick() {
                fragment.onClearButtonClick();
            }

            /**
             * keyword 搜索的内容
             */
            @Override
            public void onSoftSearchKeyClick(String keyword) {

                // The fragment's views must already exist, because doSearch writes to them at
                // once, while the show transaction commits asynchronously.
                getSupportFragmentManager().beginTransaction().show(fragment).commit();
                fragment.doSearch(keyword);
            }
        };
        searchBarView.setSearchBarListener(listener);
        fragment = new SearchFriendsFragment();
        searchBarView.getEditText().setHint(getString(R.string.rce_hint_search_friends));

        // Added once under a fixed tag. The listener above is what shows it and feeds it keywords.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "moduleSearchResultFragment").commit();
        searchBarView.getEditText().requestFocus();
        // Opens the keyboard 500 ms later on the main looper. showKeyboard requests focus again
        // before opening it.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                showKeyboard();
            }

        }, 500);
    }
}

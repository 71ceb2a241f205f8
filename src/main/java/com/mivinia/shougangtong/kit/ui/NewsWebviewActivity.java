/*
 * Hosts a NewsFragment in the news_content container and forwards the "shareparams" intent extra
 * to it as a fragment argument. The "title" extra is kept in a field, so the action bar can show
 * it with the option button hidden.
 */
package com.mivinia.shougangtong.kit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.me.NewsFragment;

public class NewsWebviewActivity extends BaseActivity {

    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_news_webview);
        Intent intent=getIntent();
        title = intent.getStringExtra("title");
        String shareparams = intent.getStringExtra("shareparams");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment=new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("shareparams", shareparams);
        fragment.setArguments(bundle);
        // The fragment is added on every onCreate; it is never replaced.
        transaction.add(R.id.news_content, fragment);
        transaction.commit();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(title);
    }
}

/*
 * Shows fetched notices in a vertical RecyclerView. The adapter is built over the notices list
 * itself, so the fetch callback only appends to that list and notifies the adapter.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.model.internal.NoticeBean;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity {

    List<NoticeBean> notices = new ArrayList<>();
    NoticeListAdapter adapter;

    private void loadNotices () {
        StaffManager.getInstance().fetchNoticeList(new SimpleResultCallback<List<NoticeBean>>() {
            @Override
            public void onSuccessOnUiThread(List<NoticeBean> noticeBeans) {
                // A null response leaves the list unchanged. A non-null one is appended to any
                // earlier entries rather than replacing them.
                if (noticeBeans == null) return;
                notices.addAll(noticeBeans);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noticelist);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeListAdapter(this, notices);
        recyclerView.setAdapter(adapter);
        // Called after adapter is assigned, because the callback uses it.
        loadNotices();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        super.onCreateActionBar(actionBarController);
        actionBarController.setOptionVisible(View.GONE);
        actionBarController.setTitle("公告列表");
    }
}

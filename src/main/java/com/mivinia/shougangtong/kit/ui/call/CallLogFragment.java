/*
 * Shows the call history in a vertical list, with an empty-state layout when there is nothing to
 * show. onCreateView builds the list, creates the adapter and runs the first query. After that,
 * every CallLogUpdateEvent posted on the EventBus re-runs the same query. Registration happens in
 * onCreate and is undone in onDestroy, so updates reach the fragment for its whole life, not only
 * while its view exists.
 */
package com.mivinia.shougangtong.kit.ui.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.CallLogManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.calllog.CallSessionInfo;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;

import java.util.List;

public class CallLogFragment extends Fragment {
    private CallLogAdapter adapter;
    private LinearLayout emptyLayout;

    public CallLogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here pairs with the unregister in onDestroy; without the pair, updates would
        // be missed or events would keep reaching a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_call_log, container, false);
        RecyclerView mRecyclerView = view.findViewById(R.id.callLog_recyclerview);
        emptyLayout = view.findViewById(R.id.callLog_empty_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CallLogAdapter(this);
        mRecyclerView.setAdapter(adapter);

        loadCallLogs();
        return view;
    }

    /**
     * Queries the call logs and applies the result on the UI thread. A non-empty list replaces the
     * adapter data and hides the empty layout. A null or empty result only shows the empty layout.
     */
    private void loadCallLogs() {
        CallLogManager.getInstance().queryCallLogs(new SimpleResultCallback<List<CallSessionInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CallSessionInfo> callSessionInfos) {
                if(callSessionInfos != null && callSessionInfos.size() > 0) {
                    adapter.setData(callSessionInfos);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                // A failed query changes neither the list nor the empty layout; only the default
                // failure handling runs.
                super.onFailOnUiThread(rceErrorCode);
            }
        });

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The EventBus calls this on the main thread whenever a call-log update is posted; it reloads
     * the whole list rather than patching it.
     */
    public void onEventMainThread(Event.CallLogUpdateEvent event) {
        loadCallLogs();
    }
}

/*
 * Shows two vertical app lists, one waiting for update and one already updated, both built in
 * onViewCreated once the layout exists. Each list gets its own five default-constructed
 * WordAllItem entries and its own AppManageAdapter in mode 2. Because that adapter ignores item
 * data, every row shows the same label set.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateFragment extends Fragment {

    /**
     * Attaches an empty argument bundle, so getArguments in onCreate returns a bundle rather than
     * null when the fragment is created this way.
     */
    public static AppUpdateFragment newInstance() {
        AppUpdateFragment fragment = new AppUpdateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_update_app, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here because onViewCreated receives the inflated view. Each
        // RecyclerView needs a layout manager before it can lay out any rows.
        RecyclerView mRVwait = view.findViewById(R.id.rv_oa_app_mine_wait_update);
        mRVwait.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<WordAllItem> wait = new ArrayList<>();
        wait.add(new WordAllItem());
        wait.add(new WordAllItem());
        wait.add(new WordAllItem());
        wait.add(new WordAllItem());
        wait.add(new WordAllItem());
        // Mode 2 makes only the update label receive true from setGone.
        AppManageAdapter adapter = new AppManageAdapter(R.layout.item_oa_app_manage, wait, 2);
        mRVwait.setAdapter(adapter);

        RecyclerView mRVupdated = view.findViewById(R.id.rv_oa_app_mine_updated);
        mRVupdated.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A separate list keeps the two adapters from sharing backing data.
        List<WordAllItem> wait1 = new ArrayList<>();
        wait1.add(new WordAllItem());
        wait1.add(new WordAllItem());
        wait1.add(new WordAllItem());
        wait1.add(new WordAllItem());
        wait1.add(new WordAllItem());
        AppManageAdapter adapter1 = new AppManageAdapter(R.layout.item_oa_app_manage, wait1, 2);
        mRVupdated.setAdapter(adapter1);
    }
}

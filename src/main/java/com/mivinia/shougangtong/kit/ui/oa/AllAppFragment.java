/*
 * Shows a single-column list of app-management rows. onCreateView inflates fragment_all_app, and
 * onViewCreated then finds the RecyclerView, gives it a MyGridLayoutManager and fills an
 * AppManageAdapter with 40 default-constructed WordAllItem objects, passing 0 as the adapter's
 * third argument. newInstance attaches an empty argument bundle, and onCreate reads it without
 * using the result.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;

import java.util.ArrayList;
import java.util.List;

public class AllAppFragment extends Fragment {

    public static AllAppFragment newInstance() {
        AllAppFragment fragment = new AllAppFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvAppAllManage = view.findViewById(R.id.rv_oa_app_all_manage);
        // A span count of 1 puts exactly one item in each row, so the grid behaves like a vertical
        // list.
        MyGridLayoutManager glAppMineWork = new MyGridLayoutManager(getContext(), 1);
        glAppMineWork.setScrollEnabled(true);
        rvAppAllManage.setLayoutManager(glAppMineWork);
        // With nested scrolling off, the list does not pass its scroll events to a scrolling
        // parent.
        rvAppAllManage.setNestedScrollingEnabled(false);
        rvAppAllManage.setVerticalScrollBarEnabled(false);
        List<WordAllItem> allList = new ArrayList<>();
        // Items are created with their default values, so no real app data reaches the adapter
        // from here.
        for (int i = 0; i < 40; i++) {
            WordAllItem workItem = new WordAllItem();
            allList.add(workItem);
        }
        AppManageAdapter workAppManageAdapter = new AppManageAdapter(R.layout.item_oa_app_manage, allList, 0);
        rvAppAllManage.setAdapter(workAppManageAdapter);
    }
}

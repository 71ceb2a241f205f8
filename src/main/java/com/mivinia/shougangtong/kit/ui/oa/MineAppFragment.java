/*
 * Fills fragment_mine_app with two vertical lists: a work list of 8 default WordAllItem objects
 * and a share list of 14. Each list gets its own LinearLayoutManager and its own AppManageAdapter
 * built on item_oa_app_manage, with 1 as the third argument, unlike the 0 AllAppFragment passes.
 * newInstance attaches an empty argument bundle, and onCreate reads it without using the result.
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

public class MineAppFragment extends Fragment {

    public static MineAppFragment newInstance() {
        MineAppFragment fragment = new MineAppFragment();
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
        return inflater.inflate(R.layout.fragment_mine_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvAppMineWork = view.findViewById(R.id.rv_oa_app_mine_work);
        // Each RecyclerView needs its own layout manager instance, because a manager cannot be
        // attached to two lists.
        rvAppMineWork.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<WordAllItem> fourList = new ArrayList<>();
        // These items carry only default values, so the rows show no real app data from this
        // fragment.
        for (int i = 0; i < 8; i++) {
            WordAllItem workItem = new WordAllItem();
            fourList.add(workItem);
        }
        AppManageAdapter workAppManageAdapter = new AppManageAdapter(R.layout.item_oa_app_manage, fourList, 1);
        rvAppMineWork.setAdapter(workAppManageAdapter);

        RecyclerView rvAppMineShare = view.findViewById(R.id.rv_oa_app_mine_share);
        rvAppMineShare.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<WordAllItem> fiveList = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            WordAllItem workItem = new WordAllItem();
            fiveList.add(workItem);
        }
        // A separate adapter keeps the share list's data independent of the work list's.
        AppManageAdapter shareAppManageAdapter = new AppManageAdapter(R.layout.item_oa_app_manage, fiveList, 1);
        rvAppMineShare.setAdapter(shareAppManageAdapter);
    }
}

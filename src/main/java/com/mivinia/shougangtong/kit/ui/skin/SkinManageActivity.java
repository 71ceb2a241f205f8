/*
 * Shows the available skins grouped by category, with one grid per group, and lets the user apply
 * one. Startup first fetches the user's current skin into currentSkin and only then fetches and
 * groups the list, because setupSkinGrid marks items as in use by comparing them with currentSkin.
 * Tapping an item opens SkinInfoDialog wired to a DialogActionListener, and the apply callbacks
 * call back into resetUsingState, loadCurrentSkin and createLocalSkin here. Each SkinUseEvent
 * restyles the title bar from the loaded skin resources and rebuilds the whole list.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SizeUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SkinManageActivity extends BaseActivity {
    private LinearLayout skinContainer;
    /**
     * One adapter per rendered group, appended by setupSkinGrid so resetUsingState can redraw
     * every grid.
     */
    private List<com.chad.library.adapter.base.BaseQuickAdapter<SkinInfo, com.chad.library.adapter.base.BaseViewHolder>> skinAdapters;
    /**
     * Maps a category name to its skins in order of first appearance in the response; the
     * LinkedHashMap keeps the sections in that order.
     */
    private LinkedHashMap<String, ArrayList<SkinInfo>> skinGroups;
    /**
     * The user's active skin as last fetched from the server, or the built-in local skin when the
     * server returns nothing.
     */
    SkinInfo currentSkin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_manage);
        // Registered for SkinUseEvent delivery and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        skinAdapters = new ArrayList<>();
        skinGroups = new LinkedHashMap<>();
        skinContainer =  findViewById(R.id.ll_skin_all);
        findViewById(R.id.ll_emotion_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SkinManageActivity.this, SkinSearchActivity.class));
            }
        });
        // List loading waits for the current skin so the grid can mark it as in use.
        loadCurrentSkin(new MineOkGoStringCallBack(){
            @Override
            public void onSuccess(String msg, String result) {
                loadSkinList();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });

    }

    /**
     * 配置 ActionBar
     *
     * @param actionBar ActionBar 的控制对象
     */
    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getResources().getString(R.string.rce_me_skin));
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(Event.SkinUseEvent event) {

        // Skin resources have just changed, so the status bar and title bar colours and the back
        // icon are re-read through SkinCompatResources.
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        //设置共同沉浸式样式
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color))
                .init();
        // 设置背景颜色
        findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        ((ImageButton)findViewById(R.id.imgbtn_nav_back)).setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        ((TextView)findViewById(R.id.tv_nav_title)).setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));

        // Refetches the current skin and rebuilds all sections so the in-use marks follow the
        // newly applied skin.
        loadCurrentSkin(new MineOkGoStringCallBack(){
            @Override
            public void onSuccess(String msg, String result) {
                loadSkinList();
            }
        });
    }

    /**
     * 将所有皮肤列出。
     */
    private void loadSkinList() {
        SkinApi.fetchMaxVersionList(this, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String msg, String result) {
                // An empty response leaves the existing sections untouched.
                if (TextUtils.isEmpty(result)) return;
                skinGroups.clear();
                List<SkinInfo> data = JSON.parseArray(result, SkinInfo.class);
                for (int i = 0; i < data.size(); i++) {
                    SkinInfo newSkin = data.get(i);
                    // Groups by getSort(): e.g. sorts red, blue, red give a red section with two
                    // skins, then a blue section with one.
                    if (skinGroups.containsKey(newSkin.getSort())) {
                        if (skinGroups.get(newSkin.getSort()) != null) {
                            skinGroups.get(newSkin.getSort()).add(newSkin);
                        } else {
                            ArrayList<SkinInfo> list = new ArrayList<>();
                            list.add(newSkin);
                            skinGroups.put(newSkin.getSort(), list);
                        }
                    } else {
                        ArrayList<SkinInfo> list = new ArrayList<>();
                        list.add(newSkin);
                        skinGroups.put(newSkin.getSort(), list);
                    }
                }
                renderSkinSections(skinGroups);
            }
        });
    }

    private void showApplyDialog(com.chad.library.adapter.base.BaseQuickAdapter adapter, SkinInfo skinInfo) {
        // dialog loading 过程中，用 flag 防止重复 click
        boolean[] downloadingFlags = new boolean[1];
        SkinInfoDialog infoDialog = new SkinInfoDialog(this, skinInfo);
        infoDialog.setListener(new DialogActionListener(this, downloadingFlags, infoDialog, skinInfo, adapter));
        infoDialog.show();
    }

    /**
     * 加载当前显示的皮肤，并设置显示状态
     */
    void loadCurrentSkin(MineOkGoStringCallBack callback) {
        SkinApi.fetchCurrentUserSkins(this, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String msg, String result) {
                // No skin recorded for the user: falls back to the built-in local skin, marked in
                // use.
                if(TextUtils.isEmpty(result))
                {
                    SkinInfo localSkin = createLocalSkin();
                    localSkin.setUsing(true);
                    currentSkin = localSkin;
                    // The caller only receives onSuccess, with an empty message and result.
                    callback.onSuccess("","");
                }else {
                    // The response is parsed as a single SkinInfo object.
                    currentSkin = JSON.parseObject(result, SkinInfo.class);
                    callback.onSuccess("","");
                }

            }
        });
    }

    /**
     * Builds a fresh built-in skin entry on each call; its fixed id is what setupSkinGrid compares
     * against currentSkin.
     */
    SkinInfo createLocalSkin() {
        SkinInfo localSkin = new SkinInfo();
        localSkin.setName("\u793a\u4f8b\u84dd");
        localSkin.setLocalSkin(true);
        localSkin.setSkinId("skin_local_shouganglan");
        return localSkin;
    }

    /**
     * 创建不同分栏下皮肤的 UI 界面
     *
     * @param skinGroups 按颜色分好类的皮肤列表
     */
    private void renderSkinSections(HashMap<String, ArrayList<SkinInfo>> skinGroups) {
        if (skinGroups == null) return;
        if (skinContainer == null) return;
        // Old sections are removed so each render replaces the whole list.
        if (skinContainer.getChildCount() > 0) skinContainer.removeAllViews();
        Iterator<Map.Entry<String, ArrayList<SkinInfo>>> it = skinGroups.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<String, ArrayList<SkinInfo>> entry = it.next();
            View groupLayout = View.inflate(this, R.layout.item_skin_manage, null);
            ((TextView) groupLayout.findViewById(R.id.tv_sort_type)).setText(entry.getKey());
            RecyclerView recyclerView = groupLayout.findViewById(R.id.rv_emotion_base);
            // Only the first section gets the local skin, prepended at position 0. A null group
            // list is replaced first so the add cannot fail, and entry.setValue also updates
            // skinGroups.
            if (skinContainer.getChildCount() == 0) {
                SkinInfo localSkin = createLocalSkin();
                if (entry.getValue() == null) {
                    entry.setValue(new ArrayList<>());
                }
                entry.getValue().add(0, localSkin);
            }
            setupSkinGrid(recyclerView, entry.getValue());
            skinContainer.addView(groupLayout);
        }
        // Reaching here means there were no groups at all, so a single default section holding
        // just the local skin is shown.
        if (skinContainer.getChildCount() > 0) return;
        View groupLayout = View.inflate(this, R.layout.item_skin_manage, null);
        ((TextView) groupLayout.findViewById(R.id.tv_sort_type)).setText("默认皮肤");
        RecyclerView recyclerView = groupLayout.findViewById(R.id.rv_emotion_base);
        List<SkinInfo> data = new ArrayList<>();
        SkinInfo localSkin = createLocalSkin();
        data.add(0, localSkin);
        setupSkinGrid(recyclerView, data);
        skinContainer.addView(groupLayout);
    }

    /**
     * 配置宫格布局的不同参数
     */
    private void setupSkinGrid(RecyclerView recyclerView, List<SkinInfo> data) {
        // Marks each item whose id equals currentSkin's id as in use and clears the rest;
        // getSkinId must be non-null for every item.
        if(data!=null && currentSkin!=null)
        {
            for(int i=0; i<data.size(); i++)
            {
                if(data.get(i).getSkinId().equals(currentSkin.getSkinId()))
                {
                    data.get(i).setUsing(true);
                }else {
                    data.get(i).setUsing(false);
                }
            }
        }
        com.chad.library.adapter.base.BaseQuickAdapter<SkinInfo, com.chad.library.adapter.base.BaseViewHolder> adapter = new SkinListAdapter(this, R.layout.item_skin_manage_all, data);
        // Three columns per row, with the decoration adding 12dp spacing.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, SizeUtils.dp2px(12), false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter clickedAdapter, View v, int position) {
                // Uses the data list captured for this grid, so position indexes the same list the
                // adapter shows.
                showApplyDialog(clickedAdapter, data.get(position));
            }
        });
        skinAdapters.add(adapter);
    }

    /**
     * Clears the in-use mark on every skin held in skinGroups and redraws every grid adapter; the
     * apply callbacks call it before marking the chosen skin.
     */
    void resetUsingState()
    {
        if(skinGroups!=null)
        {
            Iterator<Map.Entry<String, ArrayList<SkinInfo>>> it = skinGroups.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<String, ArrayList<SkinInfo>> entry = it.next();
                if(entry.getValue()!=null)
                {
                    for(int j=0; j<entry.getValue().size(); j++)
                    {
                        entry.getValue().get(j).setUsing(false);
                    }
                }
            }
            for(int i=0; i<skinAdapters.size(); i++)
            {
                skinAdapters.get(i).notifyDataSetChanged();
            }
        }


    }
}

/*
 * Shows the current user's favourite groups in a RecyclerView, with a search option and an
 * optional watermark. onCreate wires the views and adapter, loads the groups through GroupTask,
 * applies the watermark and registers with EventBus. A group deletion event reloads the list, a
 * back-to-conversation-list event closes the screen, and onDestroy unregisters.
 */
package cn.rongcloud.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.searchx.SimpleSearchActivity;
import cn.rongcloud.searchx.modules.FavGroupSearchModule;
import cn.rongcloud.widget.WaterMark;

import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FavGroupInfo;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组
 */
public class MyGroupActivity extends BaseActivity {
    private RecyclerView     recyclerView;
    private MyGroupAdapter recyclerAdapter;
    private RelativeLayout   rlEmptyResult;
    private RelativeLayout containerView;

    /**
     * Also sets the title, so actionBar must already be assigned by onCreateActionBar. A null or
     * empty result hides the list and shows the empty view. Otherwise each FavGroupInfo becomes
     * one GroupItemModel, in the same order, and replaces the adapter's list.
     */
    private void initRecyclerData() {
        actionBar.setTitle(R.string.rce_contact_my_groups);
        GroupTask.getInstance()
                .getFavGroups(
                        new SimpleResultCallback<List<FavGroupInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<FavGroupInfo> groupInfos) {
                                ArrayList<ItemModel> itemModelList = new ArrayList<>();
                                if (groupInfos != null && groupInfos.size() > 0) {
                                    for (FavGroupInfo info : groupInfos) {
                                        itemModelList.add(new ItemModel.GroupItemModel(info));
                                    }
                                    recyclerAdapter.setItemModelList(itemModelList);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    rlEmptyResult.setVisibility(View.VISIBLE);
                                }
                            }
                        });
    }

    private void setListWaterMark() {
        boolean isMoment =
                FeatureConfigManager.getInstance()
                        .getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        // The watermark is drawn as the container background only when the feature flag is on;
        // when it is off, the existing background is left as it is.
        if (isMoment) {
            WaterMark waterMark = new WaterMark.Builder(this).build();
            containerView.setBackground(waterMark.getBitmapDrawable());
        }
    }

    @Override
    public void onBackClick() {
        this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contact_activity_my_group);
        findViewById(R.id.ll_content).setBackgroundColor(getResources().getColor(R.color.white));
        containerView = findViewById(R.id.layout_my_group);
        rlEmptyResult = findViewById(R.id.empty_result);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerAdapter = new MyGroupAdapter(this);
        recyclerView.setAdapter(recyclerAdapter);
        // The adapter is attached before loading so the async callback has recyclerAdapter to
        // fill.
        initRecyclerData();
        setListWaterMark();
        // Paired with unregister in onDestroy; the onEventMainThread methods below receive events
        // only while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        actionBar.setOptionDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_search_base));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        this.finish();
    }

    @Override
    public void onOptionClick() {
        // Opens the shared search screen with the favourite-group search module.
        SimpleSearchActivity.startSearchActivity(this, FavGroupSearchModule.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so a watermark setting turned on while away shows on return.
        setListWaterMark();
    }

    public void onEventMainThread(Event.GroupInfoDeleteEvent event) {
        initRecyclerData();
    }
}

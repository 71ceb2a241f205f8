/*
 * Shows the user's favourite contacts grouped by the first letter of each name's pinyin, with a
 * side letter index. onCreate builds the adapter over starContactList and starts setData. setData
 * fetches the favourites, fills in each alias and pinyin, sorts them with letter-initial names
 * first, and rebuilds starContactList with a header row before each new letter group. Touching the
 * side bar scrolls to the first row whose pinyin starts with that letter. Returning from the user
 * detail screen with request code 99 reloads the list. The activity registers with EventBus in
 * onCreate, unregisters in onDestroy, and finishes on a BackToConversationListEvent.
 */
package cn.rongcloud.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.widget.WaterMark;
import cn.rongcloud.widget.dlsidebar.DLSideBar;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.RecentInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.tools.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyStarContactActivity extends BaseActivity {

    /**
     * Header rows (type 1) and contact rows (type 2) interleaved in display order; the adapter
     * holds this same object.
     */
    private List<MultiItemEntity> starContactList;
    private DLSideBar sbIndex;
    private RecyclerView recyclerView;
    private MyNewStarContactAdapter recyclerAdapter;
    private RelativeLayout containerView; // 水印右层container view
    private RelativeLayout rlEmptyResult;


    /**
     * Scans from the top for the first row whose pinyin starts with the touched letter, ignoring
     * case. Each group's header comes before its contacts, so touching "B" lands on the "B"
     * header, and "#" matches the "#" header.
     */
    private DLSideBar.OnTouchingLetterChangedListener mSBTouchListener = new DLSideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String str) {
            if (starContactList.size() > 0) {
                for (int index = 0; index < starContactList.size(); index++) {
                    if (((RecentInfo) starContactList.get(index)).getPinyinName().substring(0, 1).compareToIgnoreCase(str) == 0) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        linearLayoutManager.scrollToPositionWithOffset(index, 0);
                        break;
                    }
                }
            }
        }
    };

    private void initRecyclerData() {
        this.actionBar.setTitle(R.string.rce_contact_star_contacts);
        setData();
    }

    /**
     * When the feature is on, a watermark bitmap becomes the background of the list's container.
     */
    private void setListWaterMark() {
        boolean shwoWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        if (shwoWaterMark) {
            WaterMark waterMark = new WaterMark.Builder(this).build();
            containerView.setBackground(waterMark.getBitmapDrawable());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded for request 99 whatever the result code, so changes made on the
        // detail screen show up.
        if (requestCode == 99) {
            setData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClick() {
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contact_activity_my_star_contact);

        // Passed to the adapter, where it switches a row click between opening details and
        // returning a selection.
        boolean isSelectStaff = getIntent().getBooleanExtra("isSelectStaff", false);
        starContactList = new ArrayList<>();

        containerView = (RelativeLayout) findViewById(R.id.layout_my_group);
        rlEmptyResult = (RelativeLayout) findViewById(R.id.empty_result);

        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        starContactList = new ArrayList<>();
        // The adapter keeps this list object, and setData later clears and refills it in place.
        recyclerAdapter = new MyNewStarContactAdapter(starContactList, this, isSelectStaff);
        this.recyclerView.setAdapter(recyclerAdapter);

        this.initRecyclerData();
        setListWaterMark();
        // Paired with the unregister in onDestroy; onEventMainThread receives the event on the
        // main thread.
        EventBus.getDefault().register(this);

        sbIndex = (DLSideBar) findViewById(R.id.sb_index);
        sbIndex.setOnTouchingLetterChangedListener(mSBTouchListener);

    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        this.actionBar = actionBar;
        this.actionBar.setOptionVisible(View.GONE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        this.finish();
    }


    public void setData() {
        // The fetch is asynchronous and its result is handled on the UI thread.
        StaffManager.getInstance().fetchFavoriteUserList(new SimpleResultCallback<List<RecentInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<RecentInfo> infos) {
                // A null or empty result shows the empty view and leaves the current list as it
                // is.
                if (infos == null) {
                    setNoData();
                    return;
                }
                if (infos.size() <= 0) {
                    setNoData();
                    return;
                }

                for (int i = 0; i < infos.size(); i++) {
                    // The alias comes from the staff record when one has a non-empty alias,
                    // otherwise from the user name. The pinyin is the first combination for the
                    // alias, or the CharacterParser reading when no combination is returned.
                    StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(infos.get(i).getUserId());
                    if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
                        infos.get(i).setAlias(staffInfo.getAlias());
                    } else {
                        infos.get(i).setAlias(infos.get(i).getUserName());
                    }
                    List<String> pinyins = PinyinUtils.toPinyinCombinations(infos.get(i).getAlias());
                    if (pinyins != null && pinyins.size() > 0) {
                        infos.get(i).setPinyinName(pinyins.get(0));
                    } else {
                        infos.get(i).setPinyinName(CharacterParser.getInstance().getSelling(infos.get(i).getAlias()));
                    }
                }
                // Names starting with an ASCII letter sort before all others. Within each group,
                // String.compareToIgnoreCase applies, so "bob" sorts before "Zed".
                Collections.sort(infos, new Comparator<RecentInfo>() {
                    @Override
                    public int compare(RecentInfo o1, RecentInfo o2) {
                        // A pinyin counts as letter-initial when its first character is an ASCII
                        // letter.
                        if (o1.getPinyinName().matches("^[A-Za-z].*") && !o2.getPinyinName().matches("^[A-Za-z].*")) {
                            return -1;
                        } else if (!o1.getPinyinName().matches("^[A-Za-z].*") && o2.getPinyinName().matches("^[A-Za-z].*")) {
                            return 1;
                        } else {
                            return o1.getPinyinName().compareToIgnoreCase(o2.getPinyinName());
                        }
                    }
                });
                // Cleared in place so the adapter keeps referring to the same list.
                starContactList.clear();

                // Declared outside the try block so the catch knows the index where grouping
                // stopped.
                int i = 0;
                try {
                    // An empty value means no header has been written yet, so the first entry
                    // opens the first group.
                    String currentChar = "";
                    for (i = 0; i < infos.size(); i++) {
                        // The group to switch to when a new header is written; it stays "#" unless
                        // the new group is a letter. Example with sorted pinyins "an", "Bo", "bu",
                        // "9x": header A then an, header B then Bo, then bu (b equals B ignoring
                        // case), then header # followed by 9x.
                        String nextChar = "#";
                        if (TextUtils.isEmpty(currentChar)) {
                            currentChar = infos.get(i).getPinyinName().substring(0, 1);
                            RecentInfo firstRecent = new RecentInfo();
                            firstRecent.setItemType(1);
                            if (!currentChar.matches("^[A-Za-z].*")) {
                                firstRecent.setPinyinName("#");
                                currentChar = "#";
                            } else {
                                firstRecent.setPinyinName(currentChar.toUpperCase());
                            }
                            starContactList.add(firstRecent);
                        }
                        // Any non-letter initial is folded into "#", so all such names share one
                        // group.
                        String currentChar2 = infos.get(i).getPinyinName().substring(0, 1);
                        if (!TextUtils.isEmpty(currentChar2) && !currentChar2.matches("^[A-Za-z].*")) {
                            currentChar2 = "#";
                        }
                        // 首字母与当前分组不同时，插入新的分组标题
                        if (currentChar.compareToIgnoreCase(currentChar2) != 0) {
                            RecentInfo recent = new RecentInfo();
                            recent.setItemType(1);
                            if (!currentChar2.matches("^[A-Za-z].*")) {
                                recent.setPinyinName("#");
                            } else {
                                recent.setPinyinName(currentChar2.toUpperCase());
                                nextChar = currentChar2;
                            }
                            starContactList.add(recent);
                            infos.get(i).setItemType(2);
                            starContactList.add(infos.get(i));
                            currentChar = nextChar;
                        } else {
                            infos.get(i).setItemType(2);
                            starContactList.add(infos.get(i));
                        }
                    }
                } catch (Exception e) {
                    // On any failure while grouping, the entries not yet grouped are appended
                    // after the rows already built.
                    for (int j = i; j < infos.size(); j++) {
                        // The remaining entries are added as contact rows with no further headers.
                        infos.get(j).setItemType(2);
                        starContactList.add(infos.get(j));
                    }
                    e.printStackTrace();
                }
                // The adapter is handed the rebuilt list, and the whole view is redrawn.
                recyclerAdapter.setNewData(starContactList);
                recyclerAdapter.notifyDataSetChanged();


            }
        });
    }


    /**
     * Hides the list and shows the empty-result layout.
     */
    void setNoData() {
        recyclerView.setVisibility(View.GONE);
        rlEmptyResult.setVisibility(View.VISIBLE);
    }

}

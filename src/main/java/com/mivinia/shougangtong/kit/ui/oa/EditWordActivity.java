/*
 * Screen for editing the user's common-app list. A draggable MyGridViewHeadFoot shows the chosen
 * items through AppGridAdapter. The other fetched groups are added in its footer, each as a
 * four-column RecyclerView whose AppListAdapter clicks add or remove items. allItems and
 * selectedItems follow the grid adapter's order and are changed together on clicks and drags. The
 * right action-bar text toggles edit mode on all adapters, and leaving edit mode through that
 * button uploads the order.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;
import com.mivinia.shougangtong.lib.model.internal.WordAllList;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;

import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditWordActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener,
        MyGridViewHeadFoot.OnScrollLockListener, MyGridViewHeadFoot.OnPositionChangeListener {

    private AppGridAdapter wordAdapter;
    private View headView;
    private View footView;
    private LinearLayout topLayout;
    private View topContainer;
    private String title;
    BaseActivity.ActionBarController actionBarController;

    /**
     * Kept in the same order as allItems and wordAdapter; onChange reorders this list first and
     * then copies it into allItems.
     */
    private List<WordAllItem> selectedItems = new ArrayList<>();
    List<HashMap<String, WordAllItem>> selectedMaps = new ArrayList<>();
    List<AppListAdapter> groupAdapters = new ArrayList<>();

    /**
     * Must run before loadWordGroups, whose callback uses wordAdapter and topLayout. topLayout
     * sits inside the footer, so fetched groups appear below the draggable items.
     */
    private void setData() {
        MyGridViewHeadFoot dragGrid = (MyGridViewHeadFoot) findViewById(R.id.dragGridView);
        topContainer = findViewById(R.id.ll_top_yysc);
        topContainer.setOnClickListener(this);
        wordAdapter = new AppGridAdapter(EditWordActivity.this);
        wordAdapter.setOnItemClickListener(this);
        footView = LayoutInflater.from(this).inflate(R.layout.activity_editord_foot, null, false);
        headView = LayoutInflater.from(this).inflate(R.layout.activity_editord_head, null, false);
        TextView groupNameView = headView.findViewById(R.id.title);
        topLayout = footView.findViewById(R.id.line1);
        dragGrid.addHeadView(headView);
        dragGrid.addFootView(footView);
        dragGrid.setExternalTouchEvent(this);
        dragGrid.setAdapter(wordAdapter);
        dragGrid.setOnChangeListener(this);
    }


    /**
     * Each group gets its own inflated section with the edit control hidden, and its grid uses
     * this activity as click listener.
     */
    public void addTop(WordAllList groupItem) {
        View groupView = LayoutInflater.from(this).inflate(R.layout.rce_fragment_oa_new_view, null, false);
        TextView nameView = groupView.findViewById(R.id.title);
        groupView.findViewById(R.id.edit).setVisibility(View.GONE);
        nameView.setText(groupItem.getGroupName());
        addGroupGrid(groupView.findViewById(R.id.recyclerView1), groupItem.getWordAllItems());
        topLayout.setLongClickable(false);
        topLayout.addView(groupView);
    }

    /**
     * Only a lock (false) is acted on. Passing canSave false switches into edit mode when not
     * already in it, and never saves.
     */
    @Override
    public void isScrollingEnabled(boolean isEnable) {
        if (actionBarController != null && !isEnable) {
            setRightTextView(actionBarController.getRightTextView(), false);
        }
    }

    private List<WordAllItem> allItems = new ArrayList<>();

    /**
     * The group named 常用应用 supplies the draggable items, and the group named TOP is skipped. Every
     * other group becomes a footer section, in list order. If no group matches, the grid stays
     * empty.
     */
    void loadWordGroups() {
        StaffManager.getInstance().fetchWorkbenchList(new SimpleResultCallback<List<WordAllList>>() {
            @Override
            public void onSuccessOnUiThread(List<WordAllList> groupList) {
                for (int i = 0; i < groupList.size(); i++) {
                    if ("常用应用".equals(groupList.get(i).getGroupName())) {
                        commonGroup = groupList.get(i);
                    } else if (!"TOP".equals(groupList.get(i).getGroupName())) {
                        addTop(groupList.get(i));
                    }
                }
                if (commonGroup != null) {
                    // allItems is replaced by the group's own list, while selectedItems receives
                    // its elements added one by one.
                    allItems = commonGroup.getWordAllItems();
                    wordAdapter.addCollection(allItems);
                    selectedItems.addAll(allItems);
                    wordAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends one map per grid item with a 1-based orderNum, so three items get orders 1, 2 and 3 in
     * grid order. serializeNulls keeps a null subAppId as a JSON null instead of dropping the key.
     * On success it shows a toast and posts Event.OnWordSuccess on the EventBus.
     */
    void saveWordOrder() {
        List<Map<String, String>> result = new ArrayList<>();
        for (int i = 0; i < wordAdapter.getItems().size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", RongIMClient.getInstance().getCurrentUserId());
            map.put("appId", "YOUR_APP_ID");
            map.put("orderNum", String.valueOf(i + 1));
            map.put("subAppId", wordAdapter.getItems().get(i).getSubappId());
            result.add(map);
        }
        /**
         *  使用生成json格式
         */
        Gson gson = new GsonBuilder().serializeNulls().create();
        StaffManager.getInstance().addCommonApp(gson.toJson(result), new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String s) {
                ToastUtils2.show("保存成功");
                EventBus.getDefault().post(new Event.OnWordSuccess());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editord);
        setData();
        loadWordGroups();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Moves one item. For A,B,C with from 0 and to 2, selectedItems becomes B,C and then B,C,A;
     * allItems still has the old order at that point, so allItems.get(from) yields A. allItems and
     * the adapter are then rebuilt from selectedItems. A negative index or an out-of-range from is
     * ignored, and to must not exceed the list size after removal.
     */
    @Override
    public void onChange(int from, int to) {
        if (from < 0 || to < 0) return;
        if (from >= selectedItems.size()) return;
        selectedItems.remove(from);
        selectedItems.add(to, allItems.get(from));
        allItems.clear();
        allItems.addAll(selectedItems);
        wordAdapter.removeAll();
        wordAdapter.addCollection(allItems);
        wordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBarController) {
        super.onCreateActionBar(actionBarController);
        this.actionBarController = actionBarController;
        actionBarController.setOptionVisible(View.GONE);
        actionBarController.setTitle("常用应用");
        actionBarController.setRightVisible(View.VISIBLE);
        actionBarController.setRightText("管理");
    }

    /**
     * type 2 removes the item at position from the grid data, and type 1 appends item; other types
     * change nothing. The group adapters are refreshed after every click.
     */
    @Override
    public void onItemClick(int type, WordAllItem item, int position) {
        if (type == 2) {
            allItems.remove(position);
            selectedItems.remove(position);
        wordAdapter.remove(position);
        wordAdapter.notifyDataSetChanged();
        } else if (type == 1) {
            allItems.add(item);
            selectedItems.add(item);
            wordAdapter.add(item);
            wordAdapter.notifyDataSetChanged();
        }
        if (wordAdapter != null) {
            for (AppListAdapter adapter : groupAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRightTextViewClick(View rightView) {
        setRightTextView((TextView) rightView, true);
    }

    /**
     * canSave is true for a tap on the right text and false for the scroll-lock callback. A
     * callback during edit mode returns early, so dragging does not end edit mode. The label text
     * serves as the mode flag: 管理 enters edit mode, and any other text leaves it.
     */
    public void setRightTextView(TextView rightView, boolean canSave) {
        if (wordAdapter.isEditMode() && !canSave) return;
        if (rightView.getText().equals("管理")) {
            rightView.setText("保存");
            for (AppListAdapter adapter : groupAdapters) {
                adapter.setEditMode(true);
            }
            topContainer.setVisibility(View.INVISIBLE);
            wordAdapter.setEditMode(true);
        } else {
            topContainer.setVisibility(View.VISIBLE);
            rightView.setText("管理");
            for (AppListAdapter adapter : groupAdapters) {
                adapter.setEditMode(false);
            }
            // Only a tap on the button uploads the order.
            if (canSave) {
                // 保存修改
                saveWordOrder();
            }
            wordAdapter.setEditMode(false);
        }
    }

    private WordAllList commonGroup;
    private WordAllList topGroup;

    /**
     * Each group grid has four columns with vertical and nested scrolling off, so it lays out all
     * its rows inside the outer page. The adapter is kept in groupAdapters for edit-mode and
     * refresh calls, and it is given the grid adapter's current item list.
     */
    void addGroupGrid(RecyclerView recyclerView, List<WordAllItem> groupItem) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        AppListAdapter adapter = new AppListAdapter(this, groupItem);
        groupAdapters.add(adapter);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        adapter.setExistingItems(wordAdapter.getItems());
    }
}

/*
 * Shows two lists of sticker packages: the user's in-use packages in a horizontal row and all
 * available packages in a vertical list. Both lists are filled from server responses that fastjson
 * parses into lists, and those same list objects are the ones handed to the adapters. Adding,
 * removing and updating a package each go through StickerPackageApiTask, and the local lists
 * change only in the success callbacks; on failure the error text is shown as a toast. Removing a
 * package also deletes its database rows and stored files and posts an EventBus event. The
 * activity itself listens for EmotionAddedEvent and EmotionUpdateEvent and reloads in response,
 * registering in onCreate and unregistering in onDestroy.
 */
package io.rong.imkit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongBaseActivity;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.db.StickerDbHelper;
import io.rong.imkit.emoticon.db.StickerPackageTable;
import io.rong.imkit.emoticon.task.StickerPackageApiTask;
import io.rong.imkit.emoticon.task.StickerPackageStorageTask;
import io.rong.imkit.model.EmotionInfo;
import io.rong.imkit.model.EmotionStatus;
import io.rong.imkit.model.Event;
import io.rong.imkit.picture.tools.ScreenUtils;
import io.rong.imkit.picture.tools.ToastUtils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.widget.adapter.EmotionAllAdapter;
import io.rong.imkit.widget.adapter.EmotionUsingAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmotionManageActivity extends RongBaseActivity {

    RecyclerView rv_emotion_using;

    RecyclerView rv_emotion_all;

    private EmotionUsingAdapter emotionUsingAdapter;

    private EmotionAllAdapter emotionAllAdapter;

    /**
     * Backing list for emotionAllAdapter. It is created once in onCreate and afterwards only
     * cleared and refilled in place, so the adapter keeps working on the same object.
     */
    private List<EmotionInfo> emotionAllList;

    /**
     * Backing list for emotionUsingAdapter. Its entries are matched to emotionAllList by emoji id,
     * not by position.
     */
    private List<EmotionStatus> emotionUsingList;

    /**
     * Holds this activity so the anonymous listeners and request callbacks can pass it to the API
     * task and to the toasts.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_manage);
        TextView tv_title = findViewById(R.id.rc_action_bar_title);
        tv_title.setText(R.string.rc_ac_emotion_manage);
        // Must be set before getUsingEmotion and getAllEmotion run, because both pass it to the
        // API task.
        context = this;
        findViewById(R.id.ll_emotion_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmotionManageActivity.this, EmotionSearchActivity.class);
                startActivity(intent);
            }
        });

        rv_emotion_using = findViewById(R.id.rv_emotion_using);
        LinearLayoutManager inner_using_layoutManager = new LinearLayoutManager(this);
        inner_using_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_emotion_using.setLayoutManager(inner_using_layoutManager);
        // The divider is drawn in a transparent colour, so it only acts as a gap between the
        // horizontal items.
        rv_emotion_using.addItemDecoration(new VerticalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.rc_picture_color_transparent))
                .size(125)
                .build());
        emotionUsingList = new ArrayList<>();
        emotionUsingAdapter = new EmotionUsingAdapter(this, R.layout.item_emotion_manage_using, emotionUsingList);
        rv_emotion_using.setAdapter(emotionUsingAdapter);
        TextView empty_using_view = new TextView(this);
        empty_using_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        empty_using_view.setText("暂无常用表情");
        empty_using_view.setTextColor(Color.parseColor("#666666"));
        empty_using_view.setGravity(Gravity.CENTER);
        // The adapter shows this text in place of rows whenever emotionUsingList is empty, for
        // example before the first response arrives.
        emotionUsingAdapter.setEmptyView(empty_using_view);

        rv_emotion_all = findViewById(R.id.rv_emotion_recommend);
        rv_emotion_all.setLayoutManager(new LinearLayoutManager(this));
        rv_emotion_all.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.rc_divider_line_d3d3d3))
                .size(ScreenUtils.dip2px(this,0.5f))
                .build());
        emotionAllList = new ArrayList<>();
        emotionAllAdapter = new EmotionAllAdapter(this, R.layout.item_emotion_manage_all, emotionAllList);
        rv_emotion_all.setAdapter(emotionAllAdapter);
        TextView empty_all_view = new TextView(this);
        empty_all_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        empty_all_view.setText("暂无表情");
        empty_all_view.setTextColor(Color.parseColor("#666666"));
        empty_all_view.setGravity(Gravity.CENTER);
        emotionAllAdapter.setEmptyView(empty_all_view);
        // Because the adapter displays emotionAllList directly, the click position indexes that
        // list. The package id (getId, not getEmojiId) is passed as the "emotionId" extra.
        emotionAllAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(EmotionManageActivity.this, EmotionInfoActivity.class);
                intent.putExtra("emotionId", emotionAllList.get(position).getId());
                startActivity(intent);
            }
        });

        // Starts the initial load of both lists. Each response fills only its own list, so the two
        // requests do not depend on each other.
        getUsingEmotion();
        getAllEmotion();

        emotionUsingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a click on the delete icon inside a row is handled; clicks on other child
                // views are ignored.
                if (view.getId() == R.id.iv_delete_emotion) {
                    deleteUsingEmotion(position);
                }
            }
        });

        emotionAllAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_emotion_manage_add) {
                    addEmotion(position);
                } else if (view.getId() == R.id.tv_emotion_manage_update) {
                    // On success this posts EmotionUpdateEvent, which this activity also receives
                    // through onEventMainThread, so the full list is reloaded from the server.
                    StickerPackageApiTask.updateEmotion(context, emotionAllList.get(position), new MineOkGoStringCallBack() {
                        @Override
                        public void onSuccess(String code, String data) {
                            ToastUtils.s(context,"表情包已更新！");
                            EventBus.getDefault().post(new Event.EmotionUpdateEvent(emotionAllList.get(position)));
                        }

                        @Override
                        public void onError(String error) {
                            super.onError(error);
                            ToastUtils.s(context,error);
                        }
                    });
                }
            }
        });

        // The check means onCreate never calls register a second time for an instance that is
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs only after the server confirms the removal. The loop finds the first package in the
     * full list with the same emoji id, unmarks it, deletes its database rows and stored files,
     * and posts EmotionDeletedEvent. The in-use entry is then looked up again by emoji id and
     * removed wherever it now sits. If no package matches, only the in-use row goes away.
     */
    private void deleteUsingEmotion(final int position) {
        // The entry is captured when the click happens, so the callback matches by this object's
        // emoji id rather than by the clicked position.
        final EmotionStatus emotionStatus = emotionUsingList.get(position);
        StickerPackageApiTask.deleteUsingEmotion(context, emotionStatus, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                for (int i = 0; i < emotionAllList.size(); i++) {
                    EmotionInfo emotionInfo = emotionAllList.get(i);
                    if (emotionInfo.getEmojiId().equals(emotionStatus.getEmojiId())) {
                        emotionInfo.setUserAdd(false);
                        emotionAllAdapter.notifyItemChanged(i);
                        deleteEmotionInfoToDB(emotionAllList.get(i));
                        StickerPackageStorageTask.deleteEmotionPackage(context, emotionAllList.get(i));
                        EventBus.getDefault().post(new Event.EmotionDeletedEvent(emotionInfo));
                        break;
                    }
                }
                for (int j = 0; j < emotionUsingList.size(); j++) {
                    if (emotionStatus.getEmojiId().equals(emotionUsingList.get(j).getEmojiId())) {
                        emotionUsingList.remove(j);
                        // Notifies at index j, the index actually removed, so the row animation
                        // matches the list even if entries moved after the click.
                        emotionUsingAdapter.notifyItemRemoved(j);
                        break;
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtils.s(EmotionManageActivity.this, error);
            }
        });
    }

    /**
     * Rows are deleted by the current user's id together with the package's getId value. This
     * differs from the emoji id used for matching in deleteUsingEmotion.
     */
    private void deleteEmotionInfoToDB(EmotionInfo emotionInfo) {
        StickerPackageTable.deleteByPackageId(StickerDbHelper.getInstance().getWritableDatabase(), RongIM.getInstance().getCurrentUserId(), emotionInfo.getId());
    }

    /**
     * On success the package is marked as added locally, and the in-use list is fetched again
     * rather than having the entry inserted by hand.
     */
    private void addEmotion(final int position) {
        final EmotionInfo emotionInfo = emotionAllList.get(position);
        StickerPackageApiTask.addEmotion(context, emotionInfo, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                emotionInfo.setUserAdd(true);
                emotionAllAdapter.notifyItemChanged(position);
                getUsingEmotion();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtils.s(EmotionManageActivity.this, error);
            }
        });
    }

    /**
     * A null or empty response leaves the current list and its rows unchanged. A non-empty
     * response replaces the list entirely; for example, a body of "[]" clears it to zero items,
     * and the empty view then appears.
     */
    private void getUsingEmotion() {
        StickerPackageApiTask.getUsingEmotion(context, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    emotionUsingList.clear();
                    List<EmotionStatus> list = JSON.parseArray(data, EmotionStatus.class);
                    emotionUsingList.addAll(list);
                    emotionUsingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtils.s(EmotionManageActivity.this, error);
            }
        });
    }

    /**
     * Same replace-on-non-empty rule as getUsingEmotion, applied to emotionAllList and its
     * adapter.
     */
    private void getAllEmotion() {
        StickerPackageApiTask.getAllEmotion(context, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    emotionAllList.clear();
                    List<EmotionInfo> list = JSON.parseArray(data, EmotionInfo.class);
                    emotionAllList.addAll(list);
                    emotionAllAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtils.s(EmotionManageActivity.this, error);
            }
        });
    }

    /**
     * Adding a package elsewhere changes both which packages are in use and each package's added
     * flag, so both lists are reloaded.
     */
    public void onEventMainThread(Event.EmotionAddedEvent emotionAddedEvent) {
        getUsingEmotion();
        getAllEmotion();
    }

    /**
     * An update reloads only the full list; the in-use list is left as it is.
     */
    public void onEventMainThread(Event.EmotionUpdateEvent emotionUpdateEvent) {
        getAllEmotion();
    }

}

package com.mivinia.shougangtong.kit.ui.messagecenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.MessageCenterBean;
import io.rong.imkit.picture.tools.ScreenUtils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;
import io.rong.imkit.widget.StyledTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import cn.rongcloud.util.Utils;

/**
 * Lists message-center entries grouped by app, filtered by the search box keyword. It reloads
 * whenever an unread-count update event arrives.
 */
public class MessageCenterListActivity extends BaseActivity {
    private MessageCenterAdapter adapter;
    /**
     * This same list instance backs the adapter. It is only ever cleared and refilled in place, so
     * reassigning it would leave the adapter showing the old list.
     */
    private List<MessageCenterBean> messages;
    private RecyclerView messageList;
    private EditText searchEditText;
    private ImageView clearButton;
    private StyledTextView emptyView;

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getResources().getString(R.string.message_center));
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onRightTextViewClick(View view) {
        super.onRightTextViewClick(view);
        // The action bar's right text is used as the mark-all-read action.
        markAllRead();
    }

    /**
     * On success the list is reloaded so the unread badges match the server. On failure only a
     * toast is shown and the list stays as it was.
     */
    private void markAllRead() {

        MessageCenterApi.markAllRead(this, new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                        .setBgColor(getResources().getColor(R.color.toast_bg))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setTextSize(14).setDurationIsLong(true).show(error);
            }

            @Override
            public void onSuccess(String result, String object) {
                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                        .setBgColor(getResources().getColor(R.color.toast_bg))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setTextSize(14).setDurationIsLong(true).show("已将所有消息标为已读");

                getMessageList();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_list);
        // Paired with the unregister in onDestroy. Without this line onEventMainThread never
        // fires; without the unregister the destroyed activity would keep receiving events.
        EventBus.getDefault().register(this);
        searchEditText = findViewById(R.id.et_message_center_search);

        clearButton = findViewById(R.id.iv_message_center_clear_btn);

        // Built in code and handed to the adapter, which shows it while the list is empty. The
        // search handler later rewrites its text to name the keyword.
        emptyView = new StyledTextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setText("暂无消息");
        emptyView.setTextColor(Color.parseColor("#666666"));
        emptyView.setGravity(Gravity.CENTER);

        messages = new ArrayList<>();

        adapter = new MessageCenterAdapter(R.layout.item_message_center, messages);
        adapter.setEmptyView(emptyView);

        messageList = findViewById(R.id.rv_message_center);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(io.rong.imkit.R.color.transparent))
                .size(ScreenUtils.dip2px(this, 6))
                .build());
        messageList.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes messages directly because the adapter shares that list.
                MessageCenterBean item = messages.get(position);
                if (item != null) {
                    // Type 1 opens a web page and marks that app read. Any other type opens the
                    // in-app message list for the app.
                    if (item.getOpenType() == 1) {
                        AppUtils.openWebPage(MessageCenterListActivity.this, item.getAppid(), "usertoken", 1, item.getOpenTargetMobile());
                        MessageCenterApi.markAppRead(MessageCenterListActivity.this, item.getAppid(), new MineOkGoStringCallBack() {

                            @Override
                            public void onSuccess(String result, String object) {
                                // This activity is itself subscribed to this event, so posting it
                                // also reloads this list with the new counts.
                                RongContext.getInstance().getEventBus().post(new Event.XXZXUnreadCountUpdate());

                            }
                        });
                    } else {
                        Intent intent = new Intent(MessageCenterListActivity.this, AppMessageListActivity.class);
                        // AppMessageListActivity must read the item back under the same
                        // "appMessage" key.
                        intent.putExtra("appMessage", item);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(MessageCenterListActivity.this, "跳转失败！", Toast.LENGTH_LONG).show();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // 3 is the search IME action
                if (actionId == 3) {
                    Utils.closeKeyBoard(MessageCenterListActivity.this, searchEditText);
                    String key = searchEditText.getText().toString().trim();
                    // getMessageList reads the keyword from the field itself, so it must run after
                    // the field holds the search text.
                    getMessageList();
                    if (!TextUtils.isEmpty(key)) {
                        String text = String.format(getString(R.string.rce_search_no_result_previous_empty), key);
                        // Both sides are lowercased so the match ignores case. For example, text
                        // "no match for abc" with key "abc" gives start 13 and end 16.
                        int start = text.toLowerCase().indexOf(key.toLowerCase());
                        emptyView.setTextAndStyle(text, start, start + key.length());
                    }
                }


                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs.
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field also hides the clear button through the text watcher. The
                // reload then runs with an empty keyword.
                searchEditText.setText("");
                getMessageList();
            }
        });

        getMessageList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event bus calls this on the main thread, so the adapter can be updated directly from
     * here.
     */
    public void onEventMainThread(Event.XXZXUnreadCountUpdate event) {
        getMessageList();
    }

    /**
     * Fetches with the trimmed keyword that is current at call time. A successful non-empty
     * response replaces the whole list.
     */
    public void getMessageList() {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = this;
        requestOption.showLoading = false;
        requestOption.url = "https://api.service.example/api/message/messageCenter/getAppList";
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", RongIM.getInstance().getCurrentUserId());
        params.put("keyword", searchEditText.getText().toString().trim());

        requestOption.params = params;
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
                io.rong.imkit.picture.tools.ToastUtils.s(MessageCenterListActivity.this, error);
            }

            @Override
            public void onSuccess(String result, String object) {
                // An empty body keeps the previous entries on screen instead of clearing them.
                if (!TextUtils.isEmpty(object)) {
                    // The list is cleared and refilled rather than replaced, which keeps the
                    // adapter's reference valid.
                    messages.clear();
                    List<MessageCenterBean> list = JSON.parseArray(object, MessageCenterBean.class);
                    messages.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils2.show("未获取到数据！");
                }
            }
        };
        OkGoUtils.getWithParams(requestOption);
    }

    /**
     * An inner, non-static class, so Glide can bind to the enclosing activity.
     */
    class MessageCenterAdapter extends BaseQuickAdapter<MessageCenterBean, BaseViewHolder> {


        public MessageCenterAdapter(int layoutResId, List<MessageCenterBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageCenterBean item) {

            // The badge appears only for a positive count and is capped above 99. For example, 150
            // shows "99+" while 99 shows "99".
            if (item.getUnreadCount() > 0) {
                helper.setGone(R.id.tv_message_center_item_unread_msg_count, true);
                if (item.getUnreadCount() > 99) {
                    helper.setText(R.id.tv_message_center_item_unread_msg_count, "99+");
                } else {
                    helper.setText(R.id.tv_message_center_item_unread_msg_count, item.getUnreadCount() + "");
                }
            } else {
                helper.setGone(R.id.tv_message_center_item_unread_msg_count, false);
            }

            helper.setText(R.id.tv_message_center_item_title, item.getAppName());
            // With no content the preview line is hidden rather than left as an empty row.
            if (TextUtils.isEmpty(item.getContent())) {
                helper.setGone(R.id.tv_message_center_item_unread_msg, false);
            } else {
                helper.setGone(R.id.tv_message_center_item_unread_msg, true);
                helper.setText(R.id.tv_message_center_item_unread_msg, item.getContent());
            }
            helper.setText(R.id.tv_message_center_item_date, item.getSendTime());

            // Binding Glide to the activity ties the load to its lifecycle. RoundedCorners(100)
            // uses a 100 px radius, which turns a smaller icon into a circle. The default portrait
            // is used both while loading and on failure.
            Glide.with(MessageCenterListActivity.this)
                    .load(item.getIconUrl())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                    .placeholder(cn.rongcloud.contact.R.drawable.rce_default_portrait)
                    .error(cn.rongcloud.contact.R.drawable.rce_default_portrait)
                    .into((ImageView) helper.getView(R.id.iv_message_center_app_icon));
        }
    }
}

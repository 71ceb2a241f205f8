package com.mivinia.shougangtong.kit.ui.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.Marker;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.UiCallback;
import com.mivinia.shougangtong.lib.message2.SessionHolder.ItemListHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.KeyHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.NameHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.PathHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.PinInfoHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.SpareHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.TitleHolder;
import com.mivinia.shougangtong.lib.message.PinCommentMessage;
import com.mivinia.shougangtong.lib.message.PinCommentReadMessage;
import com.mivinia.shougangtong.lib.message.PinConfirmMessage;
import com.mivinia.shougangtong.lib.message.PinDeletedMessage;
import com.mivinia.shougangtong.lib.message.PinMessage;
import com.mivinia.shougangtong.lib.message.PinNewReceiverMessage;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.PinMessageBoxInfo;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import cn.rongcloud.util.Utils;

public class PinMessageFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PinFragment";
    private LinearLayout newCountLayout;
    private TextView unconfirmedCountView;
    private TextView unreadCommentCountView;
    private int unconfirmedCount = 0;
    private int unreadCommentCount = 0;
    private PinMessageAdapter adapter;
    private AutoRefreshListView listView;
    private View headDividerLine;
    private TextView noMessageTextView;
    private int boxType = PinTask.PinBoxType.ALL.getValue();
    private LinearLayout noMessageLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        PinTask.getInstance().addPinMessageListener(messageListener);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    public void onDestroy() {
        PinTask.getInstance().removePinMessageListener(messageListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public final void onEventMainThread(PathHolder holder) {
        String uid = holder.getPath();
        PinTask.getInstance().getPinMessageInfo(uid, new UiCallback<PinMessageInfo>() {
            @Override
            public void onSuccessOnUiThread(PinMessageInfo messageInfo) {
                insertMessage(messageInfo);
            }
        });
    }

    public final void onEventMainThread(ItemListHolder holder) {
        List<String> uidItems = holder.getItems();
        for (String uid : uidItems) {
            PinTask.getInstance().getPinMessageInfo(uid, new UiCallback<PinMessageInfo>() {
                @Override
                public void onSuccessOnUiThread(PinMessageInfo messageInfo) {
                    insertMessage(messageInfo);
                }
            });
        }
    }

    public final void onEventMainThread(PinInfoHolder holder) {
        PinMessageInfo messageInfo = holder.getPinInfo();
        if (boxType == PinTask.PinBoxType.OUTBOX.getValue() && adapter != null) {
            adapter.insertMessage(0, messageInfo);
            updateEmptyState();
        }
        insertMessage(messageInfo);
    }

    public final void onEventMainThread(KeyHolder holder) {
        final String uid = holder.getKey();
        PinTask.getInstance().removePin(uid);
        int pos = adapter.indexOfUid(uid);
        if (pos >= 0) {
            adapter.removeMessage(pos);
            updateEmptyState();
        }
    }

    public final void onEventMainThread(NameHolder holder) {
        refreshAfterChange(boxType);
        removeMessageByUid(holder.getName());
    }

    public final void onEventMainThread(SpareHolder holder) {
        updateEmptyState();
    }

    public final void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        updateEmptyState();
    }

    private View initView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.rce_fragment_pin_message, viewGroup, false);
        listView = (AutoRefreshListView) view.findViewById(R.id.pin_list);
        View headerView = inflater.inflate(R.layout.rce_pin_new_count_title, null);
        unconfirmedCountView = (TextView) headerView.findViewById(R.id.pin_tv_unconfirmed_count);
        unreadCommentCountView = (TextView) headerView.findViewById(R.id.pin_tv_unread_comment_count);
        headDividerLine = headerView.findViewById(R.id.pin_head_divider_line);
        newCountLayout = (LinearLayout) headerView.findViewById(R.id.pin_ll_new_count);
        noMessageLayout = (LinearLayout) view.findViewById(R.id.ll_pin_no_message_view);
        noMessageTextView = (TextView) view.findViewById(R.id.tv_pin_no_message);
        newCountLayout.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        bindListeners();
        setupAdapter();
        return view;
    }

    private void bindListeners() {
        unconfirmedCountView.setOnClickListener(this);
        unreadCommentCountView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos <= 1) {
                    return;
                }
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PinDetailActivity.class);
                Bundle bundle = new Bundle();
                PinMessageInfo info = (PinMessageInfo) adapter.getItem(pos - listView.getHeaderViewsCount());
                bundle.putSerializable("messageInfo", info);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        listView.setMode(AutoRefreshListView.Mode.BOTH);
        listView.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromEnd() {
                loadMoreMessages();
            }

            @Override
            public void onRefreshFromStart() {
                listView.onRefreshComplete(1, 1, false);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter.getMessages() == null) {
                    return false;
                }
                if (i - listView.getHeaderViewsCount() < 0) {
                    return false;
                }
                showMessageOptions(i);
                return true;
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow move events while the list has no content rows
                return event.getAction() == MotionEvent.ACTION_MOVE
                        && listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0;
            }
        });
    }

    private void setupAdapter() {
        adapter = new PinMessageAdapter();
        adapter.setContext(getActivity());
        listView.setAdapter(adapter);
        loadMessageBox(PinTask.PinBoxType.ALL.getValue(), true);
    }

    private void loadMoreMessages() {
        listView.onRefreshStart(AutoRefreshListView.Mode.END);
        final int offset = adapter.getCount();
        PinTask.getInstance().loadPinMessages(boxType, 0L, 0L, 20, offset, true, new UiCallback<PinMessageBoxInfo>() {
            @Override
            public void onSuccessOnUiThread(PinMessageBoxInfo boxInfo) {
                List<PinMessageInfo> messages = boxInfo.getPinMessageInfos();
                if (adapter != null) {
                    adapter.insertMessages(adapter.getCount(), filterNewMessages(adapter, messages));
                    updateEmptyState();
                }
                listView.onRefreshComplete(1, 1, false);
            }
        });
    }

    private void updateEmptyState() {
        if (adapter.getMessages().size() == 0) {
            noMessageLayout.setVisibility(View.VISIBLE);
            noMessageTextView.setText(String.format(getResources().getString(R.string.rce_pin_no_message), getResources().getString(R.string.rce_pin_title)));
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.VISIBLE);
            noMessageLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pin_tv_unconfirmed_count) {
            if (getActivity() == null) {
                return;
            }
            startActivity(new Intent(getActivity(), PinUnconfirmedListActivity.class));

        } else if (v.getId() == R.id.pin_tv_unread_comment_count) {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), PinUnreadCommentListActivity.class);
            intent.putExtra("box", boxType);
            startActivity(intent);
        }
    }

    public void setBoxType(int boxType) {
        this.boxType = boxType;
        loadMessageBox(boxType, true);
    }

    private void fetchUnreadCommentCount(int boxType) {
        PinTask.getInstance().getUnreadCommentCount(boxType, new UiCallback<Integer>() {
            @Override
            public void onSuccessOnUiThread(Integer count) {
                if (unconfirmedCountView == null || unreadCommentCountView == null) {
                    return;
                }
                unreadCommentCount = count;
                updateCountViews(unconfirmedCount, unreadCommentCount);
            }
        });
    }

    private void fetchUnconfirmedCount() {
        PinTask.getInstance().getUnconfirmedCount(new UiCallback<Integer>() {
            @Override
            public void onSuccessOnUiThread(Integer count) {
                if (unconfirmedCountView == null || unreadCommentCountView == null) {
                    return;
                }
                unconfirmedCount = count;
                updateCountViews(unconfirmedCount, unreadCommentCount);
            }
        });
    }

    private List<PinMessageInfo> filterNewMessages(PinMessageAdapter oldAdapter, List<PinMessageInfo> messages) {
        List<PinMessageInfo> result = new ArrayList();
        if (messages != null && messages.size() > 0) {
            for (PinMessageInfo m : messages) {
                if (oldAdapter.indexOfUid(m.getUid()) >= 0) {
                    continue;
                }
                result.add(m);
            }
        }
        return result;
    }

    private void loadMessageBox(final int boxType, boolean needRefresh) {
        PinTask.getInstance().getPinMessages(boxType, 20, new UiCallback<PinMessageBoxInfo>() {
            @Override
            public void onSuccessOnUiThread(PinMessageBoxInfo messageBoxInfo) {
                Activity activity = getActivity();
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                List<PinMessageInfo> messages = messageBoxInfo.getPinMessageInfos();
                if (messages.size() <= 0) {
                    adapter.setMessages(new ArrayList<PinMessageInfo>());
                    updateEmptyState();
                    return;
                }
                if (messageBoxInfo.isFromServer()) {
                    adapter.setMessages(messages);
                    updateEmptyState();
                    PinMessageInfo lastSyncInfo = messages.get(messages.size() - 1);
                    if (lastSyncInfo.getSortTime() > PinTask.getInstance().getSyncedSortTime()) {
                        PinTask.getInstance().clearBox(boxType);
                        PinTask.getInstance().saveBoxMessages(boxType, messages);
                    }
                    PinMessageInfo firstGetInfo = messages.get(0);
                    PinTask.getInstance().setSyncedSortTime(firstGetInfo.getSortTime());

                } else {
                    sortByTime(messages, 0, messages.size() - 1);
                    adapter.setMessages(messages);
                    updateEmptyState();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode code) {
                if (code.equals(RceErrorCode.PIN_GET_LIST_FROM_DB_ERROR) || code.equals(RceErrorCode.USER_NO_LOGIN)) {
                    return;
                }
                if (isAdded() && getActivity() != null && !getActivity().isFinishing() && isResumed()) {
                    Toast.makeText(getActivity(), getString(R.string.rce_pin_get_pin_message_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (needRefresh) {
            refreshAfterChange(boxType);
        }
    }

    // Iterative quicksort, newest sort time first
    private void sortByTime(List<PinMessageInfo> orderedAll, int startIndex, int endIndex) {
        LinkedList<Integer> stack = new LinkedList<>();
        if (startIndex >= endIndex) {
            return;
        }
        stack.push(endIndex);
        stack.push(startIndex);

        while (!stack.isEmpty()) {
            int left = stack.pop(), right = stack.pop();
            int mid = partitionByTime(orderedAll, left, right);
            if (left < mid - 1) {
                stack.push(mid - 1);
                stack.push(left);
            }
            if (mid + 1 < right) {
                stack.push(right);
                stack.push(mid + 1);
            }
        }
    }

    private int partitionByTime(List<PinMessageInfo> orderedAll, int startIndex, int endIndex) {
        PinMessageInfo temp = orderedAll.get(startIndex);
        int i = startIndex, j = endIndex;
        while (i < j) {
            while (i < j && orderedAll.get(j).getSortTime() <= temp.getSortTime()) {
                j--;
            }
            orderedAll.set(i, orderedAll.get(j));
            while (i < j && orderedAll.get(i).getSortTime() >= temp.getSortTime()) {
                i++;
            }
            orderedAll.set(j, orderedAll.get(i));
        }
        orderedAll.set(i, temp);
        return i;
    }

    private void upsertMessage(PinMessageInfo info) {
        if (boxType == boxTypeForMessageType(info.getType()) || boxType == PinTask.PinBoxType.ALL.getValue()) {
            if (adapter == null || adapter.getMessages() == null) {
                return;
            }
            boolean needInsert = true;
            for (int i = 0; i < adapter.getMessages().size(); i++) {
                PinMessageInfo old = (PinMessageInfo) adapter.getItem(i);
                if (old.getUid().equals(info.getUid())) {
                    info.setCreatorName(old.getCreatorName());
                    adapter.getMessages().set(i, info);
                    needInsert = false;
                    break;
                }
            }
            if (needInsert) {
                adapter.getMessages().add(0, info);
            }
            updateEmptyState();
        }
    }

    private void insertMessage(PinMessageInfo info) {
        saveMessageInfo(info);
        PinTask.getInstance().refreshPinInBox(boxType, info);
        upsertMessage(info);
        refreshAfterChange(boxType);
    }

    private void saveMessageInfo(PinMessageInfo info) {
        PinTask.getInstance().savePinToBox(boxType, info);
        if (boxType != PinTask.PinBoxType.ALL.getValue()) {
            PinTask.getInstance().savePinToBox(PinTask.PinBoxType.ALL.getValue(), info);
        }
    }

    private void showMessageOptions(int position) {
        final PinMessageInfo info = adapter.getMessages().get(position - listView.getHeaderViewsCount());
        OptionsPopupDialog optionsPopupDialog = new OptionsPopupDialog(getActivity(),
                new String[]{getActivity().getResources().getString(R.string.rce_pin_delete_action)});
        optionsPopupDialog.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                PinTask.getInstance().deletePin(info.getUid(), new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {

                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode code) {
                        super.onFalseOnUiThread(code);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.rce_pin_delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                PinTask.getInstance().deletePinLocally(info.getUid(), new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                    }
                });
            }
        });
        optionsPopupDialog.show();
    }

    private void removeMessageByUid(String uid) {
        int pos = adapter.indexOfUid(uid);
        if (pos >= 0) {
            adapter.removeMessage(pos);
            updateEmptyState();
        }
    }

    private void handleDeletedMessage(PinDeletedMessage messageContent) {
        PinTask.getInstance().handlePinDeleted(messageContent.getPinUid());
        EventBus.getDefault().post(new NameHolder(messageContent.getPinUid()));
        removeMessageByUid(messageContent.getPinUid());
        refreshAfterChange(boxType);
    }

    private String getPinUidFromMessage(Message message) {
        MessageContent content = message.getContent();
        String pinUid = "";
        if (content instanceof PinMessage) {
            PinMessage pinMessage = (PinMessage) content;
            pinUid = pinMessage.getPinUid();
        } else if (content instanceof PinCommentMessage) {
            PinCommentMessage pinCommentMessage = (PinCommentMessage) content;
            EventBus.getDefault().post(new TitleHolder(pinCommentMessage.getPinUid()));
            pinUid = pinCommentMessage.getPinUid();
        } else if (content instanceof PinConfirmMessage) {
            PinConfirmMessage confirmMessage = (PinConfirmMessage) content;
            pinUid = confirmMessage.getPinUid();
        } else if (content instanceof PinNewReceiverMessage) {
            PinNewReceiverMessage pinNewReceiverMessage = (PinNewReceiverMessage) content;
            pinUid = pinNewReceiverMessage.getPinUid();
        } else if (content instanceof PinDeletedMessage) {
            PinDeletedMessage deletedMessage = (PinDeletedMessage) content;
            handleDeletedMessage(deletedMessage);
        } else if (content instanceof PinCommentReadMessage) {
            PinCommentReadMessage commentReadMessage = (PinCommentReadMessage) content;
            return commentReadMessage.getPinUid();
        }
        return pinUid;
    }

    private void onMessageReceived(final Message message) {
        // Ignore messages sent more than a minute ago (server-corrected time)
        long interval = 60 * 1000L;
        if (System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime() - message.getSentTime() > interval) {
            return;
        }
        if (!PinTask.getInstance().isBoxLoaded(boxType)) {
            loadMessageBox(boxType, true);
        }
        if (getActivity() == null) {
            return;
        }
        String pinUid = getPinUidFromMessage(message);
        if (TextUtils.isEmpty(pinUid)) {
            return;
        }
        PinTask.getInstance().getPinMessageInfo(pinUid, new UiCallback<PinMessageInfo>() {
            @Override
            public void onSuccessOnUiThread(PinMessageInfo messageInfo) {
                insertMessage(messageInfo);
            }
        });
    }

    private int boxTypeForMessageType(int type) {
        int boxType = PinTask.PinBoxType.ALL.getValue();
        if (type == PinTask.PinMessageType.OUTGOING.getValue()) {
            boxType = PinTask.PinBoxType.OUTBOX.getValue();
        } else if (type == PinTask.PinMessageType.INCOMING.getValue()) {
            boxType = PinTask.PinBoxType.INBOX.getValue();
        }
        return boxType;
    }

    private void updateCountViews(int unconfirmedCount, int unreadCommentCount) {
        if (unconfirmedCount == 0 && unreadCommentCount == 0) {
            newCountLayout.setVisibility(View.GONE);
        } else if (unconfirmedCount == 0 && unreadCommentCount != 0) {
            newCountLayout.setVisibility(View.VISIBLE);
            headDividerLine.setVisibility(View.GONE);
            unconfirmedCountView.setVisibility(View.GONE);
            unreadCommentCountView.setVisibility(View.VISIBLE);
            unreadCommentCountView.setText(String.format(getResources().getString(R.string.rce_pin_unread_comment_count), unreadCommentCount));
        } else if (unconfirmedCount != 0 && unreadCommentCount == 0) {
            newCountLayout.setVisibility(View.VISIBLE);
            headDividerLine.setVisibility(View.GONE);
            unconfirmedCountView.setVisibility(View.VISIBLE);
            unreadCommentCountView.setVisibility(View.GONE);
            unconfirmedCountView.setText(String.format(getResources().getString(R.string.rce_pin_unconfirmed_count), unconfirmedCount));
        } else {
            newCountLayout.setVisibility(View.VISIBLE);
            headDividerLine.setVisibility(View.VISIBLE);
            unconfirmedCountView.setVisibility(View.VISIBLE);
            unreadCommentCountView.setVisibility(View.VISIBLE);
            unconfirmedCountView.setText(String.format(getResources().getString(R.string.rce_pin_unconfirmed_count), unconfirmedCount));
            unreadCommentCountView.setText(String.format(getResources().getString(R.string.rce_pin_unread_comment_count), unreadCommentCount));
        }
    }

    private void refreshAfterChange(int boxType) {
        fetchUnconfirmedCount();
        fetchUnreadCommentCount(boxType);
    }

    public void setUpdateListener(PinUpdateListener pinUpdateListener) {
    }

    private PinTask.PinMessageListener messageListener = new PinTask.PinMessageListener() {
        @Override
        public void onPinMessageReceived(Message message) {
            onMessageReceived(message);
        }

    };

    public interface PinUpdateListener extends Marker {
        void onUpdateNewPinInfo(int unconfirmedCount, int unreadCommentCount);
    }
}

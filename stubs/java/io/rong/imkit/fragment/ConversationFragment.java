// Stand-in for the IM UI kit's ConversationFragment: a chat screen built in code - the message list
// (AutoRefreshListView with the adapter from onResolveAdapter, drawn by the registered providers), the
// input bar (RongExtension) that sends text and opens the plugins, and the multi-select action bar.
// The conversation comes from the activity's intent data rong://<package>/conversation/<type>?targetId=..
// Sent and received messages, recalls and deletes arrive on the kit's event bus.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.actions.MoreActionLayout;
import io.rong.imkit.actions.OnMoreActionStateListener;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.picture.entity.LocalMedia;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.ForwardClickActions;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.publicservice.model.PublicServiceMenuItem;
import io.rong.imlib.publicservice.model.PublicServiceProfile;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.imkit.message.VoiceMessageExtra;

import com.alibaba.fastjson.JSON;

public class ConversationFragment extends Fragment implements IExtensionClickListener, MessageListAdapter.OnItemHandlerListener,
        AutoRefreshListView.OnRefreshListener {
    private static final int PAGE = 20;

    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private RelativeLayout root;
    public RongExtension extension;
    private AutoRefreshListView listView;
    private MessageListAdapter adapter;
    private MoreActionLayout moreActionLayout;
    private LinearLayout menuBar;
    private OnMoreActionStateListener moreActionStateListener;
    private MessageItemLongClickAction moreAction;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    private int id(Context c, String name) { return c.getResources().getIdentifier(name, "id", c.getPackageName()); }

    private void withId(View v, String name) {
        int id = id(v.getContext(), name);
        v.setId(id != 0 ? id : View.generateViewId());
    }

    /**
     * Builds the screen in code, giving views the kit's id names where the app's resources define
     * them; the kit's fragment inflates its layout resource instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        root = new RelativeLayout(context);

        extension = new RongExtension(context);
        withId(extension, "rc_extension");
        extension.setExtensionClickListener(this);
        extension.setFragment(this);
        RelativeLayout.LayoutParams extLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        extLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(extension, extLp);

        moreActionLayout = new MoreActionLayout(context);
        moreActionLayout.setVisibility(View.GONE);
        moreActionLayout.setFragment(this);
        RelativeLayout.LayoutParams moreLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(moreActionLayout, moreLp);

        menuBar = new LinearLayout(context);
        menuBar.setVisibility(View.GONE);
        withId(menuBar, "rc_public_service_menu");
        RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(menuBar, menuLp);

        FrameLayout msgLayout = new FrameLayout(context);
        withId(msgLayout, "rc_layout_msg_list");
        listView = new AutoRefreshListView(context);
        withId(listView, "rc_list");
        listView.setDivider(null);
        listView.setTranscriptMode(AutoRefreshListView.TRANSCRIPT_MODE_NORMAL);
        listView.setOnRefreshListener(this);
        msgLayout.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams listLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listLp.addRule(RelativeLayout.ABOVE, extension.getId());
        root.addView(msgLayout, listLp);

        adapter = onResolveAdapter(context);
        adapter.setOnItemHandlerListener(this);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showMoreClickItem()) {
            moreAction = new MessageItemLongClickAction.Builder().title(getString(io.rong.imkit.R.string.lb_word_more)).actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                public boolean onMessageItemLongClick(Context context, UIMessage message) {
                    setMoreActionState(message);
                    return true;
                }
            }).build();
            RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(moreAction);
        }
        Activity activity = getActivity();
        Uri data = activity == null || activity.getIntent() == null ? null : activity.getIntent().getData();
        if (data != null) initFragment(data);
    }

    /** Reads the conversation from the uri and loads its latest messages. */
    protected void initFragment(Uri uri) {
        this.uri = uri;
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        extension.setConversation(conversationType, targetId);
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, PAGE, new RongIMClient.ResultCallback<List<Message>>() {
            public void onSuccess(List<Message> messages) { prepend(messages, true); }
            public void onError(RongIMClient.ErrorCode e) { }
        });
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        if (conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            getPublicServiceProfile(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, targetId);
        } else if (conversationType == Conversation.ConversationType.PUBLIC_SERVICE) {
            getPublicServiceProfile(Conversation.PublicServiceType.PUBLIC_SERVICE, targetId);
        }
    }

    /** messages newest first, as the client gives them. */
    private void prepend(List<Message> messages, boolean scrollToEnd) {
        int count = messages == null ? 0 : messages.size();
        if (messages != null) {
            List<Message> ordered = new ArrayList<>(messages);
            Collections.reverse(ordered);
            int i = 0;
            for (Message m : ordered) {
                if (adapter.findPosition(m.getMessageId()) < 0) adapter.add(UIMessage.obtain(m), i++);
            }
        }
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete(count, PAGE, false);
        if (scrollToEnd) listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
        else listView.setSelection(count + listView.getHeaderViewsCount());
    }

    @Override
    public void onRefreshFromStart() {
        final UIMessage oldest = adapter.getCount() > 0 ? adapter.getItem(0) : null;
        if (oldest == null) { listView.onRefreshComplete(0, PAGE, false); return; }
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldest.getMessageId(), PAGE, new RongIMClient.ResultCallback<List<Message>>() {
            public void onSuccess(List<Message> messages) {
                if (messages != null && !messages.isEmpty()) { prepend(messages, false); return; }
                getRemoteHistoryMessages(conversationType, targetId, oldest.getSentTime(), PAGE, new IHistoryDataResultCallback<List<Message>>() {
                    public void onResult(List<Message> remote) { prepend(remote, false); }
                });
            }
            public void onError(RongIMClient.ErrorCode e) { listView.onRefreshComplete(0, PAGE, false); }
        });
    }

    @Override
    public void onRefreshFromEnd() { listView.onRefreshComplete(0, PAGE, false); }

    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count,
                                         final IHistoryDataResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, dateTime, count, new RongIMClient.ResultCallback<List<Message>>() {
            public void onSuccess(List<Message> messages) { callback.onResult(messages); }
            public void onError(RongIMClient.ErrorCode e) { callback.onResult(null); }
        });
    }

    public void getPublicServiceProfile(Conversation.PublicServiceType type, String targetId) {
        PublicServiceProfile profile = RongUserInfoManager.getInstance()
                .getPublicServiceProfileFromCache(targetId + type.name().toLowerCase(Locale.US));
        if (profile != null) updatePublicServiceMenu(profile);
    }

    /** Shows the public service's menu above the input bar; a click goes to onMenuClick. */
    public void updatePublicServiceMenu(PublicServiceProfile profile) {
        menuBar.removeAllViews();
        if (profile == null || profile.getMenu() == null || profile.getMenu().getMenuItems() == null) return;
        List<PublicServiceMenuItem> items = profile.getMenu().getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            final int root = i;
            final PublicServiceMenuItem item = items.get(i);
            Button b = new Button(menuBar.getContext());
            b.setText(item.getName());
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<PublicServiceMenuItem> subs = item.getSubMenuItems();
                    if (subs == null || subs.isEmpty()) { onMenuClick(root, -1); return; }
                    String[] names = new String[subs.size()];
                    for (int j = 0; j < names.length; j++) names[j] = subs.get(j).getName();
                    new AlertDialog.Builder(v.getContext()).setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) { onMenuClick(root, which); }
                    }).show();
                }
            });
            menuBar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        menuBar.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        extension.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public MessageListAdapter onResolveAdapter(Context context) { return new MessageListAdapter(context); }

    private boolean belongs(Message m) {
        return m != null && conversationType != null && conversationType == m.getConversationType() && targetId != null && targetId.equals(m.getTargetId());
    }

    /** A message sent, received or changed in this conversation: replaced in place or added at the end. */
    public void onEventMainThread(Message message) {
        if (!belongs(message)) return;
        int position = adapter.findPosition(message.getMessageId());
        if (position >= 0) {
            adapter.getItem(position).setMessage(message);
        } else {
            adapter.add(UIMessage.obtain(message));
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && isResumed()) {
                RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
            }
        }
        adapter.notifyDataSetChanged();
        if (position < 0) listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        if (event.isRecallSuccess()) replaceWithRecall(event.getMessageId(), event.getRecallNotificationMessage());
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        replaceWithRecall(event.getMessageId(), event.getRecallNotificationMessage());
    }

    private void replaceWithRecall(int messageId, io.rong.message.RecallNotificationMessage recall) {
        int position = adapter.findPosition(messageId);
        if (position < 0 || recall == null) return;
        adapter.getItem(position).getMessage().setContent(recall);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        boolean changed = false;
        for (int id : event.messageIds) {
            int position = adapter.findPosition(id);
            if (position >= 0) { adapter.remove(position); changed = true; }
        }
        if (changed) adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(UserInfo userInfo) { adapter.notifyDataSetChanged(); }

    public void onEventMainThread(Event.OnMessageSendProgressEvent event) {
        if (!belongs(event.message)) return;
        int position = adapter.findPosition(event.message.getMessageId());
        if (position >= 0) { adapter.getItem(position).setProgress(event.progress); adapter.notifyDataSetChanged(); }
    }

    // ---- the input bar ----

    @Override
    public void onSendToggleClick(View v, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) return;
        TextMessage content = TextMessage.obtain(text);
        if (extension.isFireStatus()) {
            content.setDestruct(true);
            content.setDestructTime(Math.max(10, text.length() / 2 + 10));
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null, null);
    }

    /**
     * Does nothing in this stub, while the kit's fragment sends the picked pictures to the
     * conversation.
     */
    @Override public void onImageResult(List<LocalMedia> selectedMedias) { }
    /**
     * Ignored here, unlike the kit, which sends a location message built from these coordinates,
     * place name and thumbnail.
     */
    @Override public void onLocationResult(double lat, double lng, String poi, Uri thumb) { }
    @Override public void onSwitchToggleClick(View v, ViewGroup inputBoard) { }
    /**
     * Ignores the touch, while the kit records a voice message as long as the button is held.
     */
    @Override public void onVoiceInputToggleTouch(View v, MotionEvent event) { }
    @Override public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) { }
    @Override public void onPluginToggleClick(View v, ViewGroup extensionBoard) { }
    /**
     * Ignored here, while the kit acts on the chosen public service menu item, for example by
     * opening its link or sending its command.
     */
    @Override public void onMenuClick(int root, int sub) { }
    @Override public void onEditTextClick(EditText editText) { }
    @Override public boolean onKey(View v, int keyCode, KeyEvent event) { return false; }
    @Override public void onExtensionCollapsed() { }
    @Override public void onExtensionExpanded(int h) { }
    @Override public void onPluginClicked(IPluginModule pluginModule, int position) { }
    @Override public void onPhrasesClicked(String content, int index) { }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
    @Override public void afterTextChanged(Editable s) { }

    // ---- rows ----

    @Override
    public void onWarningViewClick(int position, Message data, View v) { onResendItemClick(data); }

    @Override
    public void onReadReceiptStateClick(Message message) { }

    /** Sends the failed message again, in place of the failed copy. */
    public void onResendItemClick(Message message) {
        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
        Message again = Message.obtain(message.getTargetId(), message.getConversationType(), message.getContent());
        if (message.getContent() instanceof io.rong.message.MediaMessageContent) {
            RongIM.getInstance().sendMediaMessage(again, null, null, null);
        } else {
            RongIM.getInstance().sendMessage(again, null, null, null);
        }
    }

    // ---- voice to text ----

    /** Voice to text: no speech recogniser is present in this kit, so the conversion shows as failed. */
    public void convertVoiceMsg(UIMessage message) {
        if (!(message.getContent() instanceof VoiceMessage)) return;
        VoiceMessage voice = (VoiceMessage) message.getContent();
        VoiceMessageExtra extra = TextUtils.isEmpty(voice.getExtra()) ? new VoiceMessageExtra()
                : JSON.parseObject(voice.getExtra(), VoiceMessageExtra.class);
        extra.setShowVoice2text(true);
        extra.setVoice2textStatus(VOICE_TO_TEXT_FAILED);
        voice.setExtra(JSON.toJSONString(extra));
        refreshListItem(message);
    }

    static final int VOICE_TO_TEXT_FAILED = 2;

    /** Sends the recognised text of a voice message, as a text message, to a conversation picked from the list. */
    public void voiceTextForward(UIMessage message) {
        if (!(message.getContent() instanceof VoiceMessage) || getContext() == null) return;
        String extraJson = ((VoiceMessage) message.getContent()).getExtra();
        VoiceMessageExtra extra = TextUtils.isEmpty(extraJson) ? null : JSON.parseObject(extraJson, VoiceMessageExtra.class);
        if (extra == null || TextUtils.isEmpty(extra.getVoice2textResult())) return;
        final String text = extra.getVoice2textResult();
        final Context context = getContext();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            public void onSuccess(final List<Conversation> targets) {
                if (targets == null || targets.isEmpty()) return;
                String[] names = new String[targets.size()];
                for (int i = 0; i < names.length; i++) {
                    String title = targets.get(i).getConversationTitle();
                    names[i] = TextUtils.isEmpty(title) ? targets.get(i).getTargetId() : title;
                }
                new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Conversation target = targets.get(which);
                        RongIM.getInstance().sendMessage(Message.obtain(target.getTargetId(), target.getConversationType(), TextMessage.obtain(text)), null, null, null);
                    }
                }).show();
            }

            public void onError(RongIMClient.ErrorCode e) { }
        });
    }

    /** The message's row among the list's children (header rows counted), or -1 when it is not shown. */
    public int getViewPosInList(UIMessage message) {
        int position = adapter.findPosition(message.getMessageId());
        return position < 0 ? -1 : position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
    }

    /** Draws the message's row again. */
    public void refreshListItem(UIMessage message) {
        int childIndex = getViewPosInList(message);
        View row = childIndex < 0 ? null : listView.getChildAt(childIndex);
        if (row != null) adapter.getView(adapter.findPosition(message.getMessageId()), row, listView);
        else adapter.notifyDataSetChanged();
    }

    // ---- multi-select ----

    public boolean showMoreClickItem() { return false; }

    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = new ArrayList<>();
        actions.add(new ForwardClickActions());
        actions.add(new DeleteClickActions());
        return actions;
    }

    public void setMoreActionStateListener(OnMoreActionStateListener listener) { this.moreActionStateListener = listener; }

    public void setMoreActionState(UIMessage message) {
        adapter.setShowCheckbox(true);
        if (message != null) message.setChecked(true);
        extension.collapseExtension();
        extension.setMoreActionShown(true);
        moreActionLayout.removeAllViews();
        moreActionLayout.addActions(getMoreClickActions());
        moreActionLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        if (moreActionStateListener != null) moreActionStateListener.onShownMoreActionLayout();
    }

    public void resetMoreActionState() {
        adapter.setShowCheckbox(false);
        for (UIMessage m : adapter.getCheckedMessage()) m.setChecked(false);
        extension.setMoreActionShown(false);
        moreActionLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        if (moreActionStateListener != null) moreActionStateListener.onHiddenMoreActionLayout();
    }

    public List<Message> getCheckedMessages() {
        List<Message> result = new ArrayList<>();
        for (UIMessage m : adapter.getCheckedMessage()) result.add(m.getMessage());
        return result;
    }

    /** Deletes the checked messages. */
    private static class DeleteClickActions implements IClickActions {
        private Context context;

        public String addTitle() { return context.getString(io.rong.imkit.R.string.rc_dialog_item_message_delete); }

        public Drawable obtainDrawable(Context context) { this.context = context; return context.getResources().getDrawable(android.R.drawable.ic_menu_delete); }

        public void onClick(Fragment fragment) {
            ConversationFragment f = (ConversationFragment) fragment;
            List<Message> checked = f.getCheckedMessages();
            int[] ids = new int[checked.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = checked.get(i).getMessageId();
            if (ids.length > 0) RongIM.getInstance().deleteMessages(ids, null);
            f.resetMoreActionState();
        }
    }

    // ---- real-time location: not available in this kit ----

    public boolean isLocationSharing() { return false; }

    public void showQuitLocationSharingDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Quit location sharing?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { activity.finish(); }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    // ---- access ----

    public boolean onBackPressed() {
        if (moreActionLayout != null && moreActionLayout.getVisibility() == View.VISIBLE) {
            resetMoreActionState();
            return true;
        }
        return false;
    }

    public Uri getUri() { return uri; }
    public String getTargetId() { return targetId; }
    public Conversation.ConversationType getConversationType() { return conversationType; }
    public Handler getHandler() { return handler; }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) { return (T) view.findViewById(id); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!extension.onActivityPluginResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!extension.onRequestPermissionResult(requestCode, permissions, grantResults)) super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        if (moreAction != null) RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(moreAction);
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }
}

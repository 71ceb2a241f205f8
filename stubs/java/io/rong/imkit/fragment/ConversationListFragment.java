// Stand-in for the IM UI kit's ConversationListFragment: the client's conversations of the chosen types,
// top ones first, then the latest first; each row shows the portrait, the unread count and the view of
// the ConversationProvider registered for its type. A click opens the conversation unless the app's
// ConversationListBehaviorListener takes it. The list follows messages, deletes and info changes.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private Conversation.ConversationType[] types = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
            Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.SYSTEM};
    private final List<UIConversation> items = new ArrayList<>();
    private ListView listView;
    private Adapter adapter;
    private int focusFrom;

    public void setConversationTypes(Conversation.ConversationType... types) { this.types = types; }

    public Conversation.ConversationType[] getConversationTypes() { return types; }

    /**
     * The uri is ignored in this stub, unlike the kit, where it carries the conversation types to
     * show; here only setConversationTypes picks them.
     */
    public void setUri(Uri uri) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        int id = getResources().getIdentifier("rc_list", "id", inflater.getContext().getPackageName());
        if (id != 0) listView.setId(id);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                UIConversation c = items.get(position);
                RongIM.ConversationListBehaviorListener l = RongIM.getConversationListBehaviorListener();
                if (l != null && l.onConversationClick(view.getContext(), view, c)) return;
                RongIM.getInstance().startConversation(view.getContext(), c.getConversationType(), c.getConversationTargetId(), c.getUIConversationTitle());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
                RongIM.ConversationListBehaviorListener l = RongIM.getConversationListBehaviorListener();
                return l != null && l.onConversationLongClick(view.getContext(), view, items.get(position));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Reloads the conversations from the client. */
    public void refresh() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            public void onSuccess(List<Conversation> list) {
                if (getContext() == null) return;
                items.clear();
                if (list != null) for (Conversation c : list) items.add(UIConversation.obtain(getContext(), c, false));
                Collections.sort(items, new Comparator<UIConversation>() {
                    public int compare(UIConversation a, UIConversation b) {
                        if (a.isTop() != b.isTop()) return a.isTop() ? -1 : 1;
                        return Long.compare(b.getUIConversationTime(), a.getUIConversationTime());
                    }
                });
                adapter.notifyDataSetChanged();
                onUnreadCountChanged(getUnreadCount());
            }

            public void onError(RongIMClient.ErrorCode e) { }
        }, types);
    }

    public int getUnreadCount() {
        int total = 0;
        for (UIConversation c : items) {
            if (c.getNotificationStatus() != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) total += c.getUnReadMessageCount();
        }
        return total;
    }

    /** Told after each reload with the unread count of the conversations that notify. */
    protected void onUnreadCountChanged(int count) { }

    /** Scrolls to the next conversation with unread messages, from the top again after the last. */
    public void focusUnreadItem() {
        if (listView == null || items.isEmpty()) return;
        for (int k = 0; k < items.size(); k++) {
            int i = (focusFrom + k) % items.size();
            if (items.get(i).getUnReadMessageCount() > 0) {
                listView.setSelection(i);
                focusFrom = i + 1;
                return;
            }
        }
    }

    public void onEventMainThread(Message message) { refresh(); }
    public void onEventMainThread(Event.ConversationRemoveEvent event) { refresh(); }
    public void onEventMainThread(Event.MessageDeleteEvent event) { refresh(); }
    public void onEventMainThread(Event.ConversationUnreadEvent event) { refresh(); }
    public void onEventMainThread(UserInfo info) { if (adapter != null) adapter.notifyDataSetChanged(); }
    public void onEventMainThread(Group group) { if (adapter != null) adapter.notifyDataSetChanged(); }
    public void onEventMainThread(GroupUserInfo info) { if (adapter != null) adapter.notifyDataSetChanged(); }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    private static final IContainerItemProvider.ConversationProvider<UIConversation> FALLBACK = new PrivateConversationProvider();

    private class Adapter extends android.widget.BaseAdapter {
        public int getCount() { return items.size(); }
        public UIConversation getItem(int position) { return items.get(position); }
        public long getItemId(int position) { return position; }

        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int dp = (int) context.getResources().getDisplayMetrics().density;
            Object[] h;
            if (convertView == null) {
                LinearLayout row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
                FrameLayout portraitBox = new FrameLayout(context);
                AsyncImageView portrait = new AsyncImageView(context);
                portraitBox.addView(portrait, new FrameLayout.LayoutParams(44 * dp, 44 * dp));
                TextView badge = new TextView(context);
                badge.setTextColor(0xFFFFFFFF);
                badge.setTextSize(10);
                badge.setGravity(Gravity.CENTER);
                GradientDrawable red = new GradientDrawable();
                red.setColor(0xFFF43530);
                red.setCornerRadius(9 * dp);
                badge.setBackground(red);
                badge.setMinWidth(18 * dp);
                portraitBox.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 18 * dp, Gravity.TOP | Gravity.RIGHT));
                row.addView(portraitBox);
                ProviderContainerView content = new ProviderContainerView(context);
                content.setPadding(10 * dp, 0, 0, 0);
                row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                convertView = row;
                h = new Object[]{portrait, badge, content};
                row.setTag(h);
            } else {
                h = (Object[]) convertView.getTag();
            }
            UIConversation c = items.get(position);
            IContainerItemProvider.ConversationProvider<UIConversation> provider =
                    RongContext.getInstance().getConversationTemplate(c.getConversationType().getName());
            if (provider == null) provider = FALLBACK;
            View view = ((ProviderContainerView) h[2]).inflate(provider);
            ((ViewGroup.LayoutParams) view.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
            provider.bindView(view, position, c);
            Uri portraitUri = provider.getPortraitUri(c.getConversationTargetId());
            String title = provider.getTitle(c.getConversationTargetId());
            ((AsyncImageView) h[0]).setAvatar(portraitUri == null ? null : portraitUri.toString(), title, c.getConversationTargetId(), 0);
            int unread = c.getUnReadMessageCount();
            TextView badge = (TextView) h[1];
            badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
            convertView.setBackgroundColor(c.isTop() ? 0xFFF2F2F2 : 0);
            return convertView;
        }
    }
}

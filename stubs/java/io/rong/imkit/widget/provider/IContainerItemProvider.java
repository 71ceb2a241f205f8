// Stand-in for the IM UI kit's IContainerItemProvider: a provider makes and fills the view of one row;
// MessageProvider does it for one message content type (named by its ProviderTag), ConversationProvider
// for one conversation type in the conversation list.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {
        public MessageProvider() { }

        @SuppressWarnings("unchecked")
        @Override
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K data);

        public Spannable getContentSummary(Context context, K data) { return getContentSummary(data); }

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        /** Shows the long-click actions registered for the message and runs the chosen one. */
        public void onItemLongClick(final View view, int position, K content, final UIMessage message) {
            final List<MessageItemLongClickAction> actions = new ArrayList<>(
                    RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message));
            if (actions.isEmpty()) return;
            String[] titles = new String[actions.size()];
            for (int i = 0; i < titles.length; i++) titles[i] = actions.get(i).getTitle(view.getContext());
            OptionsPopupDialog.newInstance(view.getContext(), titles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                public void onOptionsItemClicked(int which) {
                    actions.get(which).listener.onMessageItemLongClick(view.getContext(), message);
                }
            }).show();
        }

        /** Called when the chosen long-click action did not handle the click itself; providers may handle it by position. */
        public void onItemLongClickAction(View view, int position, UIMessage message) { }
    }

    abstract class ConversationProvider<T extends UIConversation> implements IContainerItemProvider<T> {
        public abstract String getTitle(String targetId);

        public abstract android.net.Uri getPortraitUri(String targetId);
    }
}

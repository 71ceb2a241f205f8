// Stand-in for the IM UI kit's MessageItemLongClickAction: an entry of a message's long-click menu, with a
// filter deciding for which messages it shows.
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

public class MessageItemLongClickAction {
    public interface MessageItemLongClickListener {
        boolean onMessageItemLongClick(Context context, UIMessage message);
    }

    public interface Filter {
        boolean filter(UIMessage message);
    }

    public static class Builder {
        private int titleResId;
        private String title;
        private MessageItemLongClickListener listener;
        private Filter filter;
        private int priority;

        public Builder titleResId(int resId) { this.titleResId = resId; return this; }
        public Builder title(String title) { this.title = title; return this; }
        public Builder actionListener(MessageItemLongClickListener listener) { this.listener = listener; return this; }
        public Builder showFilter(Filter filter) { this.filter = filter; return this; }
        public Builder priority(int priority) { this.priority = priority; return this; }

        public MessageItemLongClickAction build() {
            MessageItemLongClickAction a = new MessageItemLongClickAction(titleResId, title, listener, filter);
            a.priority = priority;
            return a;
        }
    }

    private final int titleResId;
    private final String title;
    public MessageItemLongClickListener listener;
    public Filter filter;
    int priority;

    public MessageItemLongClickAction(int titleResId, String title, MessageItemLongClickListener listener, Filter filter) {
        this.titleResId = titleResId;
        this.title = title;
        this.listener = listener;
        this.filter = filter;
    }

    public String getTitle(Context context) {
        return title != null ? title : titleResId != 0 ? context.getString(titleResId) : "";
    }

    public boolean filter(UIMessage message) { return filter == null || filter.filter(message); }
}

// Stand-in for the IM UI kit's RongMessageItemLongClickActionManager: the long-click menu entries of
// messages, in order, and the popup and message of the menu showing now.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;

public class RongMessageItemLongClickActionManager {
    private static final RongMessageItemLongClickActionManager INSTANCE = new RongMessageItemLongClickActionManager();
    private final List<MessageItemLongClickAction> actions = new ArrayList<>();
    private Object longClickDialog;
    private io.rong.imlib.model.Message longClickMessage;

    public static RongMessageItemLongClickActionManager getInstance() { return INSTANCE; }

    public List<MessageItemLongClickAction> getMessageItemLongClickActions() { return actions; }

    /** The entries whose filter accepts the message. */
    public List<MessageItemLongClickAction> getMessageItemLongClickActions(UIMessage message) {
        List<MessageItemLongClickAction> result = new ArrayList<>();
        for (MessageItemLongClickAction a : actions) if (a.filter(message)) result.add(a);
        return result;
    }

    public void addMessageItemLongClickAction(MessageItemLongClickAction action) { actions.add(action); }

    public void addMessageItemLongClickAction(MessageItemLongClickAction action, int index) {
        actions.add(Math.max(0, Math.min(index, actions.size())), action);
    }

    public void removeMessageItemLongClickAction(MessageItemLongClickAction action) { actions.remove(action); }

    /** The popup showing the menu now (a PopupList or dialog), or null. */
    public void setLongClickDialog(Object dialog) { this.longClickDialog = dialog; }

    public Object getLongClickDialog() { return longClickDialog; }

    public void setLongClickMessage(io.rong.imlib.model.Message message) { this.longClickMessage = message; }

    public io.rong.imlib.model.Message getLongClickMessage() { return longClickMessage; }
}

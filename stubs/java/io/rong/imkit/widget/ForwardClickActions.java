// Stand-in for the IM UI kit's ForwardClickActions: the "forward" entry of the multi-select action bar.
// It lists the client's conversations; the checked messages are sent one by one to the one picked.
package io.rong.imkit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ForwardClickActions implements IClickActions {
    public String addTitle() { return "Forward"; }

    public Drawable obtainDrawable(Context context) { return context.getResources().getDrawable(android.R.drawable.ic_menu_share); }

    public void onClick(Fragment fragment) {
        if (!(fragment instanceof ConversationFragment) || fragment.getContext() == null) return;
        final ConversationFragment conversation = (ConversationFragment) fragment;
        final List<Message> messages = conversation.getCheckedMessages();
        if (messages.isEmpty()) return;
        final Context context = fragment.getContext();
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
                        for (Message m : messages) {
                            RongIM.getInstance().sendMessage(Message.obtain(target.getTargetId(), target.getConversationType(), m.getContent()), null, null, null);
                        }
                        conversation.resetMoreActionState();
                    }
                }).show();
            }

            public void onError(RongIMClient.ErrorCode e) { }
        });
    }
}

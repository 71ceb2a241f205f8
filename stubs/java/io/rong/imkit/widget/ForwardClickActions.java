// Stand-in for the IM UI kit's ForwardClickActions: the "forward" entry of the multi-select action bar.
// It hands the checked messages to the app's forward screen (action cn.rongcloud.action.Forward, the
// messages under "message_list", sent one by one: "single_transmit" false), which picks the targets and sends.
package io.rong.imkit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

public class ForwardClickActions implements IClickActions {
    private static final int REQUEST_FORWARD = 0x35;

    private Context context;

    /** The bar asks for the drawable first, which keeps the context for the title. */
    public String addTitle() { return context.getString(io.rong.imkit.R.string.rc_dialog_item_message_forward); }

    public Drawable obtainDrawable(Context context) { this.context = context; return context.getResources().getDrawable(android.R.drawable.ic_menu_share); }

    public void onClick(Fragment fragment) {
        if (!(fragment instanceof ConversationFragment) || fragment.getActivity() == null) return;
        ArrayList<Message> messages = new ArrayList<>(((ConversationFragment) fragment).getCheckedMessages());
        if (messages.isEmpty()) return;
        Activity activity = fragment.getActivity();
        Intent intent = new Intent("cn.rongcloud.action.Forward");
        intent.setPackage(activity.getPackageName());
        intent.putParcelableArrayListExtra("message_list", messages);
        intent.putExtra("single_transmit", false);
        // The forward screen answers 82 once sent; the chat then leaves multi-select.
        activity.startActivityForResult(intent, REQUEST_FORWARD);
    }
}

// Stand-in for the IM SDK contact card module's card bubble: the card's portrait and name over a contact card
// label (名片); a tap hands the card to the app's IContactCardClickListener.
package io.rong.contactcard;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ContactMessage.class, showReadState = true)
public class ContactMessageItemProvider extends IContainerItemProvider.MessageProvider<ContactMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        int dp = (int) context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(10 * dp, 8 * dp, 10 * dp, 8 * dp);
        LinearLayout top = new LinearLayout(context);
        AsyncImageView portrait = new AsyncImageView(context);
        top.addView(portrait, new LinearLayout.LayoutParams(40 * dp, 40 * dp));
        TextView name = new TextView(context);
        name.setPadding(8 * dp, 0, 0, 0);
        top.addView(name);
        root.addView(top);
        TextView label = new TextView(context);
        label.setText(io.rong.imkit.R.string.rc_plugin_contact_card);
        label.setTextSize(12);
        root.addView(label);
        root.setTag(new View[]{portrait, name});
        return root;
    }

    @Override
    public void bindView(View v, int position, ContactMessage content, UIMessage message) {
        View[] views = (View[]) v.getTag();
        if (!TextUtils.isEmpty(content.getImgUrl())) ((AsyncImageView) views[0]).setResource(Uri.parse(content.getImgUrl()));
        ((TextView) views[1]).setText(content.getName());
    }

    @Override
    public Spannable getContentSummary(ContactMessage data) {
        return getContentSummary(io.rong.imkit.RongContext.getInstance(), data);
    }

    @Override
    public Spannable getContentSummary(Context context, ContactMessage data) {
        return new SpannableString(context.getString(io.rong.imkit.R.string.rc_message_content_contact_card) + " " + (data.getName() == null ? "" : data.getName()));
    }

    @Override
    public void onItemClick(View view, int position, ContactMessage content, UIMessage message) {
        IContactCardClickListener listener = ContactCardExtensionModule.getContactCardClickListener();
        if (listener != null) listener.onContactCardClick(view, content);
    }
}

/*
 * Builds the rows of a pin-message list and binds each row to one PinMessageInfo from a list held
 * by reference. getView fills the creator's name and avatar, either from the cached UserInfo or
 * from an asynchronous StaffManager lookup that also refreshes that cache. It then sets the
 * comment, attachment and schedule badges and the confirmation state, which differs for the
 * message creator and for recipients, and attaches the click and link handlers. Asynchronous
 * results check the row's tags before writing, because a recycled row may already show another
 * message. The list-mutating methods do not call notifyDataSetChanged, so callers must refresh the
 * list view afterwards.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.event.pin.PinConfirmedEvent;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils3;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.eventbus.EventBus;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.TextViewUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import cn.rongcloud.util.Utils;

/**
 * 动态消息列表adapter
 */
public class PinMessageAdapter extends BaseAdapter {


    /**
     * Needed by getView for inflation, resources and toasts; it stays null when the no-argument
     * constructor is used until setContext is called.
     */
    private Context context;
    /**
     * Held by reference, not copied; the setters and resetMessages replace it, and getCount and
     * getItem treat null as an empty list.
     */
    private List<PinMessageInfo> messages = new ArrayList<>();

    public List<PinMessageInfo> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (messages == null) {
            return null;
        }
        // A position past the end yields null instead of throwing, which indexOfUid relies on only
        // indirectly since it stays within getCount.
        if (i >= messages.size()) {
            return null;
        }
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position doubles as its id, so ids shift when messages are inserted or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Unlike getItem, this indexes the list directly and expects position to be within range.
        final PinMessageInfo message = (PinMessageInfo) messages.get(position);
        ViewHolder viewHolder;
        // A new row is inflated and its subviews are looked up once, then cached in a ViewHolder
        // stored as the view's tag; recycled rows reuse that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.rce_item_pin_message, null);
            viewHolder.portraitView = (AsyncImageView) view.findViewById(R.id.iv_pin_portrait);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_pin_message_name);
            viewHolder.timeView = (TextView) view.findViewById(R.id.tv_pin_message_time);
            viewHolder.contentView = (TextView) view.findViewById(R.id.tv_pin_msg_content);
            viewHolder.confirmView = (TextView) view.findViewById(R.id.tv_pin_confirm);
            viewHolder.replyLayout = (RelativeLayout) view.findViewById(R.id.ll_pin_reply);
            viewHolder.replyView = (TextView) view.findViewById(R.id.tv_reply);
            viewHolder.attachLayout = (RelativeLayout) view.findViewById(R.id.ll_pin_attach);
            viewHolder.attachView = (TextView) view.findViewById(R.id.tv_attach);
            viewHolder.scheduleLayout = (RelativeLayout) view.findViewById(R.id.ll_pin_schedule);
            viewHolder.scheduleView = (TextView) view.findViewById(R.id.tv_schedule);
            viewHolder.unconfirmedLayout = (RelativeLayout) view.findViewById(R.id.ll_pin_unconfirmed);
            viewHolder.unreadIcon = (ImageView) view.findViewById(R.id.iv_unread_comment);
            viewHolder.additionLayout = (RelativeLayout) view.findViewById(R.id.ll_pin_addition);
            viewHolder.contentArea = (LinearLayout) view.findViewById(R.id.ll_pin_content_area);
            viewHolder.redView = view.findViewById(R.id.red_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Leaving the row itself non-clickable lets the hosting ListView keep handling item
        // clicks, while the inner views below get their own listeners.
        view.setClickable(false);

        // Both views are tagged with this message's sort time so the staff lookup callback can
        // tell whether the row still shows the same message when the result arrives.
        viewHolder.portraitView.setTag(message.getSortTime());
        viewHolder.nameView.setTag(message.getSortTime());


        UserInfo creator = RongUserInfoManager.getInstance().getUserInfo(message.getCreatorId());
        // The cached user is used only when it has both a non-empty name and a non-empty portrait
        // URI; any gap falls through to the staff lookup below.
        if (creator != null && !TextUtils.isEmpty(creator.getName()) && creator.getPortraitUri() != null && !TextUtils.isEmpty(creator.getPortraitUri().toString())) {

            if (creator.getPortraitUri() != null) {
                viewHolder.portraitView.setAvatar(creator.getPortraitUri().toString(), creator.getName(), creator.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
            }

            if (!TextUtils.isEmpty(creator.getName())) {
                viewHolder.nameView.setText(creator.getName());
            } else {
                viewHolder.nameView.setText(creator.getUserId());
            }

        } else {
            // The lookup answers on the UI thread later; by then the row may have been recycled
            // for another message, which the tag comparison detects.
            StaffManager.getInstance().getStaffWithDepartment(message.getCreatorId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    UserInfo userInfo = new UserInfo(message.getCreatorId(), null, null);
                    if (viewHolder.portraitView.getTag() != null && viewHolder.portraitView.getTag().equals(message.getSortTime())) {

                        if (staffInfo != null) {
                            // Name preference is alias, then staff name, then the raw creator id;
                            // the chosen name is also stored on the message and put into a
                            // UserInfo pushed to the IM user cache, so later rows can take the
                            // cached branch above.
                            if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                                viewHolder.nameView.setText(staffInfo.getAlias());
                                message.setCreatorName(staffInfo.getAlias());
                                userInfo.setName(staffInfo.getAlias());
                            } else if (!TextUtils.isEmpty(staffInfo.getName())) {
                                viewHolder.nameView.setText(staffInfo.getName());
                                message.setCreatorName(staffInfo.getName());
                                userInfo.setName(staffInfo.getName());
                            } else {
                                viewHolder.nameView.setText(message.getCreatorId());
                                userInfo.setName(message.getCreatorId());
                            }
                            Uri uri = Uri.parse(PortraitGenerator.getStaffPortraitUri(staffInfo));
                            viewHolder.portraitView.setAvatar(uri.toString(), staffInfo.getName(), staffInfo.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
                            userInfo.setPortraitUri(uri);
                            RongCloudManager.rongIM.refreshUserInfoCache(userInfo);
                        }
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {

                    // On failure the avatar is built from the creator id and any previously stored
                    // creator name, and the id is shown as the name.
                    if (viewHolder.portraitView.getTag() != null && viewHolder.portraitView.getTag().equals(message.getSortTime())) {

                        viewHolder.portraitView.setAvatar(message.getCreatorId(), message.getCreatorName(), R.drawable.rce_default_portrait);
                        viewHolder.nameView.setText(message.getCreatorId());
                    }
                }
            });
        }
        // The addition strip is hidden only when there are no comments, no attachments and no
        // delay. For example, with 0 comments, 2 attachments and no delay, the strip is shown with
        // the reply part hidden, the attachment part showing the count 2, and the schedule part
        // hidden.
        if (message.getCommentCount() == 0 && message.getAttachmentCount() == 0 && !message.getDelayed()) {
            viewHolder.additionLayout.setVisibility(View.GONE);
        } else {
            viewHolder.additionLayout.setVisibility(View.VISIBLE);
            if (message.getCommentCount() > 0) {
                viewHolder.replyLayout.setVisibility(View.VISIBLE);
                viewHolder.replyView.setText(String.format(context.getResources()
                                .getString(R.string.rce_pin_comment_count),
                        message.getCommentCount()));
                // The unread marker is set in both branches so a recycled row does not keep a
                // previous message's marker.
                if (message.getUnreadCommentCount() > 0) {
                    viewHolder.unreadIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.unreadIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.replyLayout.setVisibility(View.GONE);
            }
            if (message.getAttachmentCount() > 0) {
                viewHolder.attachLayout.setVisibility(View.VISIBLE);
                viewHolder.attachView.setText(String.format(context.getResources()
                        .getString(R.string.rce_pin_attachment_count), message.getAttachmentCount()));
            } else {
                viewHolder.attachLayout.setVisibility(View.GONE);
            }
            // A delayed message whose send time has already passed keeps the strip visible but
            // hides the schedule part.
            if (message.getDelayed() && message.getDelaySendTime() > System.currentTimeMillis()) {
                viewHolder.scheduleLayout.setVisibility(View.VISIBLE);
                String scheduleTime = DateUtils3.formatTime(message.getDelaySendTime(), context);
                viewHolder.scheduleView.setText(scheduleTime);
            } else {
                viewHolder.scheduleLayout.setVisibility(View.GONE);
            }
        }

        String time;
        // The creator sees how many recipients have not confirmed, shown with the creation time.
        // Other users see their own confirmation state, shown with the send time. For example,
        // with 3 unconfirmed recipients the count 3 is formatted into the unconfirmed-person
        // string in the primary color, and with 0 the all-confirmed text is shown in gray.
        if (message.getCreatorId().equals(RongCloudManager.rongIMClient.getCurrentUserId())) {
            viewHolder.contentArea.setBackgroundResource(R.drawable.rce_pin_item_normal);
            viewHolder.unconfirmedLayout.setVisibility(View.VISIBLE);
            if (message.getUnconfirmCount() > 0) {
                viewHolder.confirmView.setText(String.format(context.getResources().getString(R.string.rce_pin_unconfirmed_person), message.getUnconfirmCount()));
                viewHolder.confirmView.setTextColor(context.getResources().getColor(R.color.color_primary));
            } else {
                viewHolder.confirmView.setText(context.getResources().getString(R.string.rce_pin_all_confirmed));
                viewHolder.confirmView.setTextColor(context.getResources().getColor(R.color.color_gray_text));
            }

            time = DateUtils3.formatTime(message.getCreateTime(), context);
            viewHolder.redView.setVisibility(View.GONE);
        } else {
            // Only an unconfirmed recipient sees the red marker and the receive-confirm prompt; a
            // confirmed one has the whole confirmation area hidden.
            if (message.getConfirmed()) {
                viewHolder.contentArea.setBackgroundResource(R.drawable.rce_pin_item_normal);
                viewHolder.unconfirmedLayout.setVisibility(View.GONE);
                viewHolder.redView.setVisibility(View.GONE);
            } else {
                viewHolder.redView.setVisibility(View.VISIBLE);
                viewHolder.contentArea.setBackgroundResource(R.drawable.rce_pin_item_normal);
                viewHolder.confirmView.setText(context.getResources().getString(R.string.rce_pin_receive_confirm));
                viewHolder.confirmView.setTextColor(context.getResources().getColor(R.color.color_primary));
                viewHolder.unconfirmedLayout.setVisibility(View.VISIBLE);
            }

            time = DateUtils3.formatTime(message.getSendTime(), context);
        }
        viewHolder.timeView.setText(time);
        // A final copy of the holder for the anonymous callbacks below.
        final ViewHolder viewHolderRef = viewHolder;
        viewHolder.unconfirmedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recipients confirm receipt through this area, while the creator gets a detail
                // screen instead, opened with the message under the "messageInfo" extra.
                if (!message.getCreatorId().equals(RongCloudManager.rongIMClient.getCurrentUserId())) {
                    PinTask.getInstance().confirmReceive(message.getUid(), new BooleanCallback() {
                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            if (context != null) {
                                String reason = errorCode != null ? errorCode.getMessage() : "";
                                Toast.makeText(context, context.getResources().getString(R.string.rce_pin_confirm_failed) + reason, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onTrueOnUiThread() {

                            // On success the row is updated in place and the message is marked
                            // confirmed locally, so a rebind does not show the prompt again. Pin
                            // details are then refetched with no callback. The PinConfirmedEvent
                            // is posted even when context is null.
                            if (context != null) {
                                Toast.makeText(context, R.string.rce_pin_confirmed, Toast.LENGTH_SHORT).show();
                                viewHolderRef.unconfirmedLayout.setVisibility(View.GONE);
                                viewHolderRef.contentArea.setBackgroundResource(R.drawable.rce_pin_item_normal);
                                message.setConfirmed(true);
                                PinTask.getInstance().getPinDetail(message.getUid(), (SimpleResultCallback) null);
                            }
                            EventBus.getDefault().post(new PinConfirmedEvent(message.getUid()));

                        }
                    });
                } else if (context != null) {
                    Intent intent = new Intent(context, PinDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("messageInfo", message);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            }
        });

        // The tagged message lets the asynchronous spannable callback below detect a recycled row
        // by identity comparison.
        viewHolder.contentView.setTag(message);
        if (messages.get(position).getContent() != null) {
            final SpannableStringBuilder builder = new SpannableStringBuilder(
                    messages.get(position).getContent());
            AndroidEmoji.ensure(builder);
            // The text set now is whatever getSpannable returns at once; the spannable delivered
            // later to finish replaces it on the UI thread, but only if the view still carries
            // this message as its tag.
            viewHolder.contentView.setText(
                    TextViewUtils.getSpannable(messages.get(position).getContent(), new TextViewUtils.RegularCallBack() {
                        @Override
                        public void finish(final SpannableStringBuilder spannable) {

                            viewHolderRef.contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewHolderRef.contentView.getTag() == message) {
                                        viewHolderRef.contentView.setText(spannable);
                                    }
                                }
                            });

                        }
                    }));

            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(view.getContext(), PinDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("messageInfo", message);
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
            });

            // A link handler that returns false leaves the link unhandled. A rapid second tap is
            // swallowed by returning true. Any link whose lowercased form starts with http, which
            // also covers https, opens the in-app web view with the original link under
            // ExtraKeys.url, limited to this app's package.
            viewHolder.contentView.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
                @Override
                public boolean onLinkClick(String link) {
                    if (TextUtils.isEmpty(link)) {
                        return false;
                    }
                    if (Utils.isFastDoubleClick()) {
                        return true;
                    }
                    String url = link.toLowerCase();
                    if (url.startsWith("http") || url.startsWith("https")) {
                        Intent intent = new Intent(viewHolderRef.contentView.getContext(), RceWebViewActivity.class);
                        intent.setPackage(viewHolderRef.contentView.getContext().getPackageName());
                        intent.putExtra(ExtraKeys.url, link);
                        viewHolderRef.contentView.getContext().startActivity(intent);
                        return true;
                    }
                    return false;
                }
            }));
        } else {
            // A message without content clears the text and click listener so a recycled row does
            // not keep the previous message's content or open its details.
            viewHolder.contentView.setText(null);
            viewHolder.contentView.setOnClickListener(null);
        }


        return view;
    }

    /**
     * With this constructor, context and the list must be supplied through setContext and
     * setMessages before the adapter is displayed.
     */
    public PinMessageAdapter() {
    }

    public PinMessageAdapter(Context context, List<PinMessageInfo> messages) {
        this.context = context;
        this.messages = messages;
    }

    public Context getContext() {
        return context;
    }

    public void setMessages(List<PinMessageInfo> messages) {
        this.messages = messages;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Caches a row's subviews. It is stored as the row's tag in getView, and the tag checks above
     * are made on its views.
     */
    private static class ViewHolder {
        AsyncImageView portraitView;
        TextView timeView;
        TextView nameView;
        TextView contentView;
        TextView confirmView;
        private RelativeLayout unconfirmedLayout;
        private LinearLayout contentArea;
        RelativeLayout replyLayout;
        TextView replyView;
        RelativeLayout attachLayout;
        TextView attachView;
        RelativeLayout scheduleLayout;
        TextView scheduleView;
        ImageView unreadIcon;
        private RelativeLayout additionLayout;
        View redView;

    }


    /**
     * Negative or out-of-range positions are ignored instead of throwing.
     */
    public void removeMessage(int position) {
        if (position < 0) {
            return;
        }
        if (messages != null && position < messages.size()) {
            messages.remove(position);
        }
    }

    public void resetMessages(List<PinMessageInfo> messages) {
        this.messages = messages;
    }

    /**
     * Inserts at index into the current list; an index outside 0..size follows List.addAll and
     * throws.
     */
    public void insertMessages(int index, List<PinMessageInfo> messages) {
        this.messages.addAll(index, messages);
    }

    public void insertMessage(int index, PinMessageInfo info) {
        messages.add(index, info);
    }

    /**
     * Scans from the end, so a duplicated uid returns the last match; for example uids [a, b, a]
     * and uid a give 2, and no match gives -1. The uid must not be null.
     */
    public int indexOfUid(String uid) {
        int realIndex = -1;
        for (int i = getCount() - 1; i >= 0; i--) {
            if (uid.equals(((PinMessageInfo) getItem(i)).getUid())) {
                realIndex = i;
                break;
            }
        }
        return realIndex;
    }

}

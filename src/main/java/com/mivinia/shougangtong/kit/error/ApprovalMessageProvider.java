/*
 * Shows approval messages in the chat list as cards and opens their page when tapped. newView
 * inflates the card layout and stores its child views in a ViewHolder set as the view's tag.
 * bindView reads that tag back, so it can only bind views made by newView. It fills in the title,
 * content, start and end times, a bubble side and a colored status line. A tap starts
 * RceWebViewActivity with the message's extra as the URL. The summary built with a Context is the
 * plain content, and the one without a Context is null.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.message.ApprovalMessage;
import com.mivinia.shougangtong.lib.utils.DateUtils3;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.Date;

/**
 * Registers this provider for ApprovalMessage content and asks the chat list to show read state on
 * these items.
 */
@ProviderTag(messageContent = ApprovalMessage.class, showReadState = true)
public class ApprovalMessageProvider extends IContainerItemProvider.MessageProvider<ApprovalMessage> {

    private static final String  TAG                     = "ApprovalMessageItemProvider";
    /**
     * 需要审批
     */
    private static final int     STATUS_NEED_APPROVING   = 1;
    /**
     * 已批准
     */
    private static final int     STATUS_APPROVED         = 2;
    /**
     * 已拒绝
     */
    private static final int     STATUS_DENIED           = 3;

    /**
     * Built once per inflated view in newView and kept as the view's tag, so bindView does not
     * repeat the findViewById lookups.
     */
    private static class ViewHolder {
        LinearLayout layout;
        //卡片标题
        TextView title;
        //卡片内容
        TextView content;
        //卡片开始时间
        TextView startTime;
        //卡片结束时间
        TextView endTime;
        //卡片状态
        TextView status;
    }

    @Override
    public void bindView(View view, int i, ApprovalMessage message, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The layout's context supplies the strings and colors for the status line.
        Context context = holder.layout.getContext();
        holder.content.setText(message.getContent());

        // The bubble direction follows the message: sent messages get the right-hand file bubble
        // and received ones get the left-hand one.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        } else {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        }

        holder.title.setText(message.getTitle());
        // Start and end times are read as epoch milliseconds and shown as two-digit year, month,
        // day, hour and minute.
        holder.startTime.setText(DateUtils3.formatDate(new Date(message.getStartTime()), "yy/MM/dd HH:mm"));
        holder.endTime.setText(DateUtils3.formatDate(new Date(message.getEndTime()), "yy/MM/dd HH:mm"));

        // With a status outside 1 to 3, the status view keeps whatever text and color it last had;
        // on a reused view that is the previous message's status.
        switch (message.getStatus()) {
            case STATUS_NEED_APPROVING:
                holder.status.setText(context.getString(R.string.rce_approval_need_approving));
                holder.status.setTextColor(context.getResources().getColor(R.color.rce_approval_message_need_approving));
                break;
            case STATUS_APPROVED:
                holder.status.setText(context.getString(R.string.rce_approval_approved));
                holder.status.setTextColor(context.getResources().getColor(R.color.rce_approval_message_approved));
                break;
            case STATUS_DENIED:
                holder.status.setText(context.getString(R.string.rce_approval_denied));
                holder.status.setTextColor(context.getResources().getColor(R.color.rce_approval_message_denied));
                break;
            default:
                break;
        }


    }

    @Override
    public void onItemClick(View view, int i, ApprovalMessage message, UIMessage uiMessage) {
        // The message's extra is passed as the page URL, together with the isAbout flag set to
        // true.
        Intent intent = new Intent(view.getContext(), RceWebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ExtraKeys.url, message.getExtra());
        intent.putExtra(ExtraKeys.isAbout, true);
        // setPackage keeps the intent within this app's own package.
        intent.setPackage(view.getContext().getPackageName());
        view.getContext().startActivity(intent);
    }
    @Override
    public void onItemLongClick(View view, int i, ApprovalMessage message, UIMessage uiMessage) {}

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // against a container here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_approval_message, null);
        ViewHolder holder = new ViewHolder();
        holder.layout = (LinearLayout) view.findViewById(R.id.layout_approval);
        holder.title = (TextView) view.findViewById(R.id.tv_approval_title);
        holder.content = (TextView) view.findViewById(R.id.tv_approval_content);
        holder.startTime = (TextView) view.findViewById(R.id.tv_approval_start_time);
        holder.endTime = (TextView) view.findViewById(R.id.tv_approval_end_time);
        holder.status = (TextView) view.findViewById(R.id.tv_approval_status);
        view.setTag(holder);
        return view;
    }

    @Override
    public Spannable getContentSummary(Context context, ApprovalMessage approvalMessage) {
        // The conversation list summary is just the content text, without the title or status.
        return new SpannableString(approvalMessage.getContent());
    }

    @Override
    public Spannable getContentSummary(ApprovalMessage approvalMessage) {
        // The summary variant without a Context yields null, so only the Context-taking variant
        // produces text.
        return null;
    }
}

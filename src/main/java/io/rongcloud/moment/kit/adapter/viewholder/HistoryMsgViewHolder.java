/*
 * Binds one entry of the moments message history: who acted, whether it was a comment or a like,
 * when, and a preview of the feed it concerns. bind stores both repos, then fills the actor part
 * from the HistoryMsgRepo and the preview from the FeedRepo; either may be null, and that part is
 * then skipped. Row clicks and long presses hand the stored repos to listeners set by the adapter,
 * while taps on a portrait or a replied-to name go to MomentManager's event listener. Uncached
 * names show the raw id first and are swapped for the name when user info arrives.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.touch.MediaClickListener;
import io.rongcloud.moment.common.util.TimeUtils;
import io.rongcloud.moment.kit.adapter.HistoryMsgAdapter;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.SpannableTextView;
import io.rongcloud.moment.lib.model.FeedContent;
import io.rongcloud.moment.lib.model.FeedType;
import io.rongcloud.moment.lib.model.HistoryMsgData;
import io.rongcloud.moment.lib.model.HistoryMsgStatus;
import io.rongcloud.moment.lib.model.HistoryMsgType;
import io.rongcloud.moment.lib.model.MediaData;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;

import java.util.List;

public class HistoryMsgViewHolder extends RecyclerView.ViewHolder {
    private static final String LOG_TAG = "Moment";
    private final Context context;//上下文
    private final AsyncImageView portraitView;//头像
    private final SpannableTextView userNameView;//用户名字
    private final SpannableTextView commentView;//评论
    private final ImageView praiseIcon;//赞
    private final TextView timeView;//时间
    private final TextView contentView;//内容
    private final AsyncImageView contentImage;//图片
    /**
     * Set by the adapter; while null, the row ignores that gesture.
     */
    private HistoryMsgAdapter.OnItemClickListener itemClickListener;
    private HistoryMsgAdapter.OnItemLongClickListener itemLongClickListener;

    //数据源
    private HistoryMsgRepo historyRepo;//消息的数据源
    /**
     * May be null; the row click and long-press handlers pass it on as it is.
     */
    private FeedRepo feedRepo;//朋友圈的数据源

    public HistoryMsgViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        portraitView = itemView.findViewById(R.id.img_portrait);
        userNameView = itemView.findViewById(R.id.tv_user_name);
        commentView = itemView.findViewById(R.id.tv_comment);
        commentView.setIntercept(false);
        praiseIcon = itemView.findViewById(R.id.img_praise);
        timeView = itemView.findViewById(R.id.tv_time);
        contentView = itemView.findViewById(R.id.tv_content);
        contentImage = itemView.findViewById(R.id.img_content);

        //点击条目的事件回调
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reads the repo stored by the latest bind, so a recycled row reports its
                    // current entry.
                    itemClickListener.onItemClicked(feedRepo);
                }

            }
        });

        //长按条目的事件回调
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClicked(feedRepo, historyRepo, getAdapterPosition());
                }
                // The long press is reported as consumed even when no listener is set.
                return true;
            }
        });

        //用户头像点击事件的回调
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaClickListener listener = MomentManager.getInstance().getEventListener();
                // Ignored until a message repo is bound, since the user id comes from it.
                if (listener != null && historyRepo != null) {
                    listener.onClickItem(v, historyRepo.getUserId());
                }
            }
        });
    }

    /**
     * Chooses the preview by feed type: text feeds show the text view, while image and
     * text-and-image feeds both show only the first media item's thumbnail. An image feed without
     * media makes neither view visible, because bind hides both beforehand; any other type also
     * shows nothing.
     */
    private void bindFeedContent() {
        FeedContent content = feedRepo.getContentBean();
        // The content bean is dereferenced for these types, so it must be non-null.
        if (feedRepo.getFeedType() == FeedType.TYPE_TEXT.getValue()) {
            contentImage.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            String text = content.getText();
            contentView.setText(text);
        } else if (feedRepo.getFeedType() == FeedType.TYPE_IMAGE.getValue()) {
            List<MediaData> mediaDataList = content.getMediaData();
            //只显示第一张图片
            if (mediaDataList != null && mediaDataList.size() > 0) {
                MediaData data = mediaDataList.get(0);
                String url = data.getThumbnail();
                contentImage.setVisibility(View.VISIBLE);
                contentImage.loadUrl(url);
                contentView.setVisibility(View.GONE);
            }
        } else if (feedRepo.getFeedType() == FeedType.TYPE_TEXT_AND_IMAGE.getValue()) {
            //只显示第一张图片
            List<MediaData> mediaDataList = content.getMediaData();
            if (mediaDataList != null && mediaDataList.size() > 0) {
                MediaData data = mediaDataList.get(0);
                String url = data.getThumbnail();
                contentImage.setVisibility(View.VISIBLE);
                contentImage.loadUrl(url);
                contentView.setVisibility(View.GONE);
            }
        }
    }

    private void bindHistoryMsg() {
        // Comment rows show the comment view and hide the like icon; like rows do the reverse.
        if (historyRepo.getType() == HistoryMsgType.COMMENT.getValue()) {
            bindComment();
        } else if (historyRepo.getType() == HistoryMsgType.LIKE.getValue()) {
            commentView.setVisibility(View.GONE);
            praiseIcon.setVisibility(View.VISIBLE);
        }

        //用户信息
        String userId = historyRepo.getUserId();
        // The tag records which user this portrait belongs to; the callback below compares against
        // it to drop results after the row was recycled.
        portraitView.setTag(userId);
        // An empty user id clears name, portrait and time and ends binding here.
        if (TextUtils.isEmpty(userId)) {
            RLog.e(LOG_TAG, "userId is empty");
            userNameView.setText("");
            portraitView.setVisibility(View.INVISIBLE);
            timeView.setText("");
            return;
        }
        portraitView.setVisibility(View.VISIBLE);
        // A cached user fills name and portrait at once with no callback.
        UserInfo userInfo = MomentManager.getInstance().getCachedUserInfo(userId);
        if (userInfo != null) {
            userNameView.setText(userInfo.getName());
            portraitView.loadUrl(userInfo.getPortraitUri().toString());
        } else {
            // The raw id stays visible until the lookup returns a user.
            userNameView.setText(userId);

            //回调返回的用户可能已不是当前portraitView所承载的用户，增加一个判断
            MomentManager.getInstance().getUserInfo(userId, new MomentManager.UserInfoProvider.Callback() {
                @Override
                public void onResult(UserInfo userInfo) {
                    if (userInfo == null) {
                        return;
                    }
                    if (!userInfo.getUserId().equals(portraitView.getTag())) {
                        return;
                    }
                    portraitView.loadUrl(userInfo.getPortraitUri().toString());
                    userNameView.setText(userInfo.getName());
                }
            });
        }

        //时间
        long time = historyRepo.getCreateDt();
        // The time is only set when the user id is non-empty, since the empty-id branch returns
        // earlier.
        String friendlyTime = TimeUtils.formatDateTime(time, timeView.getContext());
        timeView.setText(friendlyTime);
    }

    public void setItemClickListener(HistoryMsgAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(HistoryMsgAdapter.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * The history part binds first; both preview views are then hidden so bindFeedContent starts
     * blank, and a null feed leaves no preview.
     */
    public void bind(HistoryMsgData historyMsgData) {
        historyRepo = historyMsgData.getHistoryMsgRepo();
        feedRepo = historyMsgData.getFeedBean();

        if (historyRepo != null) {
            bindHistoryMsg();
        }
        contentImage.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        if (feedRepo != null) {
            bindFeedContent();
        }
    }

    /**
     * Deleted comments show a fixed notice; otherwise a reply target builds the replied label, a
     * clickable name, a colon and the content, and without a target only the content is shown.
     */
    private void bindComment() {
        commentView.setVisibility(View.VISIBLE);
        praiseIcon.setVisibility(View.GONE);
        if (historyRepo.getStatus() == HistoryMsgStatus.DELETED.getValue()) {
            commentView.setText(R.string.rc_moment_comments_already_delete);
            return;
        }
        // Null content logs and returns, leaving the view's earlier text in place.
        if (historyRepo.getCommentContent() == null) {
            RLog.e(LOG_TAG, "comments is null");
            return;
        }

        commentView.setTextColor(ContextCompat.getColor(context, R.color.rcm_color_tv_history_comment));
        String colon = context.getResources().getString(R.string.rc_reply_colon);
        int color = context.getResources().getColor(R.color.rcm_color_tv_name);
        // Final so the span listener can capture it and report the replied-to user on tap.
        final String replyTo = historyRepo.getReplyTo();
        SpannableTextView.OnSpanClickListener spanClickListener = new SpannableTextView.OnSpanClickListener() {
            @Override
            public void onSpanClick(View view) {
                MediaClickListener listener = MomentManager.getInstance().getEventListener();
                if (listener != null) {
                    listener.onClickItem(view, replyTo);
                }
            }
        };
        if (!TextUtils.isEmpty(replyTo)) {
            String replied = context.getResources().getString(R.string.rc_replied);
            // Cleared first because the view is reused across rows.
            commentView.clearText();
            commentView.append(replied);
            final UserInfo replyUserInfo = MomentManager.getInstance().getCachedUserInfo(replyTo);
            if (replyUserInfo != null) {

                commentView.appendClickable(replyUserInfo.getName(), color, spanClickListener).append(colon).append(historyRepo.getCommentContent());
            } else {
                // The array receives the created span so the callback can locate the id text and
                // replace it with the name.
                final ClickableSpan[] spans = new ClickableSpan[1];
                commentView.appendClickable(replyTo, color, spanClickListener, spans).append(colon).append(historyRepo.getCommentContent());
                final ClickableSpan span = spans[0];
                MomentManager.getInstance().getUserInfo(replyTo, new MomentManager.UserInfoProvider.Callback() {
                    @Override
                    public void onResult(UserInfo userInfo) {
                        if (userInfo == null) {
                            return;
                        }
                        int start = commentView.getSpanStart(span);
                        int end = commentView.getSpanEnd(span);
                        if (start != -1 && end != -1) {
                            commentView.replaceText(userInfo.getName(), start, end);
                        } else {
                            RLog.e(LOG_TAG,"start:" + start + ",end:" + end + ",name:" + userInfo.getName()
                                    + ",id:" + userInfo.getUserId() + ",text:" + ",span:" + span);
                        }

                    }
                });
            }
            // Called only after the span-building branch; the plain branch below uses setText
            // instead.
            commentView.refresh();
        } else {
            commentView.clearText();
            // Plain comments go through setText, so no clickable span remains from an earlier
            // bind.
            commentView.setText(historyRepo.getCommentContent());
        }
    }

}

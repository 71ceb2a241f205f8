/*
 * Binds one feed row of the moments list: author name and portrait, text, relative time, a delete
 * link on the signed-in user's own feeds, and a block of likes and comments. bind stores the row's
 * FeedRepo, which later clicks and async user lookups read, so it must run before any click is
 * handled; setActionListener must also be called first, since several handlers use the listener
 * directly. Taps are forwarded to MainFeedAdapter.MainFeedListener with the current adapter
 * position, and the like/comment popup is closed through the DismissListener installed when it
 * opens. Names not yet cached show the raw user id and are replaced in place when MomentManager
 * returns user info.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.common.util.TimeUtils;
import io.rongcloud.moment.kit.adapter.FeedRowState;
import io.rongcloud.moment.kit.adapter.MainFeedAdapter;
import io.rongcloud.moment.kit.views.AutoExpandTextView;
import io.rongcloud.moment.kit.views.CommentLayout;
import io.rongcloud.moment.kit.views.PraiseCommentPopup;
import io.rongcloud.moment.kit.views.SpannableTextView;
import io.rongcloud.moment.lib.model.FeedContent;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.PraiseRepo;

import java.util.ArrayList;
import java.util.List;

import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, AutoExpandTextView.OnExpandClickListener {
    private final static String TAG = FeedViewHolder.class.getSimpleName();
    protected Context context;
    private ImageView praiseCommentIcon;//赞，评论
    private CommentLayout commentLayout;
    private AutoExpandTextView describeView;
    private AsyncImageView headImage;
    private TextView timeView;
    private TextView deleteView;
    private TextView nameView;//名字
    private SpannableTextView praiseView;//赞列表
    private View praiseContainer;//赞的父容器
    private View commentContainer;//评论的父容器
    private View praiseDivider;//赞和评论中间的
    private View triangleView;
    private View bottomDivider;
    /**
     * Created once per holder and reused; bindComments only swaps its list on each bind.
     */
    private CommentAdapter commentAdapter;
    /**
     * Closer for the popup opened last from this holder; dispatchDismiss calls it.
     */
    private DismissListener dismissListener;
    /**
     * Also compared by identity in the user-info callback of bindUser to drop results meant for a
     * feed this holder no longer shows.
     */
    private FeedRepo feedRepo;//当前item的数据源
    /**
     * Receives every row action; it must be set before user interaction because the delete,
     * long-press, expand and span handlers call it without checking for null.
     */
    protected MainFeedAdapter.MainFeedListener actionListener;


    /**
     * Looks up each child view once and wires the holder itself as click and long-click listener;
     * onClick then dispatches by view id.
     */
    FeedViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        praiseCommentIcon = itemView.findViewById(R.id.img_praise_comment);
        commentLayout = itemView.findViewById(R.id.view_comment);
        describeView = itemView.findViewById(R.id.tv_describe);
        headImage = itemView.findViewById(R.id.img_head);
        timeView = itemView.findViewById(R.id.tv_time);
        deleteView = itemView.findViewById(R.id.tv_delete);
        nameView = itemView.findViewById(R.id.tv_name);
        praiseView = itemView.findViewById(R.id.view_praise);
        praiseContainer = itemView.findViewById(R.id.ll_praise);
        commentContainer = itemView.findViewById(R.id.ll_comment);
        praiseDivider = itemView.findViewById(R.id.divider_praise_comment);
        triangleView = itemView.findViewById(R.id.img_triangle);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);

        praiseCommentIcon.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        //头像和名字的点击事件
        headImage.setOnClickListener(this);
        nameView.setOnClickListener(this);

        //文本的点击和长按事件
        describeView.setOnClickListener(this);
        describeView.setOnLongClickListener(this);

        // One comment adapter per holder, attached once so later binds only refresh its data.
        commentAdapter = new CommentAdapter();
        commentLayout.setAdapter(commentAdapter);
        praiseView.setClickedBackgroundColor(context.getResources().getColor(R.color.rcm_color_bg_link_text_clicked));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_praise_comment) {
            // A new popup is built on every tap and handed to the listener before its own buttons
            // are wired and it is shown.
            final PraiseCommentPopup popup = new PraiseCommentPopup(context);
            actionListener.onPopUpWindowClicked(popup, getAdapterPosition());
            // getAdapterPosition is read when a popup button is pressed, not when the popup
            // opened, so a row that moved in between reports its new position.
            popup.setListener(new PraiseCommentPopup.PraiseCommentListener() {
                @Override
                public void onCommentClick() {
                    if (actionListener != null) {
                        actionListener.onCommentButtonClicked(getAdapterPosition());
                    }
                }

                @Override
                public void onPraiseClick() {
                    if (actionListener != null) {
                        actionListener.onPraiseButtonClicked(getAdapterPosition());
                    }
                }
            });

            // Replaces any earlier hook, so dispatchDismiss closes only the most recently opened
            // popup of this holder; the hook ignores the position it is given.
            setDismissListener(new DismissListener() {
                @Override
                public void onDismiss(int id) {
                    popup.dismiss();
                }
            });

            popup.showAbove(view);
        } else if (id == R.id.tv_name || id == R.id.img_head) {
            if (actionListener != null) {
                // Reads the stored feed, so a tap before the first bind would find no repo.
                String userId = feedRepo.getUserId();
                actionListener.onNameOrPortraitClicked(view, userId);
            }
        } else if (id == R.id.tv_delete){
            actionListener.onDeleteFeedClicked(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        actionListener.onContentLongClicked(describeView.getText());
        return false;
    }

    /**
     * Formats the creation time with TimeUtils and shows the delete link only when the feed's user
     * id equals the signed-in user's id.
     */
    private void bindTime(FeedRepo feedRepo) {
        long time = feedRepo.getCreateDt();
        String friendlyTime = TimeUtils.formatRelativeTime(time, context);
        timeView.setText(friendlyTime);
        // Requires a signed-in user, since the current user id is the receiver of equals.
        if (RongIMClient.getInstance().getCurrentUserId().equals(feedRepo.getUserId())) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * feedRepo is stored first because bindComments reads the field rather than a parameter and
     * the user callback compares against it.
     */
    public void bind(FeedRowState feedRowState) {
        this.feedRepo = feedRowState.getFeedRepo();
        bindUser(feedRowState.getFeedRepo());
        bindContent(feedRowState.getFeedRepo());
        bindTime(feedRowState.getFeedRepo());
        bindComments();
        bindDivider(feedRowState);
    }

    /**
     * INVISIBLE keeps the divider's space, unlike GONE, so row height does not change with the
     * flag.
     */
    private void bindDivider(FeedRowState feedRowState) {
        if (!feedRowState.isVisible()) {
            bottomDivider.setVisibility(View.INVISIBLE);
        } else {
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the raw user id at once, then asks MomentManager for user info and fills in the name
     * and portrait when it arrives.
     */
    private void bindUser(FeedRepo feedRepo) {
        nameView.setText(feedRepo.getUserId());
        String cId = RongIMClient.getInstance().getCurrentUserId();

        String userId = feedRepo.getUserId();
        if ( userId.equals(cId)) {
            userId = cId;
        }
        MomentManager.getInstance().getUserInfo(userId, new MomentManager.UserInfoProvider.Callback() {
            @Override
            public void onResult(UserInfo ui) {
                // Holders are recycled: if bind has since run for another feed, the stored repo
                // differs by identity and this late result is dropped.
                if (FeedViewHolder.this.feedRepo != feedRepo) {
                    return;
                }
                // With no user info the portrait is reset while the name keeps showing the user
                // id.
                if (ui == null) {
                    headImage.setAvatar("");
                    return;
                }
                nameView.setText(ui.getName());
                String uri = PortraitGenerator.getUserPortraitUri(ui);
                headImage.setAvatar(uri, ui.getName(), ui.getUserId(), io.rongcloud.moment.R.drawable.rcm_default_image);
            }
        });
    }

    private void bindContent(FeedRepo feedRepo) {
        //点击文本展开或收起功能点击事件
        describeView.setTag(getAdapterPosition());
        describeView.setOnExpandClickListener(this);

        // No content or empty text both hide the description, so a photo-only feed shows no text
        // line.
        FeedContent feedContent = feedRepo.getContentBean();
        if (feedContent != null) {
            if (TextUtils.isEmpty(feedContent.getText())) {
                describeView.setVisibility(View.GONE);
            } else {
                describeView.setVisibility(View.VISIBLE);
                describeView.setText(feedContent.getText());
            }
        } else {
            describeView.setVisibility(View.GONE);
        }

    }

    /**
     * Public so callers can refresh only likes and comments after the feed's lists change; it
     * reads the stored feedRepo, so bind must have run first, and both lists must be non-null.
     */
    public void bindComments() {
        List<CommentRepo> commentRepos = feedRepo.getComments();
        List<PraiseRepo> praiseRepos = feedRepo.getPraises();

        // With 0 comments and 0 likes every part of the block, including the triangle pointer, is
        // hidden and the method returns before the adapter is updated, so the adapter keeps its
        // earlier list behind a hidden container.
        if (commentRepos.size() == 0 && praiseRepos.size() == 0) {
            praiseContainer.setVisibility(View.GONE);
            praiseDivider.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
            triangleView.setVisibility(View.GONE);
            return;
        }

        boolean hasComments = false;
        boolean hasPraises = false;

        // The adapter gets a new list holding the same elements, not the repo's own list; the
        // loops also set the flags used below.
        List<CommentRepo> commentData = new ArrayList<>();
        List<PraiseRepo> praiseData = new ArrayList<>();
        for (CommentRepo repo : commentRepos) {
            commentData.add(repo);
            hasComments = true;
        }
        for (PraiseRepo repo : praiseRepos) {
            praiseData.add(repo);
            hasPraises = true;
        }

        // Swap first, then notify, so the comment layout rebuilds its rows from the new list.
        commentAdapter.setComments(commentData);
        commentAdapter.notifyDataSetChanged();

        String split = context.getResources().getString(R.string.rc_praise_split);

        // bindPraises leaves the separator after the last name as well; it is trimmed below.
        bindPraises(praiseData, split);

        if (hasComments || hasPraises) {
            triangleView.setVisibility(View.VISIBLE);
            // The divider between likes and comments only shows when both exist; for example 2
            // likes and 0 comments hide it.
            if (hasPraises && hasComments) {
                praiseDivider.setVisibility(View.VISIBLE);
            } else {
                praiseDivider.setVisibility(View.GONE);
            }
            if (hasPraises) {
                //去掉末尾多余的分隔符
                praiseView.deleteText(praiseView.length() - split.length(), praiseView.length());
                praiseContainer.setVisibility(View.VISIBLE);
            } else {
                praiseContainer.setVisibility(View.GONE);
            }
            if (hasComments) {
                commentContainer.setVisibility(View.VISIBLE);
            } else {
                commentContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the like line from scratch: each liker becomes a clickable name, or the raw id when
     * not cached, followed by the separator; refresh is called once after all entries are
     * appended.
     */
    private void bindPraises(List<PraiseRepo> praiseRepos, String split) {
        praiseView.clearText();
        int size = praiseRepos.size();
        for (int i = 0; i < size; i++) {
            String userId = praiseRepos.get(i).getUserId();
            UserClickListener listener = new UserClickListener(userId);
            final UserInfo userInfo = MomentManager.getInstance().getCachedUserInfo(userId);
            int color = context.getResources().getColor(R.color.rcm_color_tv_name);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            if (userInfo != null) {
                praiseView.appendClickable(userInfo.getName(), color, listener);
                praiseView.appendStyled(split, colorSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // The one-element array receives the span that appendClickable creates, so the
                // callback can find where the id text sits now, even after earlier names were
                // replaced by longer or shorter ones.
                final ClickableSpan[] spans = new ClickableSpan[1];
                praiseView.appendClickable(userId, color, listener, spans);
                praiseView.appendStyled(split, colorSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                MomentManager.getInstance().getUserInfo(userId, new MomentManager.UserInfoProvider.Callback() {
                    @Override
                    public void onResult(UserInfo userInfo) {
                        if (userInfo == null) {
                            return;
                        }
                        // Positions come from the span, not from offsets saved at append time; a
                        // -1 start or end is taken as the span being gone, for example after the
                        // line was cleared for a rebind, and the result is ignored.
                        int start = praiseView.getSpanStart(spans[0]);
                        int end = praiseView.getSpanEnd(spans[0]);
                        if (start != -1 && end != -1) {
                            praiseView.replaceText(userInfo.getName(), start, end);
                        }
                    }
                });
            }
        }
        praiseView.refresh();
    }

    /**
     * Clickable span drawn in the name color without underline; its click only logs the widget's
     * tag.
     */
    private class DeleteTextSpan extends ClickableSpan {
        private final static String TAG = "DeleteTextClick";

        @Override
        public void onClick(View widget) {
            RLog.i(TAG, "onClick() widget.getTag() = " + widget.getTag());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.rcm_color_tv_name));
            ds.setUnderlineText(false);
        }
    }


    /**
     * Carries one user id so each name span reports its own user to onNameOrPortraitClicked.
     */
    private class UserClickListener implements SpannableTextView.OnSpanClickListener {
        private String userId = "";

        UserClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onSpanClick(View view) {
            actionListener.onNameOrPortraitClicked(view, userId);
        }
    }


    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Lets the adapter close this row's popup; nothing happens if no popup was opened yet.
     */
    public void dispatchDismiss(int position) {
        if (dismissListener != null) {
            dismissListener.onDismiss(position);
        }
    }

    public void setActionListener(MainFeedAdapter.MainFeedListener listener) {
        actionListener = listener;
    }

    public interface DismissListener {
        void onDismiss(int position);
    }

    @Override
    public void onExpandClick(boolean isOpened) {
        actionListener.onContentExpandClick(getAdapterPosition(), isOpened);
    }

    /**
     * Feeds CommentLayout one SpannableTextView per comment, built as commenter name, optional
     * reply label and target name, colon, then content.
     */
    private class CommentAdapter extends CommentLayout.Adapter {
        /**
         * Starts empty so getItemCount works before the first setComments.
         */
        private List<CommentRepo> comments = new ArrayList<>();

        public void setComments(List<CommentRepo> comments) {
            this.comments = comments;
        }

        @Override
        protected int getItemCount() {
            return comments.size();
        }

        @Override
        protected View createView(ViewGroup parent) {
            // Inflated with attachToRoot false; the layout's root must be a SpannableTextView or
            // the cast fails.
            SpannableTextView spannableTextView = (SpannableTextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rcm_item_comment_public, parent, false);
            spannableTextView.setClickedBackgroundColor(parent.getContext().getResources().getColor(R.color.rcm_color_bg_link_text_clicked));
            return spannableTextView;
        }

        @Override
        protected void bindView(int position, View view) {
            final CommentRepo comment = comments.get(position);
            String commentUserId = comment.getUserId();
            String replyToUserId = comment.getReplyToId();

            String replyTxt = "";
            // The label is fetched when the reply id is not the empty string, but it is appended
            // only in the reply step below, which also skips null.
            if (!"".equals(replyToUserId)) {
                replyTxt = context.getResources().getString(R.string.rc_reply);
            }

            final String colon = context.getResources().getString(R.string.rc_reply_colon);
            int color = context.getResources().getColor(R.color.rcm_color_tv_name);

            final SpannableTextView textView = (SpannableTextView) view;
            // Views are reused across comments, so earlier spans and text are cleared first.
            textView.clearText();
            UserClickListener userClickListener = new UserClickListener(commentUserId);
            UserClickListener replyUserListener = new UserClickListener(replyToUserId);
            final UserInfo commentUserInfo = MomentManager.getInstance().getCachedUserInfo(commentUserId);

            if (commentUserInfo != null) {
                textView.appendClickable(commentUserInfo.getName(), color, userClickListener);
            } else {
                // Same span-tracking pattern as the like line: the id is shown now and swapped for
                // the name when user info arrives.
                final ClickableSpan[] spans = new ClickableSpan[1];
                textView.appendClickable(commentUserId, color, userClickListener, spans);
                final ClickableSpan span = spans[0];
                MomentManager.getInstance().getUserInfo(commentUserId, new MomentManager.UserInfoProvider.Callback() {
                    @Override
                    public void onResult(UserInfo userInfo) {
                        if (userInfo == null) {
                            return;
                        }
                        int start = textView.getSpanStart(span);
                        int end = textView.getSpanEnd(span);
                        if (start != -1 && end != -1) {
                            textView.replaceText(userInfo.getName(), start, end);
                        } else {
                            RLog.i(TAG, "2-start:" + start + ",end:" + end + ",name:" + userInfo.getName()
                                    + ",id:" + userInfo.getUserId() + ",text:" + praiseView.getText() + ",span:" + span);
                        }
                    }
                });
            }

            // A reply adds the label and a second clickable name for the target, resolved the same
            // way as the commenter.
            if (!TextUtils.isEmpty(replyToUserId)) {
                final UserInfo replyUserInfo = MomentManager.getInstance().getCachedUserInfo(replyToUserId);
                if (replyUserInfo != null) {
                    String replyToNickName = replyUserInfo.getName();
                    textView.append(replyTxt).appendClickable(replyToNickName, color, replyUserListener);
                } else {
                    final ClickableSpan[] spans = new ClickableSpan[1];
                    textView.append(replyTxt).appendClickable(replyToUserId, color, replyUserListener, spans);
                    final ClickableSpan  span = spans[0];
                    MomentManager.getInstance().getUserInfo(replyToUserId, new MomentManager.UserInfoProvider.Callback() {
                        @Override
                        public void onResult(UserInfo userInfo) {
                            if (userInfo == null) {
                                return;
                            }
                            int start = textView.getSpanStart(span);
                            int end = textView.getSpanEnd(span);
                            if (start != -1 && end != -1) {
                                textView.replaceText(userInfo.getName(), start, end);
                            } else {
                                RLog.i(TAG, "3-start:" + start + ",end:" + end + ",name:" + userInfo.getName()
                                        + ",id:" + userInfo.getUserId() + ",text:" + praiseView.getText() + ",span:" + span);
                            }
                        }
                    });
                }
            }
            // Colon and content come last, so replacing a name later only shifts the text behind
            // it within this view.
            textView.append(colon).append(comment.getContent());
            textView.setBackgroundResource(R.drawable.rc_selector_comment_text_view);
            // Returns true so the long press is consumed and no click follows it.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    actionListener.onCommentItemLongClicked(comment.getContent());
                    return true;
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offset is the distance from this comment's bottom to the bottom of the
                    // enclosing container plus its parent's bottom padding; for example a 300px
                    // container, 16px padding and a comment ending at 120px give 196. This needs
                    // the text view to sit two ViewGroups deep.
                    ViewGroup commentContainer2 = (ViewGroup) textView.getParent();
                    ViewGroup commentContainer3 = (ViewGroup) commentContainer2.getParent();
                    int bottomOffset = commentContainer3.getPaddingBottom();
                    int top = commentContainer2.getHeight() + bottomOffset - textView.getBottom();
                    actionListener.onCommentItemClicked(getAdapterPosition(), comment.getCommentId(), top);
                }
            });
            // Called once after all parts are appended.
            textView.refresh();
        }
    }
}

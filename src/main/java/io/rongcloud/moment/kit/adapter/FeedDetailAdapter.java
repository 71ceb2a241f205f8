/*
 * Shows one feed in detail as a single RecyclerView list made of three kinds of rows: the feed
 * body, an optional row of avatars for users who praised it, and comment rows. Each row item
 * reports a layout resource id from getType(). That id is used as the view type, so
 * onCreateViewHolder can inflate the matching layout and build the matching holder. The adapter
 * changes its own list when comments or praise are added or removed, and sends the matching
 * RecyclerView notifications. The holders fill in user names and portraits from MomentManager's
 * cache. On a cache miss they first show a placeholder and then update the row when an async
 * lookup returns. Clicks go out through one shared FeedActionListener.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.touch.FeedActionListener;
import io.rongcloud.moment.common.util.TimeUtils;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.AutoExpandTextView;
import io.rongcloud.moment.kit.views.NineGridImageView;
import io.rongcloud.moment.kit.views.PraiseCommentPopup;
import io.rongcloud.moment.kit.views.SpannableTextView;
import io.rongcloud.moment.kit.views.TagGroup;
import io.rongcloud.moment.lib.MomentsManager;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailAdapter extends RecyclerView.Adapter<FeedDetailAdapter.BaseViewHolder<FeedDetailAdapter.FeedDetailItem, FeedActionListener>> {
    private static final String TAG = "a";

    /**
     * The view type constants are the row layout resource ids. getItemViewType returns them as
     * they are, and onCreateViewHolder compares against them.
     */
    public static final int CONTENT_VIEW_TYPE = R.layout.rcm_item_feed_detail_content;
    public static final int PRAISE_VIEW_TYPE = R.layout.rcm_item_feed_detail_praise;
    public static final int COMMENT_VIEW_TYPE = R.layout.rcm_item_feed_detail_comment;

    /**
     * The list passed to the constructor or to setData is stored as the same reference, not
     * copied. Later changes made by addComment, remove and the other mutators therefore also
     * change the caller's list.
     */
    private List<FeedDetailItem> items = new ArrayList<>();
    private FeedActionListener listener;

    public FeedDetailAdapter(List<FeedDetailItem> items) {
        this.items = items;
    }

    public FeedDetailAdapter() {
    }

    /**
     * Only swaps the backing list and sends no change notification. The caller must notify the
     * adapter itself, for example with notifyDataSetChanged.
     */
    public void setData(List<FeedDetailItem> items) {
        this.items = items;
    }

    /**
     * Removes only the first praise row it finds, then stops. It reports the removal at adapter
     * position 1 whatever index was found, so it relies on the praise row sitting directly after
     * the content row.
     */
    public void removePraise() {
        for (int i = 0; i < items.size(); i++) {
            FeedDetailItem item = items.get(i);
            if (item.getType() == PRAISE_VIEW_TYPE) {
                items.remove(item);
                notifyItemRemoved(1);
                break;
            }
        }
    }

    /**
     * Reads the last item, so the list must not be empty. groupIndex counts the run of comments at
     * the end of the list. For example, with rows content, praise, the new comment gets 0. Adding
     * another gives 1, then 2. Only index 0 shows the comment icon in CommentViewHolder.
     */
    public void addComment(CommentItem item) {
        FeedDetailItem lastItem = items.get(items.size() - 1);
        if (lastItem.getType() == COMMENT_VIEW_TYPE) {
            item.groupIndex = ((CommentItem) lastItem).groupIndex + 1;
        } else {
            item.groupIndex = 0;
        }
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * indexOf uses equals, and CommentItem does not override it, so only the same object instance
     * is found. Nothing happens when the item is not in the list.
     */
    public void removeComment(CommentItem item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            remove(position);
        }
    }

    /**
     * Inserts without touching any comment's groupIndex, so the caller must keep the run numbering
     * consistent when inserting comments.
     */
    public void insertItem(int position, FeedDetailItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * When the removed row was the first comment of a run (groupIndex 0), the comment that moves
     * into its index takes over groupIndex 0, so the comment icon stays at the top of the run. For
     * example, removing comment 0 from [content, c0, c1] turns c1 into the new group head. The
     * removed item is returned.
     */
    public FeedDetailItem remove(int position) {
        FeedDetailItem item = items.remove(position);
        if (item.getType() == COMMENT_VIEW_TYPE && ((CommentItem) item).groupIndex == 0) {
            if (position < items.size()) {
                FeedDetailItem next = items.get(position);
                if (next.getType() == COMMENT_VIEW_TYPE) {
                    ((CommentItem) next).groupIndex = 0;
                    notifyItemChanged(position + 1);
                }
            }
        }
        notifyItemRemoved(position);
        return item;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder viewHolder = null;
        if (viewType == CONTENT_VIEW_TYPE) {
            View itemView = inflater.inflate(R.layout.rcm_item_feed_detail_content, parent, false);
            viewHolder = new ContentViewHolder(itemView);
        } else if (viewType == PRAISE_VIEW_TYPE) {
            View itemView = inflater.inflate(R.layout.rcm_item_feed_detail_praise, parent, false);
            viewHolder = new PraiseViewHolder(itemView);
        } else if (viewType == COMMENT_VIEW_TYPE) {
            View itemView = inflater.inflate(R.layout.rcm_item_feed_detail_comment, parent, false);
            viewHolder = new CommentViewHolder(itemView);
        }
        if (viewHolder != null) {
            viewHolder.setListener(listener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<FeedDetailItem, FeedActionListener> holder, int position) {
        // Each holder subclass casts the item to its own item type inside bind. The item's getType
        // must therefore agree with the holder chosen for that view type.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(FeedActionListener listener) {
        this.listener = listener;
    }

    /**
     * Base holder for every row. T is the item type it binds, and V is the listener type used by
     * its click handlers.
     */
    public static abstract class BaseViewHolder<T extends FeedDetailItem, V> extends RecyclerView.ViewHolder {

        /**
         * Stays null until setListener is called. The click handlers in the subclasses call it
         * without a null check.
         */
        protected V listener;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item);

        public void setListener(V listener) {
            this.listener = listener;
        }
    }

    /**
     * 内容布局
     */
    public static class ContentViewHolder extends BaseViewHolder<ContentItem, FeedActionListener> {
        private AsyncImageView portraitView;
        private SpannableTextView nameView;
        private TextView timeView;
        private TextView deleteView;
        private AutoExpandTextView contentView;
        private NineGridImageView imageGrid;
        private ImageView praiseIcon;
        private View triangle;
        private Context context;

        /**
         * Looks up the child views once per holder and reuses them on every bind.
         */
        public ContentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            portraitView = itemView.findViewById(R.id.img_portrait);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            deleteView = itemView.findViewById(R.id.tv_delete);
            contentView = itemView.findViewById(R.id.tv_content);
            imageGrid = itemView.findViewById(R.id.niv_pictures);
            praiseIcon = itemView.findViewById(R.id.img_praise_comment);
            triangle = itemView.findViewById(R.id.img_triangle);

            nameView.setClickedBackgroundColor(context.getResources().getColor(R.color.rcm_color_bg_link_text_clicked));

            // Returning false does not consume the long press, so any other long-press or click
            // handling still runs.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onContentLongClicked(contentView.getText());
                    return false;
                }
            });
        }


        @Override
        public void bind(ContentItem item) {
            final String userId = item.userId;

            // The triangle is shown or hidden on each bind, so a recycled holder does not keep the
            // previous row's state.
            if (item.showTriangle) {
                triangle.setVisibility(View.VISIBLE);
            } else {
                triangle.setVisibility(View.GONE);
            }

            // The delete action appears only when the feed's author matches the id from
            // MomentsManager.getCurrentUserId3().
            if (MomentsManager.getInstance().getCurrentUserId3().equals(userId)) {
                deleteView.setText(context.getResources().getString(R.string.rc_moment_comment_delete));
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFeedDeleteClick();
                    }
                });
            } else {
                deleteView.setVisibility(View.GONE);
            }

            // On a cache hit the name and portrait are set at once. On a miss the raw user id and
            // a default portrait are shown first, and the callback replaces them when user info
            // arrives. A null result leaves the placeholder in place.
            UserInfo user = MomentManager.getInstance().getCachedUserInfo(userId);
            final int color = context.getResources().getColor(R.color.rcm_color_tv_name);
            nameView.clearText();
            SpannableTextView.OnSpanClickListener spanClickListener = new SpannableTextView.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    listener.onNameOrPortraitClick(nameView, userId);
                }
            };
            if (user == null) {
                nameView.appendClickable(userId, color, spanClickListener);
                portraitView.setImageResource(R.drawable.rcm_default_portrait);
                MomentManager.getInstance().getUserInfo(userId, new MomentManager.UserInfoProvider.Callback() {
                    @Override
                    public void onResult(UserInfo user) {
                        if (user == null) {
                            return;
                        }
                        nameView.clearText();
                        nameView.appendClickable(user.getName(), color, spanClickListener).refresh();
                        portraitView.loadUrl(user.getPortraitUri().toString());
                    }
                });
            } else {
                nameView.appendClickable(user.getName(), color, spanClickListener);
                portraitView.loadUrl(user.getPortraitUri().toString());
            }
            // Text appended to the SpannableTextView is not shown until refresh is called. That is
            // why it runs after both branches.
            nameView.refresh();
            if (TextUtils.isEmpty(item.content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(item.content);
            }
            timeView.setText(TimeUtils.formatRelativeTime(item.time, context));
            // A fresh grid adapter is built on each bind so that its image-click handler captures
            // this item's URL list. The cast in onImageClick requires imageUrls to be an
            // ArrayList, otherwise it throws ClassCastException. The list is sent to
            // ScanPicturesActivity along with the URL that was tapped.
            imageGrid.setAdapter(new NineGridImageView.Adapter() {
                @Override
                protected ImageView createImageView() {
                    return new AsyncImageView(context);
                }

                @Override
                protected void onImageLoad(ImageView imageView, int position, String url) {
                    ((AsyncImageView) imageView).loadUrl(url);
                }

                @Override
                protected void onImageClick(ImageView imageView, int position, String url) {
                    Intent intent = new Intent(context, ScanPicturesActivity.class);
                    intent.putStringArrayListExtra("image_uri_all", (ArrayList<String>) item.imageUrls);
                    intent.putExtra("image_uri_current", url);
                    context.startActivity(intent);
                }
            });
            imageGrid.setImageUrls(item.imageUrls);
            // The portrait and the whole name view share one click handler, which passes
            // portraitView as the anchor. The name span has its own handler, which passes nameView
            // instead.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onNameOrPortraitClick(portraitView, userId);
                }
            };
            portraitView.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            // A new popup is created on every tap. It is handed to the listener before its own
            // callbacks are set and before it is shown above the icon. Its praise and comment
            // choices are passed straight on to the listener.
            praiseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PraiseCommentPopup popup = new PraiseCommentPopup(context);
                    listener.onPopupWindowClick(popup);
                    popup.setListener(new PraiseCommentPopup.PraiseCommentListener() {
                        @Override
                        public void onPraiseClick() {
                            listener.onPraiseClick();
                        }

                        @Override
                        public void onCommentClick() {
                            listener.onCommentClick();
                        }
                    });
                    popup.showAbove(praiseIcon);
                }
            });
        }
    }

    /**
     * 点赞布局
     */
    public static class PraiseViewHolder extends BaseViewHolder<PraiseItem, FeedActionListener> {
        /**
         * Container that receives one avatar view per user who praised the feed.
         */
        private TagGroup tagGroup;
        private Context context;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tagGroup = itemView.findViewById(R.id.tg_praise);
        }

        @Override
        public void bind(PraiseItem item) {
            // Clears the avatars from any earlier bind, because a recycled holder would otherwise
            // add a second set.
            tagGroup.removeAllViews();
            List<String> userIds = item.userIds;
            // Width and height come from the same dimension, so each avatar is square.
            int width = (int) context.getResources().getDimension(R.dimen.moment_dimens_size_36);
            int height = (int) context.getResources().getDimension(R.dimen.moment_dimens_size_36);
            // One LayoutParams instance is shared by every avatar added in this bind.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            for (String id : userIds) {
                final AsyncImageView imageView = new AsyncImageView(context);
                imageView.setRadius((int) context.getResources().getDimension(R.dimen.moment_dimens_size_2));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each avatar's click handler captures its own user id from the loop.
                        listener.onNameOrPortraitClick(view, id);
                    }
                });
                // Same cache-then-fetch pattern as the content row: a default portrait on a miss,
                // replaced when the async result is not null.
                UserInfo user = MomentManager.getInstance().getCachedUserInfo(id);
                if (user == null) {
                    imageView.setImageResource(R.drawable.rcm_default_portrait);
                    MomentManager.getInstance().getUserInfo(id, new MomentManager.UserInfoProvider.Callback() {

                        @Override
                        public void onResult(UserInfo user) {
                            if (user == null) {
                                return;
                            }
                            imageView.loadUrl(user.getPortraitUri().toString());
                        }
                    });
                } else {
                    imageView.loadUrl(user.getPortraitUri().toString());
                }

                imageView.setLayoutParams(params);
                // Each avatar view is tagged with the user id it stands for.
                imageView.setTag(id);
                tagGroup.addChildView(imageView);
            }
            // Requests a new layout after all the child views have been added.
            tagGroup.requestLayout();
        }
    }

    /**
     * 评论布局
     */
    public static class CommentViewHolder extends BaseViewHolder<CommentItem, FeedActionListener> {
        private AsyncImageView portraitView;
        private SpannableTextView contentView;
        private SpannableTextView nameView;
        private TextView timeView;
        private ImageView commentIcon;
        private View divider;
        private Context context;
        /**
         * Holds the item from the latest bind. Async callbacks compare against it and drop results
         * that belong to an item this holder no longer shows.
         */
        private CommentItem boundItem;

        public CommentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            portraitView = itemView.findViewById(R.id.img_portrait);
            contentView = itemView.findViewById(R.id.tv_content);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            commentIcon = itemView.findViewById(R.id.img_icon_comment);
            divider = itemView.findViewById(R.id.divider_comment);

            contentView.setIntercept(false);
            nameView.setClickedBackgroundColor(context.getResources().getColor(R.color.rcm_color_bg_link_text_clicked));
        }

        @Override
        public void bind(CommentItem item) {
            boundItem = item;
            contentView.clearText();
            // Only the first comment of a run shows the comment icon. The later ones clear it but
            // keep their space.
            if (item.groupIndex == 0) {
                commentIcon.setImageResource(R.drawable.rcm_comment);
            } else {
                commentIcon.setImageDrawable(null);
            }
            // Hides the divider for the row at adapter position 1 and shows it for every other
            // position.
            if (getAdapterPosition() == 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            View.OnClickListener portraitClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onNameOrPortraitClick(portraitView, item.userId);
                }
            };
            SpannableTextView.OnSpanClickListener nameClickListener = new SpannableTextView.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    listener.onNameOrPortraitClick(nameView, item.userId);
                }
            };
            portraitView.setOnClickListener(portraitClickListener);

            // Reads the adapter position when the click happens, not when the row is bound, so the
            // position stays correct after insertions or removals.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCommentItemClick(getAdapterPosition(), item);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onContentLongClicked(item.content);
                    // Returning false leaves the long press unconsumed, as in the content row.
                    return false;
                }
            });

            final int color = context.getResources().getColor(R.color.rcm_color_tv_name);
            UserInfo user = MomentManager.getInstance().getCachedUserInfo(item.userId);
            nameView.clearText();
            if (user == null) {
                portraitView.setImageResource(R.drawable.rcm_default_portrait);
                nameView.appendClickable(item.userId, color, nameClickListener);
                MomentManager.getInstance().getUserInfo(item.userId, new MomentManager.UserInfoProvider.Callback() {
                    @Override
                    public void onResult(UserInfo user) {
                        // Skips the update if the lookup failed, or if the holder has since been
                        // rebound to another comment.
                        if (user == null || boundItem != item) {
                            return;
                        }
                        portraitView.loadUrl(user.getPortraitUri().toString());
                        nameView.clearText();
                        nameView.appendClickable(user.getName(), color, nameClickListener);
                        nameView.refresh();
                    }
                });
            } else {
                portraitView.loadUrl(user.getPortraitUri().toString());
                nameView.appendClickable(user.getName(), color, nameClickListener);
            }
            nameView.refresh();
            timeView.setText(TimeUtils.formatRelativeTime(item.time, context));

            // 评论
            SpannableTextView.OnSpanClickListener contentClickListener = new SpannableTextView.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    listener.onNameOrPortraitClick(contentView, item.replyToUserId);
                }
            };
            // A plain comment is just its content. A reply is built as the reply label, then the
            // clickable target name (or id), then the colon label, then the content.
            if (TextUtils.isEmpty(item.replyToUserId)) {
                contentView.append(item.content);
            } else {
                String replay = context.getResources().getString(R.string.rc_reply);
                String reply_ = context.getResources().getString(R.string.rc_reply_colon);
                contentView.append(replay);
                // 回复文字
                UserInfo toUser = MomentManager.getInstance().getCachedUserInfo(item.replyToUserId);
                if (toUser == null) {
                    // appendClickable fills this one-slot array with the span it created. The
                    // async callback later finds that span's current range and replaces the
                    // placeholder id with the user's name.
                    final ClickableSpan[] spans = new ClickableSpan[1];
                    contentView.appendClickable(item.replyToUserId, color, contentClickListener, spans);
                    MomentManager.getInstance().getUserInfo(item.replyToUserId, new MomentManager.UserInfoProvider.Callback() {
                        @Override
                        public void onResult(UserInfo user) {
                            int start = contentView.getSpanStart(spans[0]);
                            int end = contentView.getSpanEnd(spans[0]);
                            // getSpanStart and getSpanEnd return -1 when the span is no longer in
                            // the text, for example after a rebind has cleared it. In that case
                            // the callback only logs and leaves the text alone.
                            if (start == -1 || end == -1) {
                                RLog.i(TAG, "start:" + start + ",end:" + end + ",name:" + user.getName() + ",id:" + user.getUserId() + ",text:" + contentView.getText() + ",span:" + spans[0]);
                                return;
                            }
                            contentView.replaceText(user.getName(), start, end);
                        }
                    });
                } else {
                    contentView.appendClickable(toUser.getName(), color, contentClickListener);
                }
                // 内容文字
                contentView.append(reply_).append(item.content);
            }
            // A final refresh shows everything appended to the content view during this bind.
            contentView.refresh();
        }
    }

    /**
     * Data for the praise row: the ids of the users shown as avatars, in display order.
     */
    public static class PraiseItem implements FeedDetailItem {
        public List<String> userIds;

        @Override
        public int getType() {
            return PRAISE_VIEW_TYPE;
        }
    }

    /**
     * Data for the feed body row. time is passed to TimeUtils.formatRelativeTime, and imageUrls
     * must be an ArrayList for image taps to work.
     */
    public static class ContentItem implements FeedDetailItem {
        public String userId;

        public String content;

        public List<String> imageUrls;

        public boolean showTriangle;

        public long time;

        @Override
        public int getType() {
            return CONTENT_VIEW_TYPE;
        }
    }

    /**
     * Data for one comment row. replyToUserId is empty or null for a top-level comment.
     */
    public static class CommentItem implements FeedDetailItem {
        public String commentId;

        public String userId;

        public String replyToUserId;

        public String content;

        public long time;

        /**
         * Position within a run of comments at the end of the list. 0 marks the head of the run.
         * Kept up to date by addComment and remove.
         */
        public int groupIndex;

        @Override
        public int getType() {
            return COMMENT_VIEW_TYPE;
        }
    }

    /**
     * Every row item reports its layout id here. That id doubles as the RecyclerView view type.
     */
    public interface FeedDetailItem {
        int getType();
    }

}

/*
 * Receives user actions on a feed: delete, comment, praise, name or portrait taps, comment clicks
 * and long presses, content long presses and popup clicks.
 */
package io.rongcloud.moment.touch;

import android.view.View;

import io.rongcloud.moment.kit.adapter.FeedDetailAdapter;
import io.rongcloud.moment.kit.views.PraiseCommentPopup;

public interface FeedActionListener {

  void onFeedDeleteClick();

  void onCommentClick();

  void onPraiseClick();

  void onNameOrPortraitClick(View v, String userId);

  void onCommentItemClick(int position, FeedDetailAdapter.CommentItem item);

  void onCommentItemLongClick(String commentId);

  void onContentLongClicked(String content);

  void onPopupWindowClick(PraiseCommentPopup popup);
}

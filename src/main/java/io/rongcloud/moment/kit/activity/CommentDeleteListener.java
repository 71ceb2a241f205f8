/*
 * Runs when delete is chosen in the comment dialog. It removes the comment from its row first,
 * then asks MomentsManager to delete it by the row's feed id and the comment id. It hands itself
 * to CommentDeleteCallback, which reads activity, position and repo to undo the removal on
 * failure.
 */
package io.rongcloud.moment.kit.activity;

import io.rongcloud.moment.kit.views.dialogs.ItemListDialog;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.model.repo.CommentRepo;

/**
 * 点击删除按钮触发的监听器
 */
class CommentDeleteListener implements ItemListDialog.ItemClickListener {

    final PublicMomentListActivity activity;
    final int position;
    final CommentRepo repo;
    final String commentId;

    CommentDeleteListener(PublicMomentListActivity activity, int position, CommentRepo repo, String commentId) {
        this.activity = activity;
        this.position = position;
        this.repo = repo;
        this.commentId = commentId;
    }

    @Override
    public void onSelected() {
        //先在本地移除评论
        activity.removeCommentAt(position, repo);
        // A negative position only redraws the list and sends no server request.
        if (position < 0) {
            activity.feedAdapter.notifyDataSetChanged();
            return;
        }
        String feedId = activity.feedAdapter.getItem(position).getFeedId();
        MomentsManager.getInstance().deleteComment(feedId, commentId, new CommentDeleteCallback(this));
    }
}

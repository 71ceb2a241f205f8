/*
 * Handles the server's answer to deleting a comment that CommentDeleteListener has already removed
 * from its row. An error or a false result re-adds the same CommentRepo at the listener's position
 * through addCommentAt. A true result needs no further action.
 */
package io.rongcloud.moment.kit.activity;

import io.rong.common.RLog;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.ResultCallback2;

/**
 * 网络请求监听器
 */
class CommentDeleteCallback extends ResultCallback2<Boolean> {

  final CommentDeleteListener listener;

  CommentDeleteCallback(CommentDeleteListener listener) {
    this.listener = listener;
  }

  /**
   * Logged, and the comment is put back at the row captured by the listener.
   */
  @Override
  public void onError(MomentErrorCode errCode) {
    RLog.i(PublicMomentListActivity.TAG, "remove comment fail : " + errCode.getCode());
    listener.activity.addCommentAt(listener.position, listener.repo);
  }

  @Override
  public void onSuccess(Boolean bool) {
    RLog.i(PublicMomentListActivity.TAG, "remove comment success");
    //删除失败，重新添加
    if (!bool) {
      listener.activity.addCommentAt(listener.position, listener.repo);
    }
  }
}

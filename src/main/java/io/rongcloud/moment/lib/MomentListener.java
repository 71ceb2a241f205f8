/*
 * Callback interface for moment changes: updated praise and comment repos, a moment updated by
 * target id, and unread-count changes per moment and type.
 */
package io.rongcloud.moment.lib;

import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.PraiseRepo;

public interface MomentListener {
    void onPraisesUpdate(PraiseRepo praiseRepo);

    void onCommendsUpdate(CommentRepo commentRepo);

    void onMomentUpdate(String targetId);

    void onUnReadMsgCountChanged(String momentId, int type);

}

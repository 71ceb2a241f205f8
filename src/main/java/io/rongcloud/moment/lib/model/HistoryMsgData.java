/*
 * Bundles a FeedRepo, a HistoryMsgRepo and an isFootView flag in one mutable holder, with plain
 * getters and setters and no checks.
 */
package io.rongcloud.moment.lib.model;

import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;

public class HistoryMsgData {

    private FeedRepo feedBean;
    private HistoryMsgRepo historyMsgRepo;
    /**
     * False unless setFootView(true) is called.
     */
    private boolean isFootView;

    public FeedRepo getFeedBean() {
        return feedBean;
    }

    public HistoryMsgRepo getHistoryMsgRepo() {
        return historyMsgRepo;
    }

    public boolean isFootView() {
        return isFootView;
    }

    public void setFeedBean(FeedRepo feedBean) {
        this.feedBean = feedBean;
    }

    public void setFootView(boolean footView) {
        isFootView = footView;
    }

    public void setHistoryMsgRepo(HistoryMsgRepo historyMsgRepo) {
        this.historyMsgRepo = historyMsgRepo;
    }
}

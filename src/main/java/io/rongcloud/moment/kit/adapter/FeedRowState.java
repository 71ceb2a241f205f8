/*
 * Mutable per-row state for a feed list: the feed it holds, its list position, and selected and
 * visible flags. Each constructor sets only the fields it takes. Otherwise selected starts false,
 * visible starts true, position starts 0 and feedRepo starts null.
 */
package io.rongcloud.moment.kit.adapter;

import io.rongcloud.moment.lib.model.repo.FeedRepo;

public class FeedRowState {
    private boolean selected = false;
    private int position;
    private FeedRepo feedRepo;
    /**
     * Rows start visible unless setVisible(false) is called.
     */
    private boolean visible = true;

    public FeedRowState() {
    }

    public FeedRepo getFeedRepo() {
        return feedRepo;
    }

    public int getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFeedRepo(FeedRepo feedRepo) {
        this.feedRepo = feedRepo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FeedRowState(FeedRepo feedRepo, int position) {
        this.feedRepo = feedRepo;
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Creates a row with a position and selection state but no feed attached.
     */
    public FeedRowState(int position, boolean selected) {
        this.position = position;
        this.selected = selected;
    }

    public FeedRowState(FeedRepo feedRepo, int position, boolean selected) {
        this.feedRepo = feedRepo;
        this.position = position;
        this.selected = selected;
    }

    public FeedRowState(int position) {
        this.position = position;
    }
}

/*
 * Pairs a list of FeedRepo entries with an end flag.
 */
package io.rongcloud.moment.lib.model;

import io.rongcloud.moment.lib.model.repo.FeedRepo;

import java.util.ArrayList;
import java.util.List;

public class FeedBeansSection {
    List<FeedRepo> feedBeans;
    /**
     * False until setEnd is called.
     */
    boolean end;

    public List<FeedRepo> getFeedBeans() {
        // Replaces a null list, including one passed to setFeedBeans, with a new empty ArrayList,
        // so callers never get null.
        if (feedBeans == null) {
            feedBeans = new ArrayList<>();
        }
        return feedBeans;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setFeedBeans(List<FeedRepo> feedBeans) {
        this.feedBeans = feedBeans;
    }


}

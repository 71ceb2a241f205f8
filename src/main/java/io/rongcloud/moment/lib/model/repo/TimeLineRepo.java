/*
 * Holds one page of feeds plus the has_more flag, which tells whether the server holds a further
 * page.
 */
package io.rongcloud.moment.lib.model.repo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a timeline.
 */
public class TimeLineRepo {
    private List<FeedRepo> feeds = new ArrayList<>();
    @SerializedName("has_more")
    private boolean hasMore;

    public List<FeedRepo> getFeeds() {
        // A feeds key sent as JSON null leaves the field null, so an empty list is handed out in
        // that case.
        return feeds == null ? new ArrayList<FeedRepo>() : feeds;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}

package io.rongcloud.moment.lib.model.repo;

import com.google.gson.annotations.SerializedName;

/**
 * Count of feeds newer than a given feed, and the newest feed id.
 */
public class FeedNewRepo {
    private int count;
    @SerializedName("feed_id")
    private String feedId;

    public int getCount() {
        return count;
    }

    public String getFeedId() {
        return feedId;
    }
}

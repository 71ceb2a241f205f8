package io.rongcloud.moment.lib.model.repo;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the moments API holding one feed_id value.
 */
public class FeedIdRepo {
    @SerializedName("feed_id")
    private String feedId;

    public String getFeedId() {
        return feedId;
    }
}

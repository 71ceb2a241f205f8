/*
 * Carries the id of the feed to like, which Gson writes under the feed_id key.
 */
package io.rongcloud.moment.lib.model.req;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a like request.
 */
public class PraiseReq {
    @SerializedName("feed_id")
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}

/*
 * Holds one like as Gson maps it from JSON: like_id, feed_id and user_id fill the three fields.
 * The setters let code build a like without parsing one.
 */
package io.rongcloud.moment.lib.model.repo;

import com.google.gson.annotations.SerializedName;

/**
 * A like of a feed.
 */
public class PraiseRepo {
    @SerializedName("like_id")
    private String likeId;
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("user_id")
    private String userId;

    public String getLikeId() {
        return likeId;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getUserId() {
        return userId;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Holds the fields every moments notice shares and writes them to a Parcel; subclasses call the
 * Parcel constructor and writeToParcel through super and append their own fields after these.
 */
package io.rongcloud.moment.lib.model.rcmsg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of a moments comment message: what every kind shares (feed, user, time).
 */
public abstract class RcMessageData implements Parcelable {
    protected String feedId;
    protected String userId;
    protected long createDt;

    protected RcMessageData() {
    }

    /**
     * Reads in the order writeToParcel writes: feedId, userId, then createDt as a long.
     */
    protected RcMessageData(Parcel in) {
        feedId = in.readString();
        userId = in.readString();
        createDt = in.readLong();
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreateDt() {
        return createDt;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses rely on these three values leading the stream.
        dest.writeString(feedId);
        dest.writeString(userId);
        dest.writeLong(createDt);
    }
}

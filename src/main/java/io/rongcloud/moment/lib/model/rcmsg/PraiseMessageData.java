/*
 * Adds a like id to the shared feed, user and time fields and moves all four through a Parcel.
 */
package io.rongcloud.moment.lib.model.rcmsg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of a message telling of a new like.
 */
public class PraiseMessageData extends RcMessageData {
    private String likeId;

    public PraiseMessageData() {
    }

    /**
     * Order matters: the parent's three fields come first, then likeId, exactly as writeToParcel
     * writes them.
     */
    protected PraiseMessageData(Parcel in) {
        super(in);
        likeId = in.readString();
    }

    public String getLikeId() {
        return likeId;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing likeId after the parent fields keeps the stream readable by the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(likeId);
    }

    public static final Parcelable.Creator<PraiseMessageData> CREATOR = new Parcelable.Creator<PraiseMessageData>() {
        @Override
        public PraiseMessageData createFromParcel(Parcel source) {
            return new PraiseMessageData(source);
        }

        @Override
        public PraiseMessageData[] newArray(int size) {
            return new PraiseMessageData[size];
        }
    };
}

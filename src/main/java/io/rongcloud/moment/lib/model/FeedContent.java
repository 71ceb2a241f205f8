/*
 * A Parcelable, Gson-mapped feed body made of text plus a list of MediaData read from the JSON key
 * "media". The no-arg constructor starts with an empty list. The Parcel constructor restores the
 * text and then the list via MediaData.CREATOR, mirroring writeToParcel's order.
 */
package io.rongcloud.moment.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FeedContent implements Parcelable {
    private String text;
    @SerializedName("media")
    private List<MediaData> mediaData;

    public FeedContent() {
        // Starting non-null lets callers add media without a null check, though setMediaData can
        // still replace it with null.
        this.mediaData =  new ArrayList<>();
    }



    public List<MediaData> getMediaData() {
        return mediaData;
    }

    public String getText() {
        return text;
    }

    public void setMediaData(List<MediaData> mediaData) {
        this.mediaData = mediaData;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        // writeTypedList accepts a null list, which createTypedArrayList reads back as null rather
        // than as empty.
        dest.writeTypedList(this.mediaData);
    }

    protected FeedContent(Parcel in) {
        this.text = in.readString();
        this.mediaData = in.createTypedArrayList(MediaData.CREATOR);
    }

    public static final Parcelable.Creator<FeedContent> CREATOR = new Parcelable.Creator<FeedContent>() {
        @Override
        public FeedContent createFromParcel(Parcel source) {
            return new FeedContent(source);
        }

        @Override
        public FeedContent[] newArray(int size) {
            return new FeedContent[size];
        }
    };
}

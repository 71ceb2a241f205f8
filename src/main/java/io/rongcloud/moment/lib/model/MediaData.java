/*
 * Describes one media item (thumbnail, url, digest and type) for Gson, whose "type" key fills
 * mediaType, and for Parcel transport. The type is kept as a raw boxed Integer, so deserialization
 * stores any number or null unchanged; only getMediaType converts it through MediaType.
 */
package io.rongcloud.moment.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MediaData implements Parcelable {

    private String thumbnail;
    private String url;
    private String digest;
    @SerializedName("type")
    private Integer mediaType;

    /**
     * The int passes through MediaType.getMediaType before it is stored, so an unknown code is
     * normalized: new MediaData(t, u, d, 7) stores 0 (IMAGE).
     */
    public MediaData(String thumbnail, String url, String digest, int mediaType) {
        setThumbnail(thumbnail);
        setUrl(url);
        setDigest(digest);
        setMediaType(MediaType.getMediaType(mediaType));
    }

    public MediaData() {

    }

    public String getDigest() {
        return digest;
    }

    /**
     * Raw values other than 0 or 1 read as IMAGE. A null mediaType also reads as IMAGE.
     */
    public MediaType getMediaType() {
        if (mediaType == null) {
            return MediaType.IMAGE;
        }
        return MediaType.getMediaType(mediaType);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    /**
     * Stores only the enum's numeric value; a null argument throws NullPointerException when
     * getValue is called.
     */
    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType.getValue();
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbnail);
        dest.writeString(this.url);
        dest.writeString(this.digest);
        // writeValue accepts a null Integer, and readValue in the Parcel constructor returns it as
        // null. The field order must match that constructor.
        dest.writeValue(this.mediaType);
    }

    protected MediaData(Parcel in) {
        this.thumbnail = in.readString();
        this.url = in.readString();
        this.digest = in.readString();
        this.mediaType = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel source) {
            return new MediaData(source);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}

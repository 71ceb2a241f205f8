// Stand-in for the IM SDK's location message ("RC:LBSMsg"): {"latitude", "longitude", "poi", "content": base64 map}.
package io.rong.imlib.location.message;

import android.os.Parcel;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private String base64;
    private Uri imgUri;

    public LocationMessage(double lat, double lng, String poi, Uri imgUri) {
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
        this.imgUri = imgUri;
    }

    public LocationMessage(byte[] data) {
        JSONObject o = parse(data);
        lat = o.optDouble("latitude", 0);
        lng = o.optDouble("longitude", 0);
        poi = o.optString("poi", null);
        base64 = o.optString("content", null);
        String img = o.optString("imgUri", null);
        imgUri = img == null ? null : Uri.parse(img);
        readCommon(o);
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        return new LocationMessage(lat, lng, poi, imgUri);
    }

    public double getLat() { return lat; }
    public double getLng() { return lng; }
    public String getPoi() { return poi; }
    public Uri getImgUri() { return imgUri; }
    public void setImgUri(Uri imgUri) { this.imgUri = imgUri; }
    public String getBase64() { return base64; }

    @Override
    public List<String> getSearchableWord() {
        List<String> l = new ArrayList<>();
        l.add(poi);
        return l;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.put("latitude", lat);
            o.put("longitude", lng);
            o.putOpt("poi", poi);
            o.putOpt("content", base64);
            if (imgUri != null) o.put("imgUri", imgUri.toString());
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel source) { return new LocationMessage(source.createByteArray()); }

        @Override
        public LocationMessage[] newArray(int size) { return new LocationMessage[size]; }
    };
}

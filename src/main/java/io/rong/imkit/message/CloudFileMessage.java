/*
 * Carries a file (name, size, type, local path or remote URL, extra text and sender user info) as
 * a chat message. The obtain methods build a message from a file URI, taking name and size from a
 * FileInfo or a java.io.File. encode writes the fields as UTF-8 JSON, and the byte[] constructor
 * reads them back by the same keys. Separately, writeToParcel, the Parcel constructor and CREATOR
 * copy the same fields in one fixed order. The base class's media URL doubles as the file URL, so
 * getFileUrl and setFileUrl are aliases for it.
 */
package io.rong.imkit.message;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.FileInfo;
import io.rong.common.FileUtils;
import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MediaMessageContent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "Custom:CloudFileMsg", flag = MessageTag.ISCOUNTED|MessageTag.ISPERSISTED)
public class CloudFileMessage extends MediaMessageContent {

    private static final String TAG = "CloudFileMessage";

    /**
     * 文件大小.
     */
    private long mSize;

    /**
     * 文件类型.
     */
    private String mType;

    /**
     * Held only in memory: neither encode nor writeToParcel writes it, so its value is gone after
     * either round trip.
     */
    public int progress;

    /**
     * Also absent from the JSON and parcel output, so it must be set again after decoding.
     */
    public Integer eDocFileId;

    /**
     * 构造函数.
     *
     * @param in 传入消息所对应的 byte 数组。
     */
    public CloudFileMessage(byte[] in) {
        String jsonStr = null;

        try {
            jsonStr = new String(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException", e);
        }

        // Each key is applied only when present, so a missing key leaves that field at its
        // default. A JSONException stops parsing at that key and keeps the fields already set; for
        // example, a non-numeric size keeps the name but skips type, paths, extra and user.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("name")) {
                setName(jsonObj.optString("name"));
            }

            if (jsonObj.has("size")) {
                setSize(jsonObj.getLong("size"));
            }

            // setType turns an empty value into bin.
            if (jsonObj.has("type")) {
                setType(jsonObj.optString("type"));
            }

            if (jsonObj.has("localPath")) {
                setLocalPath(Uri.parse(jsonObj.optString("localPath")));
            }

            if (jsonObj.has("fileUrl")) {
                setFileUrl(Uri.parse(jsonObj.optString("fileUrl")));
            }

            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }

            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * 根据文件的 URI 创建消息.
     *
     * @param uri 文件的URI 路径.
     * @return CloudFileMessage.
     */
    @Deprecated
    public static CloudFileMessage obtain(Uri uri) {
        if (uri == null) {
            RLog.e(TAG, "url is null");
            return null;
        }

        // There are three cases. A file-style URI is checked on disk and rejected if it is missing
        // or is not a regular file. A content URI is always rejected. Any other URI is treated as
        // a plain path with no existence check.
        if (FileUtils.uriStartWithFile(uri)) {
            // Drops the first seven characters of the URI string to get the filesystem path.
            File file = new File(uri.toString().substring(7));
            if (file.exists() && file.isFile()) {
                return new CloudFileMessage(file, uri);
            }
            RLog.e(TAG, "file is not exists, url is " + uri);
            return null;
        } else if (FileUtils.uriStartWithContent(uri)) {
            RLog.e(TAG, "url is content scheme");

            return null;
        } else {
            // No existence check here; a missing file ends up with size 0 in the private File
            // constructor.
            File file = new File(uri.toString());
            return new CloudFileMessage(file, uri);
        }
    }

    /**
     * 将消息属性封装到 json 中，再将 json 转成 Byte 数组
     *
     * @return 消息内容的 byte 数组
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Empty name, type and extra are left out, but size is always written, so a zero size
            // still appears as 0.
            if (!TextUtils.isEmpty(getName())) {
                jsonObj.put("name", getName());
            }

            jsonObj.put("size", mSize);

            if (!TextUtils.isEmpty(mType)) {
                jsonObj.put("type", mType);
            }

            if (getLocalPath() != null) {
                jsonObj.put("localPath", getLocalPath().toString());
            }

            if (getMediaUrl() != null) {
                jsonObj.put("fileUrl", getMediaUrl().toString());
            }

            if (!TextUtils.isEmpty(getExtra())) {
                jsonObj.put("extra", getExtra());
            }

            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

        } catch (JSONException e) {
            // On a JSONException, the keys added so far are still encoded below.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException", e);
        }
        // Reached only if UTF-8 conversion fails; the caller then gets null instead of bytes.
        return null;
    }

    /**
     * 获取消息可检索内容.
     *
     * @return 消息可检索内容.
     */
    @Override
    public List<String> getSearchableWord() {
        // Holds at most the file name. A null name gives an empty list, but an empty name is still
        // added.
        List<String> wordList = new ArrayList<>();
        if (getName() != null) {
            wordList.add(getName());
        }
        return wordList;
    }

    public Uri getFileUrl() {
        return getMediaUrl();
    }

    public long getSize() {
        return mSize;
    }

    public String getType() {
        return mType;
    }

    public Integer geteDocFileId() {
        return eDocFileId;
    }

    public void setFileUrl(Uri fileUrl) {
        setMediaUrl(fileUrl);
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    /**
     * A null or empty type becomes bin. For example, a message built from a File never has its
     * type set, so after a parcel round trip it reports bin.
     */
    public void setType(String type) {
        if (!TextUtils.isEmpty(type)) {
            mType = type;
        } else {
            mType = "bin";
        }
    }

    /**
     * A null argument is ignored, so this setter cannot clear an id once it is set.
     */
    public void seteDocFileId(Integer eDocFileId) {
        if(eDocFileId != null) {
            this.eDocFileId = eDocFileId;
        }
    }




    public static final Parcelable.Creator<CloudFileMessage> CREATOR =
            new Parcelable.Creator<CloudFileMessage>() {

                @Override
                public CloudFileMessage createFromParcel(Parcel source) {
                    return new CloudFileMessage(source);
                }

                @Override
                public CloudFileMessage[] newArray(int size) {
                    return new CloudFileMessage[size];
                }
            };

    /**
     * 将消息属性写入 parcel，顺序需与读取时一致。
     *
     * @param dest          写入的目标 parcel.
     * @param flags 写入时的附加标志位。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is extra, name, size, type, local path, file URL, user. The Parcel constructor
        // reads in exactly this order, so any change must be made in both places.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, getSize());
        ParcelUtils.writeToParcel(dest, getType());
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getFileUrl());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Returns null when either argument is null. Otherwise it prefers the FileInfo resolved from
     * the URI and falls back to treating the URI string as a file path.
     */
    public static CloudFileMessage obtain(Context context, Uri uri) {
        if (uri == null || context == null) {
            RLog.e(TAG, "url or context is null");
            return null;
        }

        FileInfo fileInfo = FileUtils.getFileInfoByUri(context, uri);
        if (fileInfo != null) {
            return new CloudFileMessage(fileInfo, uri);
        } else {
            File file = new File(uri.toString());
            return new CloudFileMessage(file, uri);
        }
    }

    private CloudFileMessage() {

    }

    /**
     * Type comes from FileInfo, so setType applies the bin default when that type is empty.
     */
    private CloudFileMessage(FileInfo fileInfo, Uri uri) {
        setLocalPath(uri);
        setName(fileInfo.getName());
        setSize(fileInfo.getSize());
        setType(fileInfo.getType());
    }

    private CloudFileMessage(File file, Uri uri) {
        if (uri.toString().startsWith("file")) {
            setLocalPath(uri);
        } else {
            setMediaUrl(uri);
        }
        setName(file.getName());
        setSize(file.length());
    }

    /**
     * 构造函数，存入 parcel 中的内容需要和此处读取的顺序一致。
     *
     * @param in 传入的 Parcel 对象。
     */
    public CloudFileMessage(Parcel in) {
        // Reads must mirror writeToParcel; shifting the order would, for example, put the name
        // into extra.
        setExtra(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setSize(ParcelUtils.readLongFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setFileUrl(ParcelUtils.readFromParcel(in, Uri.class));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * 描述 Parcel 内包含的结构。
     *
     * @return 一个位掩码，用于指示 Parcelable 对象特殊对象类型的集合。
     *
     * @see Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Carries a sync command as a RongCloud message: the JSON payload names the changed data, the
 * affected record id or ids, an optional favourites operation and a version. The byte[]
 * constructor and encode convert between UTF-8 JSON and five fields. The Parcel constructor and
 * writeToParcel copy the same five fields in one fixed order. commandType and operationType are
 * stored as raw strings and matched to the enums only in the getters, so an unrecognised name
 * round-trips unchanged but reads as null.
 */
package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command that some server data of this user changed and is to be synced again. commandType names
 * what changed (the constant names are the wire text), id or idList the records concerned,
 * operationType for favourites whether they were added or deleted, and version the server time of
 * the change.
 */
@MessageTag(value = "RCE:UpdStatus", flag = 0)
public class UpdateStatusMessage extends MessageContent {
    private static final String TAG = "UpdStatusMsg";

    public enum CommandType {
        Staff_Updated,
        Depart_Member_Updated,
        Password_Updated,
        Conversation_Setting_Updated,
        Fav_Group_Updated,
        Fav_Content;

        /**
         * Returns null for a name that is no known command.
         */
        static CommandType fromName(String name) {
            // Matching is exact and case-sensitive on the constant name: "Staff_Updated" matches,
            // but "STAFF_UPDATED" or a null name gives null.
            for (CommandType type : CommandType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum OperationType {
        FAVORITES_ADD,
        FAVORITES_DELETE;

        /**
         * Returns null for a name that is no known operation.
         */
        static OperationType fromName(String name) {
            for (OperationType type : OperationType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private String commandType;
    private String operationType;
    private String id;
    /**
     * Initialised at declaration, so getIdList never returns null and the Parcel constructor has a
     * list for readStringList to fill.
     */
    private List<String> idList = new ArrayList<>();
    private long version;

    /**
     * A payload that is not JSON leaves every field empty; a missing idList gives an empty list.
     */
    public UpdateStatusMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // The null fallback keeps an absent key as null rather than an empty string, and
            // putOpt in encode then leaves that key out again.
            this.commandType = jsonObj.optString("commandType", null);
            this.operationType = jsonObj.optString("operationType", null);
            this.id = jsonObj.optString("id", null);
            // optJSONArray gives null when idList is absent or is not an array, in which case the
            // list stays empty.
            JSONArray ids = jsonObj.optJSONArray("idList");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    // If getString throws, the catch below keeps only the ids added before the
                    // failing element and leaves version at 0.
                    this.idList.add(ids.getString(i));
                }
            }
            // Reads as 0 when version is missing.
            this.version = jsonObj.optLong("version");
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    protected UpdateStatusMessage(Parcel in) {
        this.commandType = in.readString();
        this.operationType = in.readString();
        this.id = in.readString();
        // The reads must mirror writeToParcel exactly: three strings, then the list, then the
        // long.
        in.readStringList(this.idList);
        this.version = in.readLong();
    }

    public CommandType getCommandType() {
        return CommandType.fromName(commandType);
    }

    public String getId() {
        return id;
    }

    public List<String> getIdList() {
        return idList;
    }

    public OperationType getOperationType() {
        return OperationType.fromName(operationType);
    }

    public long getVersion() {
        return version;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt skips null values, so a message decoded without commandType encodes without
            // that key rather than with a JSON null.
            jsonObj.putOpt("commandType", this.commandType);
            jsonObj.putOpt("operationType", this.operationType);
            jsonObj.putOpt("id", this.id);
            // idList is always written; with no ids it becomes an empty array.
            jsonObj.put("idList", new JSONArray(this.idList));
            jsonObj.put("version", this.version);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commandType);
        dest.writeString(this.operationType);
        dest.writeString(this.id);
        dest.writeStringList(this.idList);
        dest.writeLong(this.version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild the message through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<UpdateStatusMessage> CREATOR = new Parcelable.Creator<UpdateStatusMessage>() {
        @Override
        public UpdateStatusMessage createFromParcel(Parcel source) {
            return new UpdateStatusMessage(source);
        }

        @Override
        public UpdateStatusMessage[] newArray(int size) {
            return new UpdateStatusMessage[size];
        }
    };
}

package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the text of text messages the user recalled, by message UId, with the message id, so the
 * text can be edited again after the recall.
 */
public class RecallMessageCache {
    private static final String PREFERENCES = "rce_recall_message_cache";
    private static SharedPreferences preferences;

    public static synchronized void init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }
    }

    public static synchronized void saveRecallMessage(String key, String text, int messageId) {
        if (preferences == null || key == null) {
            return;
        }
        JSONObject entry = new JSONObject();
        try {
            entry.put("text", text);
            entry.put("messageId", messageId);
            entry.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        preferences.edit().putString(key, entry.toString()).apply();
    }
}

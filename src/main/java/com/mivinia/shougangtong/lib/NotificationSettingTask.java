/*
 * Keeps the notification quiet-hours window, a start time string and a span in minutes, in two
 * fields. They are persisted as one t_setting row of type NOTIFICATION, with the start in value
 * and the span as decimal text in extra. syncQuietHours fills the fields from the IM SDK when
 * quiet hours are configured there, otherwise from the stored row, otherwise from the server, and
 * stores what it learns. Callers are told the result through notifyQuietHoursState, and the
 * getters fall back to string resources when no start is set.
 */
package com.mivinia.shougangtong.lib;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.SettingModel;
import com.mivinia.shougangtong.lib.utils.DateUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imlib.RongIMClient;

public class NotificationSettingTask extends ITask {

    public static final String NOTIFICATION_TYPE = "NOTIFICATION";
    /**
     * Empty means no quiet hours are set; the getters and notifyQuietHoursState test it with
     * TextUtils.isEmpty.
     */
    private String quietHoursStart;
    /**
     * Window length in minutes; 1439 (24*60-1) together with the default start marks the all-day
     * case.
     */
    private int quietHoursSpan;
    private static final String TIME_FORMAT = "HH:mm:ss";

    public static NotificationSettingTask getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static NotificationSettingTask INSTANCE = new NotificationSettingTask();
    }


    private NotificationSettingTask(){

    }

    /**
     * Returns at once, dropping the write, when the database isn't ready. Otherwise the insert
     * runs later on the dispatcher's UI handler, so a loadSetting made right after this call may
     * not see the row yet.
     */
    public void saveSetting(final String settingType, final String value,
        final String extra) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "insertSettingValue db is not init");
            return;
        }

        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                String sql = "INSERT OR REPLACE INTO t_setting(setting_type, value, extra) VALUES(?, ?, ?)";
                StatementWrapper statement = getTaskDispatcher().getDbHelper().getWritableDatabase()
                    .compileStatement(sql);
                statement.bindString(1, settingType);
                statement.bindString(2, value);
                statement.bindString(3, extra);
                statement.executeInsert();
                statement.close();
            }
        });
    }

    /**
     * Reads synchronously on the calling thread and uses only the first matching row. Returns null
     * both when the database isn't ready and when no row has that type.
     */
    public SettingModel loadSetting(String settingType) {
        if (getTaskDispatcher().getDbHelper() == null) {
            LogHelper.logVerbose(tag, "getSettingValue db is not init");
            return null;
        }

        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase()
            .rawQuery("SELECT * from t_setting where setting_type = ? ", new String[]{settingType});
        SettingModel settingModel = null;
        if (cursor.moveToFirst()) {
            settingModel = new SettingModel();
            settingModel.setSettingType(settingType);
            settingModel.setValue(cursor.getString(cursor.getColumnIndex("value")));
            settingModel.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        }
        cursor.close();
        return settingModel;
    }


    public void syncQuietHours(final SimpleResultCallback<Boolean> callback){
        // Quiet hours configured in the SDK take priority: the state is reported first, then
        // compared with the stored row and written only if it differs.
        if (RongIM.getInstance().isNotificationQuiteHoursConfigured()) {
            quietHoursStart = MessageNotificationManager.getInstance().getNotificationQuietHoursStartTime();
            quietHoursSpan = MessageNotificationManager.getInstance().getNotificationQuietHoursSpanTime();

            notifyQuietHoursState(callback);
            SettingModel settingModel = loadSetting(NOTIFICATION_TYPE);
            boolean newNotice = false;
            String localNoticeStart = "";
            int localNoticeSpan = 0;
            if (settingModel == null) {
                newNotice = true;
            } else {
                localNoticeStart = settingModel.getValue();
                // extra holds the span that saveQuietHours wrote as decimal text, so parseInt
                // reads it back.
                localNoticeSpan = Integer.parseInt(settingModel.getExtra());
            }
            saveIfChanged(localNoticeStart, localNoticeSpan, quietHoursStart,
                quietHoursSpan, newNotice);
        }else {
            SettingModel settingModel = loadSetting(NOTIFICATION_TYPE);
            if (settingModel != null) {
                quietHoursStart = settingModel.getValue();
                quietHoursSpan = Integer.parseInt(settingModel.getExtra());
                notifyQuietHoursState(callback);
            }else {
                // There is no local data, so the server is asked. A failure is treated as no quiet
                // hours and nothing is stored; a success is reported and then saved, so later
                // calls can use the stored row.
                RongIM.getInstance().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        quietHoursStart = "";
                        quietHoursSpan = 0;
                        notifyQuietHoursState(callback);
                    }

                    @Override
                    public void onSuccess(String startTime, int spanMinutes) {
                        quietHoursStart = startTime;
                        quietHoursSpan = spanMinutes;
                        notifyQuietHoursState(callback);
                        saveQuietHours(startTime, spanMinutes);
                    }
                });
            }
        }
    }

    /**
     * Returns and reports false only when the start equals the rce_notification_default_time
     * string and the span is 1439; an empty start or any other window gives true. Example: the
     * default start with span 1439 gives false, while the same start with span 60 gives true. The
     * callback may be null, and SimpleResultCallback delivers its value on the main thread.
     */
    private boolean notifyQuietHoursState(SimpleResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(quietHoursStart)) {
            if (callback != null) {
                callback.onSuccess(true);
            }
            return true;
        }
        String defaultTime = context.getString(context.getResources()
            .getIdentifier("rce_notification_default_time", "string",
                context.getPackageName()));
        if (defaultTime.equals(quietHoursStart) && quietHoursSpan == 24 * 60 - 1) {
            if (callback != null) {
                callback.onSuccess(false);
            }
            return false;
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
        return true;
    }

    /**
     * Writes the SDK's window when no row existed, or when a stored non-empty start differs from
     * the new one in start or span. When the stored start is empty, it also writes unless the new
     * start is empty and the spans match. Example: stored "" with 0 and new "" with 0 skips the
     * write; stored "" with 0 and new "" with 30 saves it.
     */
    private void saveIfChanged(String localStart, int localSpan, String newStart, int newSpan,
        boolean newNotice) {
        if (newNotice) {
        } else if (!TextUtils.isEmpty(localStart)) {
            if (!localStart.equals(newStart) || localSpan != newSpan) {
            } else {
                return;
            }
        } else if (TextUtils.isEmpty(newStart) && localSpan == newSpan) {
            // 没设置过提醒，也跳过不需要保存
            return;
        }
        saveQuietHours(newStart, newSpan);
    }

    /**
     * Updates the in-memory window immediately and queues the database write. A null start becomes
     * "", so it is stored and read back as no quiet hours.
     */
    public void saveQuietHours(String noticeStart, int noticeSpan) {
        quietHoursStart = noticeStart;
        quietHoursSpan = noticeSpan;
        if (noticeStart == null) {
            quietHoursStart = "";
        }
        saveSetting(NOTIFICATION_TYPE, quietHoursStart, quietHoursSpan + "");
    }

    /**
     * With no start set, returns the rce_notification_quite_hours_start_time resource so callers
     * still get a displayable time.
     */
    public String getQuietHoursStartTime() {
        if (TextUtils.isEmpty(quietHoursStart)) {
            return context.getString(context.getResources()
                .getIdentifier("rce_notification_quite_hours_start_time", "string",
                    context.getPackageName()));
        }
        return quietHoursStart;
    }

    /**
     * With a start set, DateUtils computes the end from the start plus quietHoursSpan minutes in
     * HH:mm:ss form; with no start, returns the rce_notification_quite_hours_end_time resource.
     */
    public String getQuietHoursEndTime() {
        if (TextUtils.isEmpty(quietHoursStart)) {
            return context.getString(context.getResources()
                .getIdentifier("rce_notification_quite_hours_end_time", "string",
                    context.getPackageName()));
        }
        return DateUtils.addMinutesToString(quietHoursStart, quietHoursSpan, TIME_FORMAT);
    }

    /**
     * True for the all-day window, which notifyQuietHoursState flags with false; otherwise true
     * exactly when a start is set.
     */
    public boolean isQuietHoursEnabled() {
        boolean result = notifyQuietHoursState(null);
        if (!result) {
            return true;
        }
        return !TextUtils.isEmpty(quietHoursStart);
    }

}

/*
 * Lets the user turn notification quiet hours on or off and pick their start and end times. The
 * switch drives the flow. Turning it on shows the time rows, loads the stored times from
 * NotificationSettingTask (falling back to string-resource defaults) and pushes them to RongIM at
 * once. Turning it off hides the rows and removes quiet hours on the SDK side. Each time chosen in
 * the picker is written into startTime or endTime and saved again straight away, and the local
 * NotificationSettingTask record is updated only from the SDK success callbacks.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.NotificationSettingTask;
import com.mivinia.shougangtong.lib.utils.DateUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class SetNotificationQuiteHoursActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private LinearLayout timeLayout;
    private ListItemSwitchButton switchButton;
    private ListItemTextView startTimeItem;
    private ListItemTextView endTimeItem;
    /**
     * Current start and end as "HH:mm:ss" strings. They are shown in the rows, read back to preset
     * the picker and sent to RongIM. Both stay null until loadQuietHours or a picker choice
     * assigns them.
     */
    private String startTime;
    private String endTime;
    /**
     * Parse pattern for startTime and endTime, matching the strings that formatTime builds.
     */
    private static final String TIME_FORMAT = "HH:mm:ss";

    @Override
    public void onCreateActionBar(ActionBarController controller) {
        View view = controller.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton backIcon = view.findViewById(R.id.imgbtn_custom_nav_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTv = view.findViewById(R.id.tv_custom_nav_title);
        titleTv.setText(R.string.rce_notification_quite_hours);

        view.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        ((ImageButton) view.findViewById(R.id.imgbtn_custom_nav_back)).setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        titleTv.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_notification_quite_hours);

        timeLayout = (LinearLayout) findViewById(R.id.ll_notification_quite_hours_time);
        switchButton = (ListItemSwitchButton) findViewById(R.id.lisBtn_notification_quite_hours);
        startTimeItem = (ListItemTextView) findViewById(R.id.liv_notification_quite_hours_start);
        endTimeItem = (ListItemTextView) findViewById(R.id.liv_notification_quite_hours_end);

        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
        switchButton.setSwitchButtonChangedListener(this);
        // The switch and the visibility of the time rows start from the locally stored enabled
        // flag.
        final boolean enabled = NotificationSettingTask.getInstance().isQuietHoursEnabled();
        switchButton.setCheckedImmediately(enabled);
        setTimeSectionVisible(enabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Loading must come before saving. setTimeSectionVisible(true) fills startTime and
        // endTime, and saveQuietHours then sends them, so swapping the two calls would send stale
        // or null times.
        if (isChecked) {
            setTimeSectionVisible(true);
            saveQuietHours();
        } else {
            // Hiding the rows leaves startTime and endTime as they were; only the SDK setting and
            // the local record are cleared.
            setTimeSectionVisible(false);
            cancelQuietHours();
        }
    }

    private void setTimeSectionVisible(boolean visible) {
        if (visible) {
            timeLayout.setVisibility(View.VISIBLE);
            // Reloads from storage every time the rows are shown, so a picked pair that
            // saveQuietHours rejected is replaced by the last stored values.
            loadQuietHours();
        } else {
            timeLayout.setVisibility(View.GONE);
        }
    }

    private void loadQuietHours() {
        startTime = NotificationSettingTask.getInstance().getQuietHoursStartTime();
        endTime = NotificationSettingTask.getInstance().getQuietHoursEndTime();
        // An empty or null stored value falls back to the default times held in string resources.
        if (TextUtils.isEmpty(startTime)) {
            startTime = getString(R.string.rce_notification_quite_hours_start_time);
        }
        if (TextUtils.isEmpty(endTime)) {
            endTime = getString(R.string.rce_notification_quite_hours_end_time);
        }
        startTimeItem.setDetail(startTime);
        endTimeItem.setDetail(endTime);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.liv_notification_quite_hours_start) {
            showTimePicker(true);
        } else if (view.getId() == R.id.liv_notification_quite_hours_end) {
            showTimePicker(false);
        }
    }

    private void showTimePicker(final boolean isStart) {
        String time = isStart ? startTime : endTime;
        int hour = 0;
        int minute = 0;
        // The preset is read by position. For "09:30:00", characters 0–2 give hour 9 and
        // characters 3–5 give minute 30. With no time yet, the picker opens at 00:00.
        if (!TextUtils.isEmpty(time)) {
            hour = Integer.parseInt(time.substring(0, 2));
            minute = Integer.parseInt(time.substring(3, 5));
        }

        // The final true argument opens the picker in 24-hour mode, which matches the HH field in
        // the stored strings.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String localTime = formatTime(hourOfDay, minute);
                if (isStart) {
                    startTime = localTime;
                    startTimeItem.setDetail(startTime);
                } else {
                    endTime = localTime;
                    endTimeItem.setDetail(endTime);
                }
                // Each pick is saved right away. If the new pair is rejected, the row still shows
                // the picked time while the stored setting stays unchanged.
                saveQuietHours();
            }
        }, hour, minute, true);
        dialog.show();
    }

    private void saveQuietHours() {
        // The span from start to end, as computed by DateUtils.minutesBetween on the parsed times,
        // must be positive and below 24*60 = 1440 minutes. Otherwise a prompt is shown and nothing
        // is sent.
        long minutes = DateUtils.minutesBetween(DateUtils.parseDate(startTime, TIME_FORMAT), DateUtils.parseDate(endTime, TIME_FORMAT));
        if (minutes > 0 && minutes < 60 * 24) {
            // RongIM receives the start string and a duration in minutes rather than an end time.
            // The cast to int cannot overflow because minutes is below 1440 here.
            RongIM.getInstance().setNotificationQuietHours(startTime, (int) minutes, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    // The local record is written only after the SDK accepts, using the same start
                    // and duration.
                    NotificationSettingTask.getInstance().saveQuietHours(startTime, (int) minutes);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        } else {
            Toast.makeText(this, R.string.rce_notification_quite_hours_set_prompt, Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelQuietHours() {
        RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // Writes a null start and a zero duration into the local record.
                NotificationSettingTask.getInstance().saveQuietHours(null, 0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Zero-pads hour and minute to two digits each and appends ":00" seconds. The branches cover
     * every combination of the two values being below 10 or not. For example, (7, 5) gives
     * "07:05:00" and (14, 30) gives "14:30:00".
     */
    private String formatTime(int hour, int minute) {
        String hourTag = "0" + hour;
        String minuteTag = "0" + minute;
        if (hour < 10 && minute >= 10) {
            return hourTag + ":" + minute + ":" + "00";
        } else if (minute < 10 && hour >= 10) {
            return hour + ":" + minuteTag + ":" + "00";
        } else if (hour < 10 && minute < 10) {
            return hourTag + ":" + minuteTag + ":" + "00";
        }
        return hour + ":" + minute + ":" + "00";
    }
}

/*
 * Lets the user pick a date and time in one dialog, with two tabs that switch between a date
 * picker and a 24-hour time picker. The chosen values live in five fields that start at the
 * current time in onCreate and are updated by the pickers' change listeners. Cancel calls onCancel
 * and dismisses the dialog. OK only calls onConfirm, which is expected to read getTimeInMillis or
 * getFormattedTime and close the dialog itself. Before onCreate runs, all five fields are 0.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.utils.DateUtils;

import java.util.Calendar;

public class ScheduleTimeDialog extends AlertDialog {

    private Context context;
    private int year;
    private int month;
    /**
     * The month is zero-based, as in Calendar; getFormattedTime adds 1 for display.
     */
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;

    private ScheduleTimeCallback callback;

    public interface ScheduleTimeCallback {
        void onConfirm();
        void onCancel();
    }

    public ScheduleTimeDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The window width is the display width minus twice the rce_dimen_size_40 dimension, so on a
     * 1080 px display with a 40 px dimension the dialog is 1000 px wide; the height wraps its
     * content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.rce_dialog_pin_create_schedule_time, null);

        final TextView datePickerTv = (TextView) contentView.findViewById(R.id.dialog_tv_pick_date);
        final TextView timePickerTv = (TextView) contentView.findViewById(R.id.dialog_tv_pick_time);
        final TextView cancelTv = (TextView) contentView.findViewById(R.id.dialog_tv_pick_cancel);
        final TextView okTv = (TextView) contentView.findViewById(R.id.dialog_tv_pick_ok);

        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.dialog_dp_date_picker);
        final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.dialog_tp_time_picker);
        setContentView(contentView);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();  //为获取屏幕宽、高
        lp.width = (int) d.getWidth() - (int) context.getResources().getDimension(R.dimen.rce_dimen_size_40) * 2;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);

        // The fields are seeded from now so that confirming without touching either picker returns
        // the current date and minute.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DATE);
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        datePicker.init(year, month, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ScheduleTimeDialog.this.year = year;
                ScheduleTimeDialog.this.month = monthOfYear;
                ScheduleTimeDialog.this.dayOfMonth = dayOfMonth;
            }
        });

        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                ScheduleTimeDialog.this.hourOfDay = hourOfDay;
                ScheduleTimeDialog.this.minute = minute;
            }
        });

        datePickerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
            }
        });

        timePickerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });

        // The dialog stays open after OK; the callback decides whether to dismiss it.
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

    }

    /**
     * The month is shifted back to one-based before formatting, so a zero-based 0 is passed as 1.
     */
    public String getFormattedTime() {
        return  DateUtils.formatDateTime(year, month + 1, dayOfMonth, hourOfDay, minute);

    }

    /**
     * The seconds are set to 0, but the milliseconds keep the value from Calendar.getInstance,
     * because set does not change that field.
     */
    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);

        return calendar.getTimeInMillis();
    }

    public void setCallback(ScheduleTimeCallback callback) {
        this.callback = callback;
    }
}

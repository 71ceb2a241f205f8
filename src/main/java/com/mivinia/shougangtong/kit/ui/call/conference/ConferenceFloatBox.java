/*
 * Shows a small draggable overlay window while a conference call runs in the background, counts
 * elapsed seconds, and reopens the call screen when tapped. show records the context, bundle and
 * starting seconds in static fields, adds the view, starts a one-second timer and registers a
 * conference listener. dismiss removes the view, stops the timer and resets that state. The
 * listener dismisses the box when the current user quits, when the call terminates, or when a
 * CREATE operation fails. All state is static, so only one box exists at a time, and a show after
 * dismiss starts fresh.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.conference.ConferenceCallErrorCode;
import com.mivinia.shougangtong.lib.conference.ConferenceCallListener;
import com.mivinia.shougangtong.lib.conference.ConferenceCallManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallOperation;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallEndReason;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatus;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;

import io.rong.common.RLog;
import io.rong.imkit.utils.NotificationUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ConferenceFloatBox {

    private static Context context;
    private static WindowManager windowManager;
    private static View floatView;
    /**
     * Non-null from show until the box is resumed or dismissed; resumeConference checks it to
     * decide whether there is anything to resume.
     */
    private static Bundle bundle;
    private static Timer timer;
    /**
     * Elapsed call seconds, seeded by show and raised by one on each timer tick; dismiss resets it
     * to 0.
     */
    private static int duration;
    private static final String TAG = "ConferenceCallFloatBoxView";
    /**
     * Guards show, so a second call cannot add another view while one is shown.
     */
    private static Boolean showing = false;

    public static int getDuration() {
        return duration;
    }

    /**
     * Used when the current user quits or conference creation fails: shows the finished message,
     * clears the call notification, then tears the box down.
     */
    private static void showFinishedToast() {
        Toast.makeText(context, context.getString(R.string.rce_conference_finished), Toast.LENGTH_SHORT).show();
        NotificationUtil.clearNotification(context, 5000);
        dismiss();
    }

    /**
     * Reads duration before calling dismiss, because dismiss sets it back to 0, so the caller gets
     * the seconds counted so far rather than 0.
     */
    public static int dismissAndGetDuration() {
        int time = duration;
        dismiss();
        return time;
    }

    private static void dismiss() {
        // This call sits outside the guard below, so it is made even when no box is shown.
        ConferenceCallManager.getInstance().addListener(null);
        // Cleanup runs only after show has added a view. show starts the timer right after
        // addView, so the timer is set here.
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
            timer.cancel();
            timer = null;
            showing = false;
            floatView = null;
            duration = 0;
            bundle = null;
        }
    }

    /**
     * Opens the conference screen with the resume action and the counted seconds; NEW_TASK lets it
     * start from a non-activity context. The box itself stays shown. Clearing bundle afterwards
     * makes a second tap only log and return.
     */
    public static void resumeConference() {
        if (bundle == null) {
            RLog.d(TAG, "onClickToResume mBundle is null");
            return;
        }
        Intent intent = new Intent(context, ConferenceCallActivity.class);
        intent.putExtra(ExtraKeys.conferenceAction, ConferenceAction.ACTION_CONFERENCE_RESUME.getValue());
        intent.putExtra(ExtraKeys.time, duration);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
        bundle = null;
    }

    /**
     * Does nothing if a box is already shown. Otherwise stores the call state, builds an overlay
     * window that does not take focus, and wires dragging and tap-to-resume. It then adds the
     * view, and only after that starts the timer and registers the listener.
     */
    public static void show(Context ctx, Bundle b, int time) {
        if (showing)
            return;

        context = ctx;
        showing = true;
        duration = time;
        bundle = b;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window type then depends on the API level: 26 and up use the application overlay
        // type, 19 to 24 the toast type, and anything else, including 25 and below 19, the phone
        // type.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        //设置window type
        layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 25) ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL keep key input with the app behind and pass touches
        // outside the box through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // With CENTER gravity, x and y are offsets from the screen centre, so an x of the full
        // screen width pushes the box toward the right edge at mid height.
        layoutParams.x = dm.widthPixels;
        layoutParams.y = 0;
        floatView = LayoutInflater.from(context).inflate(R.layout.rce_conference_call_float_box, null);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // downX and downY hold the finger position at ACTION_DOWN. startX and startY hold the
            // window position at the start of a gesture and are captured only while moved is 0.
            float downX, downY;
            int moved = 0, startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float x = event.getX();
                float y = event.getY();

                if (moved == 0) {
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    downX = x;
                    downY = y;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Each move shifts the window by a third of the finger's offset from the down
                    // point, truncated: an offset of 31.5 pixels becomes 31, then 10.
                    layoutParams.x += (int) (x - downX) / 3;
                    layoutParams.y += (int) (y - downY) / 3;
                    moved = 1;
                    if (floatView != null) {
                        windowManager.updateViewLayout(floatView, layoutParams);
                    }
                } else if (action == MotionEvent.ACTION_UP) {

                    int stopX = layoutParams.x;
                    int stopY = layoutParams.y;
                    // A release within 20 pixels of the gesture's starting window position on both
                    // axes counts as a tap and resumes the call. A real drag resets moved, so the
                    // next gesture records a new start.
                    if (Math.abs(startX - stopX) <= 20 && Math.abs(startY - stopY) <= 20) {
                        resumeConference();
                    } else {
                        moved = 0;
                    }
                }
                // Consumes every event, so after the down this listener keeps receiving the move
                // and up events it needs.
                return true;
            }
        });

        windowManager.addView(floatView, layoutParams);
        startTimer();
        ConferenceCallManager.getInstance().addListener(new ConferenceCallListener() {
            @Override
            public void onParticipantStatusUpdate(ConferenceCallParticipantStatusInfo conferenceCallParticipantStatusInfo) {
                // Only the current user's own QUIT ends the box; other participants quitting are
                // ignored, and a null user id never matches.
                if (conferenceCallParticipantStatusInfo.getUserId() != null && conferenceCallParticipantStatusInfo.getUserId().equals(AppSession.getInstance().getCurrentUserId())
                        && conferenceCallParticipantStatusInfo.getStatus().equals(ConferenceCallParticipantStatus.QUIT)) {
                    showFinishedToast();
                }
            }

            @Override
            public void onConferenceCallStarting() {

            }

            @Override
            public void onConferenceCallConnected(ConferenceCallInfo conferenceCallInfo) {

            }

            @Override
            public void onConferenceCallTerminate(ConferenceCallEndReason conferenceCallEndReason) {
                // Picks the message by end reason: all hung up, timed out, or the general finished
                // text for any other reason. It then clears the notification and dismisses, as
                // showFinishedToast does.
                if (conferenceCallEndReason.equals(ConferenceCallEndReason.ALL_HANG_UP)) {
                    Toast.makeText(context, context.getString(R.string.rce_conference_end_all_hang_up), Toast.LENGTH_SHORT).show();
                } else if (conferenceCallEndReason.equals(ConferenceCallEndReason.TIME_OUT)) {
                    Toast.makeText(context, context.getString(R.string.rce_conference_end_time_out), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.rce_conference_finished), Toast.LENGTH_SHORT).show();
                }
                NotificationUtil.clearNotification(context, 5000);
                dismiss();
            }

            @Override
            public void onError(ConferenceCallOperation conferenceCallOperation, ConferenceCallErrorCode conferenceCallErrorCode) {
                // Errors from other operations leave the box shown; only a failed CREATE ends it.
                if (conferenceCallOperation.equals(ConferenceCallOperation.CREATE)) {
                    showFinishedToast();
                }
            }
        });
    }

    /**
     * Counts elapsed seconds. The first tick runs at once, so show with time 10 reaches 11
     * immediately. The increment is posted to the main looper, so duration changes only on the
     * main thread.
     */
    private static void startTimer() {
        final Handler handler = new Handler(Looper.getMainLooper());
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //每隔1s发送一个消息，让其在handler里执行相应的任务
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        duration += 1;
                    }

                });

            }

        };
        timer = new Timer();
        // 立即开始，每隔1秒执行一次task
        timer.schedule(task, 0, 1000);
    }
}

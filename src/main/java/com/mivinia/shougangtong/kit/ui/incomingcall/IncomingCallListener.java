/*
 * Shows a draggable floating card with the caller's staff details while the phone rings, and
 * removes it when the call is answered or ends. onCallStateChanged records the state, builds the
 * window parameters and inflates the card. createFloatView then looks up the caller at once when
 * LoginManager reports login statuses. Otherwise it starts a quiet cached login, and
 * onLoginSuccess resumes the lookup. loadCallerInfo fills the card from the local staff record,
 * adds it to the window, then refreshes the fields from the server. All these callbacks share
 * floatView, windowManager, layoutParams, phoneNumber and callState. addFloatView checks
 * callState, so a card is not added once the call is idle or off-hook.
 */
package com.mivinia.shougangtong.kit.ui.incomingcall;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.NewStaff;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;

public class IncomingCallListener extends PhoneStateListener implements View.OnTouchListener,View.OnClickListener, LoginManager.LoginListener {

    private final String tag = "RcePhoneStateListener";
    private Context context;
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Pointer position at the last ACTION_DOWN, in the card's own coordinates. Drag offsets are
     * measured from it.
     */
    private float touchDownX;
    private float touchDownY;

    private TextView nameView;
    private AsyncImageView portraitView;
    private RelativeLayout companyItem;
    private TextView companyDetail;
    private RelativeLayout departItem;
    private TextView departDetail;
    private TextView dutyView;
    /**
     * The incoming number with spaces and hyphens removed, used as the key for the staff lookup.
     */
    private String phoneNumber;
    /**
     * The last state given to onCallStateChanged. It is stored even when overlay permission is
     * missing.
     */
    private int callState;


    public IncomingCallListener(Context context) {
        this.context = context;
        // Registers for login events because the caller lookup may have to wait for the quiet
        // login started in createFloatView.
        LoginManager.getInstance().addListener(this);
    }


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Recorded before the permission check, so the login and add steps can still tell whether
        // the phone is ringing.
        callState = state;
        // Without the draw-over-other-apps permission on Android 6.0 and later no card can be
        // shown, so nothing else happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                return;
            }
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e("RcePhoneStateListener", "CALL_STATE_RINGING:" + incomingNumber);
                // The number is empty when it is hidden or unavailable, and no card is built then.
                if (TextUtils.isEmpty(incomingNumber)) {
                    return;
                }
                // Example: " 12 34-56 " becomes "123456".
                phoneNumber = incomingNumber.trim().replace(" ", "").replace("-", "");
                // Drops any card left from an earlier ring before building a new one.
                removeFloatView();
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                layoutParams = new WindowManager.LayoutParams();
                int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                // From Android 8.0, apps must use TYPE_APPLICATION_OVERLAY instead of
                // TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                layoutParams.type = type;
                DebugLog.logError(tag, "type:"+type);
                // The card never takes key focus, and touches outside it pass through to the
                // windows behind. The system call screen under it therefore stays usable.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                // With CENTER gravity, x and y are offsets from the screen center. onTouch changes
                // them while dragging.
                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.gravity = Gravity.CENTER;

                // This only inflates the card. It is added to the window later, in addFloatView,
                // once caller info has been found.
                createFloatView();

                break;
            case TelephonyManager.CALL_STATE_IDLE:
            // Both answering (off-hook) and hanging up (idle) remove the card.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e("RcePhoneStateListener", "CALL_STATE_OFFHOOK:");
                removeFloatView();
                break;
        }
    }

    private void removeFloatView() {
        // floatView is cleared even when nothing could be removed.
        if (floatView != null && windowManager != null) {
            DebugLog.logError(tag,"remove float window");
            try {
                windowManager.removeView(floatView);

            } catch (IllegalArgumentException ex) {
                Log.e(IncomingCallListener.class.getSimpleName(), ex.toString());
            }
        }
        floatView = null;
    }


    @Override
    public void onClick(View v) {
        // Handles the close icon, whose click listener is set in createFloatView.
        if (v.getId() == R.id.iv_close && floatView != null) {
            DebugLog.logError(tag, "remove float window");
            windowManager.removeView(floatView);
            floatView = null;
        }

    }

    @Override
    public void onLoginFailure(RceErrorCode code, LoginInfo loginInfo) {
        // Without a login the caller can't be looked up, so any card is dropped.
        removeFloatView();

    }

    @Override
    public void onLoginSuccess() {
        DebugLog.logError(tag, "onLoginSuccess");
        // 1 is TelephonyManager.CALL_STATE_RINGING. The lookup resumes only if a card was built
        // and the phone is still ringing; otherwise floatView is set to null.
        if (floatView != null && callState == 1) {
            loadCallerInfo();
        } else {
            floatView = null;
        }
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onReLogin(ITask.ReLoginType reason) {

    }

    @Override
    public void onInactive() {

    }

    @Override
    public void onFirstLogin(LoginInfo loginInfo) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = x;
            touchDownY = y;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // On each move event the window shifts by a third of the distance from the down point,
            // added to its current position. Example: a finger 30 px right of where it went down
            // moves the card 10 px right on that event.
            int moveX = (int) (x - touchDownX) / 3;
            int moveY = (int) (y - touchDownY) / 3;
            layoutParams.x = layoutParams.x + moveX;
            layoutParams.y = layoutParams.y + moveY;
            if (floatView != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
        // Returning false leaves the event unconsumed for the card's own handling.
        return false;
    }

    private void addFloatView() {
        if (windowManager == null || floatView == null) {
            return;
        }
        // Lookup results can arrive after the call was answered or ended, and the card is not
        // shown then.
        if (callState == TelephonyManager.CALL_STATE_IDLE || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            return;
        }
        try {
            windowManager.addView(floatView, layoutParams);
        } catch (IllegalStateException igse) {
            DebugLog.logError(tag, "FloatView already exist");
        } catch (Exception e) {
            DebugLog.logError(tag, "updateUserInfo "+ e.getMessage());
        }
        DebugLog.logError(tag,"add view to window.");
    }

    private void createFloatView() {
        // Inflated with no parent because it becomes a top-level window.
        floatView = LayoutInflater.from(context).inflate(R.layout.rce_float_view_incoming_call, null);
        floatView.setOnTouchListener(this);
        ImageView close = (ImageView) floatView.findViewById(R.id.iv_close);
        nameView = (TextView) floatView.findViewById(R.id.name);
        portraitView = (AsyncImageView) floatView.findViewById(R.id.portrait);
        companyItem = (RelativeLayout) floatView.findViewById(R.id.company_item);
        companyDetail = (TextView) floatView.findViewById(R.id.company_detail);
        departItem = (RelativeLayout) floatView.findViewById(R.id.depart_item);
        departDetail = (TextView) floatView.findViewById(R.id.depart_detail);
        dutyView = (TextView) floatView.findViewById(R.id.duty);

        // A non-null status list is taken to mean the user is logged in.
        if (LoginManager.getInstance().getLoginStatusList() != null) {
            // 已经登录
            DebugLog.logError(tag, "connected state.");
            loadCallerInfo();
        } else {
            // With no cached login the caller can't be looked up, so the card is never filled or
            // shown.
            if (AppSession.getInstance().hasCachedLogin()) {
                LoginManager.getInstance().loginWithCacheQuietly();
            }
        }

        close.setOnClickListener(this);
    }

    private void loadCallerInfo(){
        try {

            if (!TextUtils.isEmpty(phoneNumber)) {
                // Local lookup by the normalized number. On failure or a null result nothing is
                // filled and the card stays off screen.
                StaffManager.getInstance().loadStaffAsync(phoneNumber, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                        super.onFailOnUiThread(rceErrorCode);
                    }

                    @Override
                    public void onSuccessOnUiThread(final StaffInfo staffInfo) {
                        if (staffInfo != null) {

                            // The alias takes precedence over the staff name.
                            String name = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
                            nameView.setText(name);
                            portraitView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rce_default_portrait);
                            // The company row is hidden for friends. For others it is shown only
                            // when the locally stored company has a name.
                            if (FriendSyncTask.getInstance().isFriend(staffInfo.getUserId())) {
                                companyItem.setVisibility(View.GONE);
                            } else {
                                CompanyInfo info = CompanyManager.getInstance().getCompanyInfoFromDb(staffInfo.getCompanyId());
                                if (info != null && !TextUtils.isEmpty(info.getName())) {
                                    companyDetail.setText(info.getName());
                                    companyItem.setVisibility(View.VISIBLE);
                                } else {
                                    companyItem.setVisibility(View.GONE);
                                }
                            }
                            if (!TextUtils.isEmpty(staffInfo.getDepartmentName())) {
                                departDetail.setText(staffInfo.getDepartmentName());
                                departItem.setVisibility(View.VISIBLE);
                            } else {
                                departItem.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(staffInfo.getDuty())) {
                                dutyView.setText(staffInfo.getDuty());
                                dutyView.setVisibility(View.VISIBLE);
                            } else {
                                dutyView.setVisibility(View.GONE);
                            }
                            // The card is shown with local data first. The server fetch below then
                            // overwrites its fields in place.
                            addFloatView();
                            StaffManager.getInstance().fetchStaffFromServer(staffInfo.getUserId(), new SimpleResultCallback<NewStaff>() {
                                @Override
                                public void onSuccessOnUiThread(NewStaff newStaff) {
                                    // The refresh still prefers the local alias and uses the local
                                    // company id. Name, department and title come from the server
                                    // record.
                                    String name = TextUtils.isEmpty(staffInfo.getAlias()) ? newStaff.getStaffName() : staffInfo.getAlias();
                                    nameView.setText(name);
                                    portraitView.setAvatar(newStaff.getId(), newStaff.getStaffName(), R.drawable.rce_default_portrait);

                                    if (FriendSyncTask.getInstance().isFriend(newStaff.getId())) {
                                        companyItem.setVisibility(View.GONE);
                                    } else {
                                        CompanyInfo info = CompanyManager.getInstance().getCompanyInfoFromDb(staffInfo.getCompanyId());
                                        if (info != null && !TextUtils.isEmpty(info.getName())) {
                                            companyDetail.setText(info.getName());
                                            companyItem.setVisibility(View.VISIBLE);
                                        } else {
                                            companyItem.setVisibility(View.GONE);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(newStaff.getOrgShortName())) {
                                        departDetail.setText(newStaff.getOrgShortName());
                                        departItem.setVisibility(View.VISIBLE);
                                    } else {
                                        departItem.setVisibility(View.GONE);
                                    }

                                    if (!TextUtils.isEmpty(newStaff.getStaffTitle())) {
                                        dutyView.setText(newStaff.getStaffTitle());
                                        dutyView.setVisibility(View.VISIBLE);
                                    } else {
                                        dutyView.setVisibility(View.GONE);
                                    }
                                }
                            });


                        }
                    }
                });
            }
        } catch (Exception igse) {
            // Exceptions while starting the lookup are logged, and the card is left unfilled.
            Log.e(IncomingCallListener.class.getSimpleName(), igse.toString());
        }
    }


}

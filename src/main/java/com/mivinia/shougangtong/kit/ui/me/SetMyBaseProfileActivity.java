/*
 * Shows the signed-in staff member's profile, lets them change their avatar, and lets them log
 * out. In onCreate the staff record is taken from the session, or from StaffManager by the IM
 * client's current user id, and the name is shown. setupAvatarUpload then connects the avatar row
 * to AvatarUploader. Picker results come back through onActivityResult and go to the uploader's
 * photo picker. A successful upload updates the staff caches, the IM user cache and the portrait
 * view. The pending upload Uri is saved in onSaveInstanceState and restored in onCreate, so it
 * survives recreation of the activity.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.module.NotificationModule;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.util.AvatarUploader;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetMyBaseProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed with the camera and storage permission request when the avatar row is
     * tapped without those permissions.
     */
    public static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 101;
    /**
     * Bundle key under which onSaveInstanceState stores the uploader's Uri as a string, and from
     * which onCreate reads it back.
     */
    public static final String UPLOAD_URI = "UPLOAD_URI";
    private AsyncImageView portraitView;
    /**
     * Created in setupAvatarUpload, which onCreate always calls, so onActivityResult and
     * onSaveInstanceState rely on onCreate having run first.
     */
    private AvatarUploader avatarUploader;
    private LoadingDialog loadingDialog;

    /**
     * Staff record for the profile; it stays null when neither the session nor StaffManager has
     * one.
     */
    protected StaffInfo staffInfo;
    protected LinearLayout detailLayout;
    /**
     * Logout confirmation dialog; logout cancels it if it is still showing before leaving the
     * activity.
     */
    private PromptDialog promptDialog;
    private ListItemTextView nameItem;

    /**
     * Returns an empty string for a null date; otherwise formats with a new SimpleDateFormat in
     * the default locale on each call.
     */
    public static String dateToString(Date date, String format) {
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Builds the uploader and sets the picker's user id only when a staff record exists. It then
     * installs the click handler and the upload listener.
     */
    private void setupAvatarUpload() {
        avatarUploader = new AvatarUploader(this, true);
        if (staffInfo != null) {
            avatarUploader.getPhotoPicker().setUserId(staffInfo.getUserId());
        }
        findViewById(R.id.ll_set_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permissions = {Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // When both permissions are already granted the picker opens at once; otherwise
                // they are requested under REQUEST_CODE_PERMISSION_CAMERA_STORAGE and no picker is
                // opened from this tap.
                if (PermissionCheckUtil.checkPermissions(
                        SetMyBaseProfileActivity.this, permissions)) {
                    avatarUploader.pickAvatar();
                } else {
                    PermissionCheckUtil.requestPermissions(
                            SetMyBaseProfileActivity.this, permissions, REQUEST_CODE_PERMISSION_CAMERA_STORAGE);
                }
            }
        });
        avatarUploader.setUploadListener(new AvatarUploader.UploadListener() {
            @Override
            public void onUploadSuccess(final String portraitUrl, String localPortraitUrl) {
                // The cache and view updates are posted to the UI thread because they touch views
                // and the loading dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCachedPortrait(portraitUrl);
                        // Both image caches are cleared before the portrait view is rebound, so
                        // the view loads the new image rather than a cached one.
                        ImageLoader.getInstance().clearDiscCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        portraitView.setAvatar(portraitUrl, staffInfo.getName(), staffInfo.getUserId(), R.drawable.rce_default_portrait);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(final RceErrorCode code) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (code.getValue() == RceErrorCode.NETWORK_ERROR.getValue()) {
                    Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
                } else {
                    if (code != null) {
                        Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_upload_avatar_failure) + code.getMessage(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_upload_avatar_failure), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Steps run in order: sign out with no callback, reset the notification counts, close the
     * prompt, start LoginActivity in a fresh task, then finish this activity.
     */
    private void logout(){
        LoginManager.getInstance().logout((BooleanCallback) null);
        NotificationModule.removeCount(getApplicationContext());
        NotificationModule.clearCount(getApplicationContext());

        if(promptDialog != null && promptDialog.isShowing()){
            promptDialog.cancel();
        }

        Intent intent = new Intent();
        intent.putExtra(ExtraKeys.logout, true);
        intent.setClass(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back from the
        // login screen cannot return to the profile.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finish();
        ScreenLockManager.getInstance().setLockState(1);
    }

    /**
     * Formats the time since a yyyy-MM-dd date as whole years plus months, using only the year and
     * month fields; a null or empty string returns "". A string that does not match the pattern
     * throws ParseException.
     */
    public String calculateTimeDifferenceByCalendar(String date) throws ParseException {
        if (TextUtils.isEmpty(date)) return "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//对应你的字符串格式
        Date date1 = dateFormat.parse(date);
        Calendar cal = Calendar.getInstance();//获取当前日期
        Calendar otherCal = Calendar.getInstance();
        otherCal.setTime(date1);

        int year = cal.get(Calendar.YEAR);
        int otherYear = otherCal.get(Calendar.YEAR);

        Calendar StartTime = Calendar.getInstance();
        StartTime.setTime(date1);
        Calendar EndTime = Calendar.getInstance();

        // Month gap between today and the date; for example, from 2020-03-15 to a day in 2023-05
        // it is 3*12 + (4-2) = 38, counting months from zero.
        int temp = ((EndTime.get(Calendar.YEAR) - StartTime.get(Calendar.YEAR)) * 12 + (EndTime.get(Calendar.MONTH) - StartTime.get(Calendar.MONTH)));
        // 38 splits into us = 3 years and other = 2 months, which gives "3年2月". The year part is
        // omitted when us is 0.
        int us = temp / 12;
        int other = temp % 12;

        String str = "";
        if (us != 0) {
            str = us + "年";
        }
        // A zero month remainder is written as 1 month, so a gap of exactly 36 months gives "3年1月"
        // and a gap of 0 gives "1月".
        if (other == 0) {
            str = str + 1 + "月";
        } else {
            str = str + other + "月";
        }
        return str;
    }

    /**
     * Only the exit control gets this activity as its listener; onClick handles it.
     */
    public void initView() {
        findViewById(R.id.tv_exit).setOnClickListener(this);
    }

    /**
     * Stores the detail container so subclasses can fill it, for example through bindStaffInfo.
     */
    protected void initDetailLayout() {
        detailLayout = findViewById(R.id.ll_detail_info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code listed here goes to the uploader's photo picker. Only code 2 with
        // RESULT_OK first opens the loading dialog, which the upload listener later dismisses.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    loadingDialog = LoadingDialog.create(SetMyBaseProfileActivity.this)
                            .setDetailLabel(getString(R.string.rce_upload_avatar_loading)).show();
                }
                avatarUploader.getPhotoPicker().onActivityResult(this, requestCode, resultCode, data);
                break;
            case 3:
            case 4:
                avatarUploader.getPhotoPicker().onActivityResult(this, requestCode, resultCode, data);
                break;
        }
        // The base class still receives every result, including codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_exit) {
            // The dialog is kept in a field so logout can cancel it if it is still open.
            promptDialog = PromptDialog.newInstance(SetMyBaseProfileActivity.this, "", getString(R.string.rce_logout_prompt));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    logout();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            promptDialog.show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_base_personal_profile);
        portraitView = findViewById(R.id.img_personal_portrait);
        nameItem = findViewById(R.id.liv_name);
        // The session record comes first; StaffManager is queried by the IM client's current user
        // id only when the session has none.
        staffInfo = AppSession.getInstance().getCurrentStaffInfo();
        if (staffInfo == null) {
            staffInfo = StaffManager.getInstance().getStaffInfo(RongIMClient.getInstance().getCurrentUserId());
        }
        // With no record a non-cancellable prompt shows hard-coded text, and confirming it
        // finishes the activity. Setup below still runs, and the null checks after it allow for
        // that.
        if (staffInfo == null) {
            PromptDialog promptDialog = PromptDialog.newInstance(SetMyBaseProfileActivity.this, "提示", "获取用户信息失败，请稍后重试~", getString(R.string.rce_confirm));
            promptDialog.disableCancel();
            promptDialog.show();
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    SetMyBaseProfileActivity.this.finish();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
        }
        if (staffInfo != null) {
            nameItem.setDetail(staffInfo.getName());
        }
        initDetailLayout();
        // The uploader must exist before the saved Uri below is handed to it.
        setupAvatarUpload();
        // A saved upload Uri is restored only when the bundle holds a non-empty string.
        if (savedInstanceState != null) {
            String uploadUriString = savedInstanceState.getString(UPLOAD_URI);
            if (!TextUtils.isEmpty(uploadUriString)) {
                avatarUploader.setUploadUri(Uri.parse(uploadUriString));
            }
        }
    }

    /**
     * Inflates a custom action bar with a back button that finishes the activity, a title, and
     * colours from the current skin resources.
     */
    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        View customView = actionBar.inflateCustomView(R.layout.rce_actionbar_option_text);

        ImageButton backBtn = customView.findViewById(R.id.imgbtn_custom_nav_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SetMyBaseProfileActivity.this.finish();
            }
        });

        TextView titleTextView = customView.findViewById(R.id.tv_custom_nav_title);
        titleTextView.setText(R.string.rce_setting_personal_info);

        customView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        backBtn.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        titleTextView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The Uri is saved only when it is non-null and its text is non-empty, matching the check
        // in onCreate when it is read back.
        Uri avatarUri = avatarUploader.getUploadUri();
        if (avatarUri != null && !TextUtils.isEmpty(avatarUri.toString())) {
            outState.putString(UPLOAD_URI, avatarUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * With a portrait URL the avatar loads from it; without one it is drawn from the user id and
     * name, with the same default drawable.
     */
    private void showPortrait(StaffInfo staffInfo) {
        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            portraitView.setAvatar(staffInfo.getPortraitUrl(), staffInfo.getName(), staffInfo.getUserId(), R.drawable.rce_default_portrait);
        } else {
            portraitView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rce_default_portrait);
        }
    }

    /**
     * The IM UserInfo is built from the activity's own staff record. The stored copy is updated on
     * the separate current-staff object from StaffManager, in both memory and database.
     */
    private void updateCachedPortrait(String portraitUrl) {
        String staffName = staffInfo.getName();
        UserInfo userInfo = new UserInfo(staffInfo.getUserId(), staffName, Uri.parse(portraitUrl));
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            userInfo.setAlias(staffInfo.getAlias());
        }
        StaffInfo staffInfo = StaffManager.getInstance().getCurrentStaff();
        staffInfo.setPortraitUrl(portraitUrl);
        StaffManager.getInstance().updateStaffInfo(staffInfo);
        StaffManager.getInstance().updateStaffInDb(staffInfo);
        // Refreshing the IM user cache lets other screens showing this user pick up the new
        // portrait URL.
        RongCloudManager.rongIm.refreshUserInfoCache(userInfo);
    }

    /**
     * Fills the contact and job rows found inside the given view. The name row is the activity's
     * own item, and the portrait is refreshed as well; nothing happens when the record is null.
     */
    protected void bindStaffInfo(StaffInfo staffInfo, View view) {
        if (null != staffInfo) {
            ListItemTextView cellphoneItem = view.findViewById(R.id.liv_cellphone);
            ListItemTextView phoneItem = view.findViewById(R.id.liv_phone);
            ListItemTextView stationItem = view.findViewById(R.id.liv_staff_station);
            ListItemTextView jobTitleItem = view.findViewById(R.id.liv_staff_title_grade);
            ListItemTextView ageLimitItem = view.findViewById(R.id.liv_staff_entrance);
            ListItemTextView emailItem = view.findViewById(R.id.liv_email);
            ListItemTextView postItem = view.findViewById(R.id.liv_post);

            jobTitleItem.setDetail(staffInfo.getJobTitle());
            ageLimitItem.setDetail(staffInfo.getAgeLimit());
            showPortrait(staffInfo);
            nameItem.setDetail(staffInfo.getName());
            postItem.setDetail(staffInfo.getDuty());
            cellphoneItem.setDetail(staffInfo.getMobile());
            phoneItem.setDetail(staffInfo.getTel());
            emailItem.setDetail(staffInfo.getEmail());
            bindViews(view);
        }
    }

    private void bindViews(View view) {
        ListItemTextView cellphoneItem = view.findViewById(R.id.liv_cellphone);
        ListItemTextView emailItem = view.findViewById(R.id.liv_email);

    }
}

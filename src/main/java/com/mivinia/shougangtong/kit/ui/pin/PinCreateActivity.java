/*
 * Lets the user compose a pin message with body text, a receiver list, an optional delayed-send
 * time and at most one image attachment, then sends it through PinTask. Every input change is
 * written into pinMessage and followed by a recheck of whether Send is enabled, so the message
 * object and the button stay in step. An attachment comes from a camera or album pick and goes
 * through showAttachment, which uploads the image to ThemeTask and then to an EDoc folder; only
 * after both succeed are the attachment URL and a count of one written into pinMessage. Receivers
 * come back from picker activities through onActivityResult. onCreate must run initData, initView
 * and initListeners in that order, because each step uses what the one before it built.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.picker.BasePickActivity;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivinia.common.router.From;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.util.FilePreviewUtils;
import com.mivinia.shougangtong.kit.ui.util.ImagePicker;
import com.mivinia.shougangtong.kit.ui.widget.PhotoPickerDialog;
import com.mivinia.shougangtong.kit.ui.widget.PinListItemSwitchButton;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.ThemeTask;
import com.mivinia.shougangtong.lib.config.enumconfig.UploadFileBusinessType;
import com.mivinia.shougangtong.lib.message2.SessionHolder;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.EdocResponseCallback;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.utils.EDocApiTask;
import io.rong.imkit.widget.AsyncImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PinCreateActivity extends BaseActivity {

    public static final int REQUEST_SELECT_RECEIPT = 101; //选择添加收件人
    /**
     * 屏幕上最多显示的收件人头像数(不含增加按钮)
     */
    public static final int MAX_RECEIVER_SHOW = 6;
    private static final int HOURS_PER_DAY = 24;
    private static final int MINUTES_PER_HOUR = 60;
    /**
     * Length of the date column in the delay picker: today plus the following 29 days.
     */
    private static final int RECEIPT_DATE_DAYS = 30;
    /**
     * Pattern of the detail text on the schedule row. The picker writes the chosen time with it,
     * and showTimePicker parses the row back with it to preselect the wheels.
     */
    private static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm";
    private static final String DATE_FORMAT = "yyyy/MM/dd";
    private static final String HOUR_FORMAT = "HH";
    private static final String MINUTE_FORMAT = "mm";
    private static final int REQUEST_PICK_ALBUM = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_PERMISSION = 100;
    private static final int SIZE_LIMIT = 29200;
    /**
     * Static, so every instance of this activity in the process shares one camera target. It is
     * also written to the saved-state bundle as a bare path and restored in onCreate.
     */
    private static Uri photoUri;
    /**
     * 正文内容字数限制
     */
    public static final int PIN_CONTENT_MAX_CHARACTER_COUNT = 5001;
    /**
     * 上传（附件）状态  0为未完成，1为完成，2为失败
     */
    private int uploadStatus = 0;
    private PinListItemSwitchButton scheduleSwitch;
    private EditText contentEditText;
    private TextView attachStateText;
    private AsyncImageView attachPreview;
    private ImageView attachIcon;
    private LinearLayout receiptContainer;
    private TextView receiptText;
    private ListItemTextView scheduleTimeItem;
    private View scheduleDateLine;
    private TextView receiptNumberView;
    private RelativeLayout receiptLayout;
    private TextView sendButton;
    /**
     * Receivers from the latest picker result, in display order, with the current user removed.
     */
    private ArrayList<StaffInfo> selectedStaffs;
    /**
     * User ids of selectedStaffs. handleSelectedContacts clears and refills it, and it is passed
     * to the add-member picker as the preselected ids.
     */
    private ArrayList<String> receiptIdList;
    private PinMessageInfo pinMessage;
    /**
     * Mirrors the schedule switch. The time row opens the picker only while this is true.
     */
    private boolean scheduled;
    private LoadingDialog loadingDialog;
    /**
     * True from the moment an attachment is shown until the user removes it. onAttachClick uses it
     * to choose between removing and adding, and the upload success callback commits the URL only
     * while it is still true.
     */
    private boolean attaching = false;
    private PhotoPickerDialog photoDialog;
    private ImagePicker imagePicker;
    private com.bigkoo.pickerview.view.OptionsPickerView<String> timePicker;
    /**
     * Latest text of the body editor, null until the first edit. updateSendButton and
     * handleSelectedContacts both test it.
     */
    private String content;
    private Context context;
    //附件
    private File attachmentFile;

    /**
     * Hides the soft keyboard using the given view's window token, or else the decor view's token.
     * It returns without action when neither token can be found or activity is null with no usable
     * view.
     */
    public static void closeKeyBoard(Activity activity, View etView) {
        IBinder iBinder;
        if (etView != null && etView.getWindowToken() != null) {
            iBinder = etView.getWindowToken();
        } else if (activity != null) {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            View decorView = window.peekDecorView();
            if (decorView == null) {
                return;
            }
            iBinder = decorView.getWindowToken();
        } else {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(iBinder, 0);
    }

    /**
     * Builds the 24 hour labels for the picker. The calendar is set to hour zero of today and
     * stepped forward one hour before each format, so the list reads "01" to "23" and ends with
     * "00" from the next midnight. Only the HH text is used later, so picking "00" means the start
     * of the chosen date.
     */
    public static List<String> getHourList() {
        List<String> disHourList = new ArrayList<>();
        long now = System.currentTimeMillis();
        Calendar instance = Calendar.getInstance();
        Date nowDate = new Date();
        nowDate.setTime(now);
        instance.setTime(nowDate);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        long millis;
        for (int i = 0; i < HOURS_PER_DAY; i++) {
            instance.add(Calendar.HOUR_OF_DAY, 1);
            millis = instance.getTimeInMillis();
            disHourList.add(DateUtils.formatMillis(millis, HOUR_FORMAT));
        }
        return disHourList;
    }

    /**
     * Same scheme as getHourList for minutes. The minute is set to zero and advanced before each
     * format, giving "01" to "59" followed by "00". The hour rolls over once but is not used.
     */
    public static List<String> getMinuteList() {
        List<String> minutes = new ArrayList<>();
        java.util.Calendar instance = java.util.Calendar.getInstance();
        java.util.Date nowDate = new java.util.Date();
        nowDate.setTime(System.currentTimeMillis());
        instance.setTime(nowDate);
        instance.set(Calendar.MINUTE, 0);
        long millis;
        for (int z = 0; z < MINUTES_PER_HOUR; z++) {
            instance.add(Calendar.MINUTE, 1);
            millis = instance.getTimeInMillis();
            minutes.add(DateUtils.formatMillis(millis, MINUTE_FORMAT));
        }
        return minutes;
    }

    /**
     * Creates the receiver lists and the empty pinMessage that every later listener writes into,
     * and keeps this activity as the context for the loading dialog.
     */
    private void initData() {
        selectedStaffs = new ArrayList<>();
        receiptIdList = new ArrayList<>();
        pinMessage = new PinMessageInfo();
        context = this;
    }

    /**
     * Binds the layout views, seeds the schedule row with the current time, and builds the image
     * picker whose crop result feeds showAttachment.
     */
    private void initView() {
        setContentView(R.layout.rce_activity_create_pin);
        attachPreview = (AsyncImageView) findViewById(R.id.rce_pin_iv_attach);
        attachStateText = (TextView) findViewById(R.id.rce_pin_tv_attach_state);
        receiptLayout = (RelativeLayout) findViewById(R.id.rce_rl_pin_receipt);
        receiptText = (TextView) findViewById(R.id.rce_pin_tv_receipt);
        receiptContainer = (LinearLayout) findViewById(R.id.rce_ll_create_pin_receipt);
        scheduleSwitch = (PinListItemSwitchButton) findViewById(R.id.rc_pin_tv_schedule_send);
        contentEditText = (EditText) findViewById(R.id.rce_et_pin_create);
        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        scheduleTimeItem = (ListItemTextView) findViewById(R.id.rc_pin_tv_schedule_send_time);
        scheduleDateLine = findViewById(R.id.view_schedule_date_line);
        receiptNumberView = (TextView) findViewById(R.id.rce_pin_tv_receipt_number_one);
        scheduleTimeItem.setDetail(DateUtils.currentDateTime());
        attachIcon = findViewById(R.id.iv_set_pin_attach);
        receiptText.setText(getString(R.string.rce_pin_receipt));
        imagePicker = new ImagePicker(new ImagePicker.CropListener() {
            @Override
            public void onResult(Uri uri, Uri cameraOriginUri) {
                // A cropped image is passed as an album pick, so showAttachment resolves its path
                // through the content resolver instead of reading the Uri path directly.
                showAttachment(uri, REQUEST_PICK_ALBUM);
            }

            @Override
            public void onCancel() {
                attachStateText.setVisibility(View.GONE);
            }
        });
        // Crop is on, so album picks return through the crop listener rather than the
        // REQUEST_PICK_ALBUM branch below.
        imagePicker.setCropEnabled(true);
    }

    /**
     * Dispatches returns from permission settings, the camera, the receiver pickers and the image
     * picker by request code. Unknown codes are ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Below API 23, or when read storage is still not granted, the activity shows a
                // toast and closes instead of continuing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), getString(R.string.rc_permission_grant_needed), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            case REQUEST_PICK_ALBUM: {
                // Takes only the first Uri of the returned list and shows it in the preview. No
                // path resolution or upload is started from this branch.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getBooleanExtra("sendOrigin", false);
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                    Uri uri = uris.get(0);
                    attachPreview.setAvatar(uri);
                }
                break;
            }
            case REQUEST_TAKE_PHOTO: {
                // On cancel photoUri is cleared and the method returns. Any other result code shows
                // photoUri when one is set.
                if (resultCode == Activity.RESULT_CANCELED) {
                    photoUri = null;
                    return;
                }
                if (photoUri != null) {
                    showAttachment(photoUri, REQUEST_TAKE_PHOTO);
                }
                break;
            }
            case REQUEST_SELECT_RECEIPT: {
                // Both the add-member picker and PinReceiverListActivity return here under the
                // same request code, and only an OK result with data updates the receivers.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        handleSelectedContacts(data);
                    }
                }
                break;
            }
            case 4:
                // result handled by the image picker
                imagePicker.onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Toggles the attachment. While attaching, a tap removes the attachment and cancels its
     * upload. Otherwise it checks camera and storage permissions and then offers the camera or
     * album dialog.
     */
    public void onAttachClick(View view) {
        if (attaching) {
            // The count is reset first, so a message sent after removal carries no attachment even
            // if an upload callback arrives later; the success callback also checks attaching.
            pinMessage.setAttachmentCount(0);
            attachPreview.setVisibility(View.GONE);
            attachStateText.setVisibility(View.GONE);
            attachIcon.setImageResource(R.drawable.rce_pin_add_attach);
            attaching = false;
            photoUri = null;
            // The upload request is cancelled by the local file path that was given to
            // ThemeTask.uploadFile.
            ThemeTask.getInstance().cancelRequest2(attachmentFile.getAbsolutePath());
        } else {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
                // Without both permissions, the request goes out and the dialog is not shown. The
                // user has to tap again once the permissions are granted.
                PermissionCheckUtil.requestPermissions(this, permissions, REQUEST_PERMISSION);
                return;
            }
            showPhotoDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initListeners();
        // After recreation, a pending camera file is restored from the bundle and shown again.
        // This restarts its upload with status reset to zero.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("imageUri");
            if (path != null) {
                photoUri = Uri.parse(path);
                showAttachment(photoUri, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        View customView = actionBar.inflateCustomView(R.layout.rce_actionbar_option_text);
        TextView leftTitle = (TextView) customView.findViewById(R.id.tv_custom_nav_title);
        customView.findViewById(R.id.imgbtn_custom_nav_option).setVisibility(View.GONE);
        customView.findViewById(R.id.imgbtn_custom_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden only when the input method is active and a focused view
                // has a window token.
                if (inputMethodManager.isActive() && PinCreateActivity.this.getCurrentFocus() != null) {
                    if (PinCreateActivity.this.getCurrentFocus().getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(PinCreateActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
            }
        });
        sendButton = (TextView) customView.findViewById(R.id.tv_custom_nav_option);
        sendButton.setText(getString(R.string.rce_send));
        sendButton.setTextColor(getResources().getColor(R.color.rce_pin_create_text_send_disable));
        sendButton.setEnabled(false);
        leftTitle.setText(String.format(getResources().getString(R.string.rce_pin_create), getResources().getString(R.string.rce_pin_title)));

        ImageButton imageButton = customView.findViewById(R.id.imgbtn_custom_nav_back);
        customView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        imageButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        leftTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initListeners.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any BackToConversationListEvent on the bus closes this screen.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is stored, without a scheme. onCreate parses it back into a path-only Uri,
        // which works because the camera branch of showAttachment reads uri.getPath().
        if (photoUri != null) {
            outState.putString("imageUri", photoUri.getPath());
        }
    }

    public void showPhotoDialog() {
        // An open dialog is dismissed before a fresh one replaces the field, so only one is ever
        // shown.
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }

        photoDialog = new PhotoPickerDialog(this);
        photoDialog.setTakePhotoListener(new View.OnClickListener() {
            @TargetApi(23)
            @Override
            public void onClick(View v) {
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                // Each option dismisses the dialog before starting its flow.
                openCamera();
            }
        });
        photoDialog.setAlbumListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                imagePicker.pickFromAlbum(PinCreateActivity.this);
            }
        });
        photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        photoDialog.show();
    }

    /**
     * 附件目录：日期/用户ID_时间戳MD5
     */
    @NonNull
    private String createAttachmentPath() {
        // Builds "<yyyy-MM-dd>/<folder>", where the folder is the md5 of the current millis. A
        // non-empty user id is put in front with an underscore, so user id u1 gives
        // "<date>/u1_<md5>".
        String userId = RongCloudManager.rongIm.getCurrentUserId();
        String folderName = (!TextUtils.isEmpty(userId) ? userId + "_" : userId)
                + RongUtils.md5(System.currentTimeMillis());
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" + folderName;
    }

    /**
     * Steps the calendar back one day and then forward before each format, so the 30 entries run
     * from today through today plus 29 days.
     */
    private List<String> getDateList() {
        List<String> dateList = new ArrayList<>();
        long now = System.currentTimeMillis();
        Calendar instance = Calendar.getInstance();
        Date nowDate = new Date(now);
        instance.setTime(nowDate);
        instance.add(Calendar.DATE, -1);
        for (int i = 0; i < RECEIPT_DATE_DAYS; i++) {
            instance.add(Calendar.DATE, 1);
            long millis = instance.getTimeInMillis();
            dateList.add(DateUtils.formatMillis(millis, DATE_FORMAT));
        }
        return dateList;
    }

    /**
     * Send is enabled only when content is non-empty, at most PIN_CONTENT_MAX_CHARACTER_COUNT
     * long, at least one receiver id is set, and any delayed time is not already past. The content
     * is copied into pinMessage whatever the outcome.
     */
    private void updateSendButton() {
        if (TextUtils.isEmpty(content)) {
            sendButton.setTextColor(getResources().getColor(R.color.rce_pin_create_text_send_disable));
            sendButton.setEnabled(false);
        } else {
            if (content.length() > PIN_CONTENT_MAX_CHARACTER_COUNT || pinMessage.getReceiptIdList() == null || pinMessage.getReceiptIdList().size() <= 0 || (pinMessage.getDelayed() && pinMessage.getDelaySendTime() < System.currentTimeMillis())) {
                sendButton.setTextColor(getResources().getColor(R.color.rce_pin_create_text_send_disable));
                sendButton.setEnabled(false);
            } else {
                sendButton.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
                sendButton.setEnabled(true);
            }
        }
        pinMessage.setContent(content);
    }

    private void initListeners() {
        // Registered here and unregistered in onDestroy. The subscriber is onEventMainThread.
        EventBus.getDefault().register(this);
        receiptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no receivers yet, the add-member picker opens empty, limited by
                // PinLimits.getMaxReceiverCount. Otherwise the current ids go to
                // PinReceiverListActivity, which returns under the same request code.
                if (selectedStaffs.size() <= 0) {
                    BasePickActivity.startPickActivityForResult(PinCreateActivity.this, PinAddMemberSelectActivity.class, REQUEST_SELECT_RECEIPT, null, null, PinLimits.getMaxReceiverCount(), 0, From.PIN_ADD_MEMBER_SELECT.getFrom());
                } else {
                    Intent intent = new Intent(PinCreateActivity.this, PinReceiverListActivity.class);
                    intent.putStringArrayListExtra("receiver_id_list", receiptIdList);
                    intent.putExtra("pinIsFromDetail", false);
                    startActivityForResult(intent, REQUEST_SELECT_RECEIPT);
                }
            }
        });
        scheduleSwitch.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on keeps whatever delaySendTime was set before. If that time
                // has passed, updateSendButton disables Send until a new time is picked.
                scheduled = isChecked;
                scheduleTimeItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                scheduleDateLine.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Only the flag is set here and Send is recomputed. The time is set when a value
                // is picked.
                pinMessage.setDelayed(isChecked);
                updateSendButton();
            }
        });
        scheduleTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while scheduling is on. Otherwise a toast asks the user to
                // turn the switch on first.
                if (scheduled) {
                    closeKeyBoard(PinCreateActivity.this, PinCreateActivity.this.getCurrentFocus());
                    showTimePicker();
                } else {
                    Toast.makeText(PinCreateActivity.this, PinCreateActivity.this.getString(R.string.rce_pin_open_schedule_button), Toast.LENGTH_SHORT).show();
                }
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text reaches exactly 5001 characters, the character at index 5000 is
                // deleted, leaving 5000, and a toast reports the limit.
                if (s.length() == PIN_CONTENT_MAX_CHARACTER_COUNT) {
                    s.delete(PIN_CONTENT_MAX_CHARACTER_COUNT - 1, PIN_CONTENT_MAX_CHARACTER_COUNT);
                    Toast.makeText(PinCreateActivity.this, getString(R.string.rce_pin_content_more_than_character_limit), Toast.LENGTH_SHORT).show();
                }
                content = s.toString();
                updateSendButton();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传（附件）状态  0为未完成，1为完成，2为失败
                if (attachPreview.getVisibility() == View.VISIBLE && pinMessage != null && !TextUtils.isEmpty(pinMessage.getAttachmentName()) && uploadStatus == 0) {
                    Toast.makeText(PinCreateActivity.this, "附件正在上传中，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    // The delay is checked again at tap time, because a time that was valid when
                    // picked may have passed while the screen stayed open.
                    if (pinMessage.getDelayed() && pinMessage.getDelaySendTime() < System.currentTimeMillis()) {
                        Toast.makeText(PinCreateActivity.this, getString(R.string.rce_pin_delayed_time_prompt), Toast.LENGTH_SHORT).show();
                    } else {
                        // If the body is too long or no receivers are set, the tap does nothing.
                        if (content.length() > PIN_CONTENT_MAX_CHARACTER_COUNT || pinMessage.getReceiptIdList() == null || pinMessage.getReceiptIdList().size() <= 0) {
                        } else {
                            loadingDialog = LoadingDialog.create(context).setDetailLabel(getString(R.string.rce_pin_sending));
                            loadingDialog.show();
                            PinTask.getInstance().sendPin(pinMessage, new SimpleResultCallback<PinMessageInfo>() {
                                @Override
                                public void onSuccessOnUiThread(PinMessageInfo result) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    Toast.makeText(PinCreateActivity.this, getString(R.string.rce_pin_send_success), Toast.LENGTH_SHORT).show();
                                    // On success the result is posted on the bus, stored in both
                                    // the outbox and the all box, and the screen closes.
                                    EventBus.getDefault().post(new SessionHolder.PinInfoHolder(result));
                                    PinTask.getInstance().saveToBox(PinTask.PinBoxType.OUTBOX.getValue(), result);
                                    PinTask.getInstance().saveToBox(PinTask.PinBoxType.ALL.getValue(), result);
                                    finish();
                                }

                                @Override
                                public void onFailOnUiThread(RceErrorCode code) {
                                    super.onFailOnUiThread(code);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    sendButton.setClickable(true);
                                    // Error code 11410 gets its own message, which says messages
                                    // may not be sent to executives in executive mode. Other codes
                                    // show the generic failure text plus the code's message.
                                    if (code != null && code.getValue() == 11410) {
                                        Toast.makeText(PinCreateActivity.this, getResources().getString(R.string.rce_pin_send_failed) + "高管模式下不允许向高管发送" + getResources().getString(R.string.rce_pin_title) + "消息", Toast.LENGTH_SHORT).show();
                                    } else if (code != null) {
                                        Toast.makeText(PinCreateActivity.this, getString(R.string.rce_pin_send_failed) + code.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens a three-column date, hour and minute picker preselected from the time shown on the
     * schedule row. Each wheel falls back to index 0 when the shown value is not in its list, for
     * example a date more than 29 days ahead.
     */
    private void showTimePicker() {
        //延时发送的时间
        String delayedTime = scheduleTimeItem.getDetail();
        long millis = DateUtils.parseToMillis(delayedTime, DATE_TIME_FORMAT);
        final List<String> dates = getDateList();
        final List<String> hours = getHourList();
        final List<String> minutes = getMinuteList();
        String delayedDate = DateUtils.formatMillis(millis, DATE_FORMAT);
        String delayedHour = DateUtils.formatMillis(millis, HOUR_FORMAT);
        String delayedMinute = DateUtils.formatMillis(millis, MINUTE_FORMAT);
        int dateIndex = 0;
        int hourIndex = 0;
        int minuteIndex = 0;
        for (int i = 0; i < dates.size(); i++) {
            if (dates.get(i).equals(delayedDate)) {
                dateIndex = i;
                break;
            }
        }

        for (int i = 0; i < hours.size(); i++) {
            if (hours.get(i).equals(delayedHour)) {
                hourIndex = i;
                break;
            }
        }

        for (int i = 0; i < minutes.size(); i++) {
            if (minutes.get(i).equals(delayedMinute)) {
                minuteIndex = i;
                break;
            }
        }
        com.bigkoo.pickerview.builder.OptionsPickerBuilder builder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The three labels are joined with no separators, for example a date entry
                // followed by "09" and "30", and parsed with the matching joined pattern
                // "yyyy/MM/ddHHmm".
                long val = DateUtils.parseToMillis(dates.get(options1) + hours.get(options2) + minutes.get(options3), "yyyy/MM/ddHHmm");
                // A past time is rejected with a toast and leaves the row and pinMessage
                // unchanged. Otherwise the row, delaySendTime and the Send state are all updated.
                if (val < System.currentTimeMillis()) {
                    Toast.makeText(PinCreateActivity.this, getString(R.string.rce_pin_delayed_time_prompt), Toast.LENGTH_SHORT).show();
                } else {
                    String timeStr = DateUtils.formatMillis(val, DATE_TIME_FORMAT);
                    scheduleTimeItem.setDetail(timeStr);
                    pinMessage.setDelaySendTime(val);
                    updateSendButton();
                }
            }
        });
        builder.setLayoutRes(com.bigkoo.pickerview.R.layout.pickerview_options, null);
        timePicker = builder.build();
        timePicker.setNPicker(dates, hours, minutes);
        timePicker.setSelectOptions(dateIndex, hourIndex, minuteIndex);
        timePicker.show();
    }

    /**
     * 打开摄像头，拍照
     */
    protected void openCamera() {
        // The photo goes to the public Pictures directory under the current millis plus ".jpg". If
        // that directory cannot be created, the camera does not open.
        File picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!picture.exists()) {
            if (!picture.mkdirs()) return;
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        final File photoFile = new File(picture, fileName);
        // The file Uri is kept for the later upload, which reads its path, while the camera app
        // receives a FileProvider content Uri.
        photoUri = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Uri contentUri = null;
        try {
            // The authority is the package name plus ".FileProvider". If it is not configured, the
            // failure is rethrown as a RuntimeException.
            contentUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", photoFile);
        } catch (Exception e) {
            throw new RuntimeException("Please check IMKit Manifest FileProvider config.");
        }
        // Read and write access to the content Uri is granted to every activity that can handle
        // the capture intent, so whichever camera app runs can write the file.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Applies a picker result: reads the chosen staff, drops the current user, recomputes Send,
     * rebuilds receiptIdList and pinMessage's receiver list, then draws up to MAX_RECEIVER_SHOW
     * avatars followed by an add button.
     */
    @SuppressLint("WrongConstant")
    private void handleSelectedContacts(Intent data) {
        selectedStaffs = data.getParcelableArrayListExtra("selectedContacts");
        // Any flag value other than 1 reverses the returned order before it is stored and shown.
        if (data.getFlags() != 1) {
            Collections.reverse(selectedStaffs);
        }

        String currentUserId = RongCloudManager.rongIm.getCurrentUserId();
        StaffInfo removeStaff = null;
        // Only the first entry matching the current user id is removed.
        for (StaffInfo staff : selectedStaffs) {
            if (staff.getUserId().equals(currentUserId)) {
                removeStaff = staff;
                break;
            }
        }
        if (removeStaff != null) {
            selectedStaffs.remove(removeStaff);
        }

        // The same rules as updateSendButton, except that the receiver count comes from
        // selectedStaffs, because receiptIdList has not been refilled yet at this point.
        if (TextUtils.isEmpty(content) || content.length() > PIN_CONTENT_MAX_CHARACTER_COUNT || selectedStaffs.size() <= 0) {
            sendButton.setTextColor(getResources().getColor(R.color.rce_pin_create_text_send_disable));
            sendButton.setEnabled(false);
        } else {
            if (pinMessage.getDelayed() && pinMessage.getDelaySendTime() < System.currentTimeMillis()) {
                sendButton.setTextColor(getResources().getColor(R.color.rce_pin_create_text_send_disable));
                sendButton.setEnabled(false);
            } else {
                sendButton.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
                sendButton.setEnabled(true);
            }
            pinMessage.setContent(content);
        }
        // The list is cleared and handed to pinMessage here, then refilled from selectedStaffs in
        // the branch below.
        receiptIdList.clear();
        pinMessage.setReceiptIdList(receiptIdList);
        if (selectedStaffs.size() == 0) {
            receiptNumberView.setVisibility(View.GONE);
            receiptContainer.setVisibility(View.GONE);
            receiptText.setText(getString(R.string.rce_pin_receipt));
        } else {
            receiptNumberView.setVisibility(View.GONE);
            receiptContainer.setVisibility(View.VISIBLE);
            int dimenPx = (int) getResources().getDimension(R.dimen.rce_dimen_size_36);
            int spacing = (int) getResources().getDimension(R.dimen.rce_dimen_size_14);
            // The row is split into seven slots (six avatars plus the add button), and each icon's
            // left margin is its slot width minus the icon size. Example: width 1080, spacing 42
            // and icon 108 give (996 / 7) - 108 = 142 - 108 = 34 px.
            int aboveSpace = ((RongUtils.getScreenWidth() - 2 * spacing) / 7) - dimenPx;
            String format = getString(R.string.rce_pin_receipt_count, selectedStaffs.size());
            receiptText.setText(format);
            receiptContainer.removeAllViews();
            for (StaffInfo staff : selectedStaffs) {
                receiptIdList.add(staff.getUserId());
            }
            // One LayoutParams object is shared by every icon, so all of them get the same size
            // and margin.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dimenPx, dimenPx);
            ll.setMargins(aboveSpace, 0, 0, 0);
            for (final StaffInfo staff : selectedStaffs) {
                AsyncImageView icon = new AsyncImageView(this);
                icon.setCornerRadius(4);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                icon.setLayoutParams(ll);
                String staffUri = PortraitGenerator.getStaffPortraitUri(staff);
                if (TextUtils.isEmpty(staffUri)) {
                    icon.setAvatar(staff.getUserId(), staff.getName(), R.drawable.rce_default_portrait);
                } else {
                    icon.setAvatar(staffUri, staff.getName(), staff.getUserId(), R.drawable.rce_default_portrait);
                }
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PinCreateActivity.this, UserDetailActivity.class);
                        intent.putExtra(ExtraKeys.userId, staff.getUserId());
                        PinCreateActivity.this.startActivity(intent);
                    }
                });
                // The cap is checked before adding, so at most six avatars appear even when more
                // receivers are selected. The count text still shows the full number.
                if (receiptContainer.getChildCount() >= MAX_RECEIVER_SHOW) break;
                receiptContainer.addView(icon);
            }

            // The add button reopens the picker preselected with the current ids and limited to
            // the same maximum receiver count.
            AsyncImageView implicitImageView = new AsyncImageView(this);
            implicitImageView.setLayoutParams(ll);
            implicitImageView.setImageResource(R.drawable.rce_ic_add_group_member);
            receiptContainer.addView(implicitImageView);
            implicitImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasePickActivity.startPickActivityForResult(PinCreateActivity.this, PinAddMemberSelectActivity.class, REQUEST_SELECT_RECEIPT, receiptIdList, receiptIdList, PinLimits.getMaxReceiverCount(), 0, From.PIN_ADD_MEMBER_SELECT.getFrom());
                }
            });
        }
    }

    /**
     * Shows the image as pending, resolves it to a local cache file, fills the attachment
     * metadata, copies the file into the preview cache on a background thread, and uploads it in
     * two stages. uploadStatus moves from 0 to 1 on success or 2 on failure.
     */
    private void showAttachment(Uri uri, int requestCode) {
        attachPreview.setVisibility(View.VISIBLE);
        Bitmap bitmap = ImagePicker.decodeDefault(uri, this);
        if (bitmap != null) {
            attachPreview.setImageBitmap(bitmap);
        } else {
            attachPreview.setImageResource(R.drawable.rce_default_portrait);
        }
        attachStateText.setVisibility(View.VISIBLE);
        attachStateText.setText(getString(R.string.rce_pin_uploading));
        // The status is reset on every new attachment, so the send guard waits on this upload and
        // not on an earlier one.
        uploadStatus = 0;
        attachIcon.setImageResource(R.drawable.rce_pin_delete_attach);
        attaching = true;
        // 检查附件合法性
        if (!TextUtils.isEmpty(uri.getPath())) {
            String path = null;
            attachmentFile = null;
            // Album and cropped picks are resolved through the content resolver, while camera
            // shots already carry a filesystem path. Any other request code leaves path null.
            switch (requestCode) {
                case REQUEST_PICK_ALBUM: {
                    path = FilePreviewUtils.getFilePath(uri, getContentResolver());
                    break;
                }
                case REQUEST_TAKE_PHOTO: {
                    path = uri.getPath();
                    break;
                }
            }
            // The upload works from the image picker's cache copy of the resolved path rather than
            // from the original file.
            File file = new File(imagePicker.resolveCachePath(this, Uri.parse("file://" + path)));
            attachmentFile = file;
            // If the cache file does not exist, the preview shows "uploading" but no metadata is
            // set and no upload starts.
            if (attachmentFile != null && attachmentFile.exists()) {
                pinMessage.setAttachmentName(attachmentFile.getName());
                pinMessage.setAttachmentSize(attachmentFile.length());
                String mimeType = FilePreviewUtils.getMimeType(attachmentFile.getName());
                pinMessage.setAttachmentType(mimeType);

                EventBus.getDefault().post(new SessionHolder.IntHolder(11));
                // Skips the copy when a file with that name is already in the preview cache. Any
                // exception from the copy is dropped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String attachmentName = pinMessage.getAttachmentName();
                        try {
                            File viewAttachment = new File(FilePreviewUtils.getCacheDirPath(PinCreateActivity.this), attachmentName);
                            if (!viewAttachment.exists()) {
                                copyAttachment(attachmentName, attachmentFile);
                            }
                        } catch (Exception e) {
                        }
                    }
                }).start();

                // Snapshot of the file for this upload. The success callback compares it with
                // attachmentFile so that a later attachment is not given this upload's URL.
                final File uploadedFile = attachmentFile;
                //首先上传文件到扩展
                ThemeTask.getInstance().uploadFile(attachmentFile, UploadFileBusinessType.BUSINESS_PIN, new SimpleResultCallback<String>() {
                    @Override
                    public void onSuccessOnUiThread(String url) {
                        // A one-element array lets the inner EDoc callback add the file id to the
                        // URL from the outer callback.
                        final String[] urls = {url};
                        String pinAttachmentPath = createAttachmentPath();
                        //上传附件，返回扩展附件访问id
                        EDocApiTask.getInstance().uploadFileToPinFolder(PinCreateActivity.this, pinAttachmentPath, attachmentFile.getName(), attachmentFile.getAbsolutePath(), new EdocResponseCallback() {
                            @Override
                            public void onFail(String eDocFileId) {
                                // On EDoc failure the attachment stays on screen but is marked
                                // failed with a count of zero, and the local cache file is
                                // deleted.
                                attaching = true;
                                pinMessage.setAttachmentCount(0);
                                attachStateText.setText(getString(R.string.rce_pin_attach_upload_fail));
                                uploadStatus = 2;
                                if (attachmentFile.isFile() && attachmentFile.exists()) {
                                    boolean delete = attachmentFile.delete();
                                    RLog.d(PinCreateActivity.this.tag, "delete:" + delete);
                                }
                            }

                            @Override
                            public void onSuccess(String eDocFileId) {
                                // The success payload is JSON whose eDocFileId integer is added to
                                // the ThemeTask URL: "?eDocFileId=N" when the URL has no query
                                // yet, and "&eDocFileId=N" when it does.
                                JSONObject jsonObject = JSON.parseObject(eDocFileId);
                                attachStateText.setText(getString(R.string.rce_pin_attach_uploaded));
                                uploadStatus = 1;
                                if (urls[0].contains("?")) {
                                    urls[0] = urls[0] + "&eDocFileId=" + jsonObject.getIntValue("eDocFileId");
                                } else {
                                    urls[0] = urls[0] + "?eDocFileId=" + jsonObject.getIntValue("eDocFileId");
                                }
                                // The URL and count are committed only while the attachment is
                                // still shown and is still the same File object.
                                if (attaching && uploadedFile == attachmentFile) {
                                    pinMessage.setAttachmentUrl(urls[0]);
                                    pinMessage.setAttachmentCount(1);
                                }

                                // The local cache file is deleted after a successful upload as
                                // well as after a failed one.
                                if (attachmentFile.isFile() && attachmentFile.exists()) {
                                    boolean delete = attachmentFile.delete();
                                    RLog.d(PinCreateActivity.this.tag, "delete:" + delete);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        super.onFailOnUiThread(errorCode);
                        // A ThemeTask failure gets the same handling as an EDoc failure: status 2,
                        // count zero, and the local file is deleted.
                        attaching = true;
                        pinMessage.setAttachmentCount(0);
                        attachStateText.setText(getString(R.string.rce_pin_attach_upload_fail));
                        uploadStatus = 2;
                        if (attachmentFile.isFile() && attachmentFile.exists()) {
                            boolean delete = attachmentFile.delete();
                            RLog.d(PinCreateActivity.this.tag, "delete:" + delete);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies the file into the preview cache directory under the given name in 1 KB chunks. It
     * posts IntHolder(11) on the bus after each chunk and IntHolder(12) once the copy completes.
     */
    private void copyAttachment(String fileName, File file) {
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        byte[] buffer = new byte[1024];
        int byteCount;
        String dirPath = FilePreviewUtils.getCacheDirPath(this);
        File outFile = new File(dirPath, fileName);
        try {
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(outFile);
            while ((byteCount = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteCount);
                EventBus.getDefault().post(new SessionHolder.IntHolder(11));
            }

            fileInputStream.close();
            fileOutputStream.close();
            // The streams are set to null after an explicit close, so the finally block does not
            // close them a second time.
            fileInputStream = null;
            fileOutputStream = null;

            EventBus.getDefault().post(new SessionHolder.IntHolder(12));

        } catch (Exception e) {
            RLog.e(this.tag, "copyAttachment failed: " + e.getMessage());
            // On any failure the partly written output file is deleted, so the existence check
            // before the copy will not find an incomplete copy.
            boolean delete = outFile.delete();
            RLog.d(this.tag, "delete:" + delete);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }
}

/*
 * Runs a screen for composing a meeting invitation pin: a theme, a generated room number, an
 * optional send time and a set of receivers. onCreate calls initParams, initView and bindListeners
 * in that order, because the views read the current staff and the listeners attach to the views.
 * Both the member picker and the receiver list reply under request code 101. onActivityResult
 * passes that reply to handleSelectedContacts, which rebuilds receiptIdList, gives it to
 * pinMessage and redraws the avatar grid. canSend reads that receiver list and the two text fields
 * to enable the send button. sendPin checks the send time and builds the content text; when the
 * text is short enough and receivers exist, it shows a loading dialog and stores the text on
 * pinMessage.
 */
package com.mivinia.shougangtong.kit.ui.rtc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.picker.BasePickActivity;
import cn.rongcloud.widget.ClearWriteEditText;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.LoadingDialog;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.pin.PinAddMemberSelectActivity;
import com.mivinia.shougangtong.kit.ui.pin.PinLimits;
import com.mivinia.shougangtong.kit.ui.pin.PinReceiverListActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.util.IdGenerator;
import com.mivinia.shougangtong.kit.ui.util.filter.NoEmojiFilter;
import com.mivinia.shougangtong.kit.ui.util.filter.NoSpecialCharFilter;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 新建 RTC 钉
 */
public class RTCMainActivity extends BaseActivity {

    /**
     * 接收人（员工）列表
     */
    private List<StaffInfo> selectedContacts;
    /**
     * User ids of the chosen receivers. handleSelectedContacts clears this list, passes it to
     * pinMessage and then refills it from the reply.
     */
    private ArrayList<String> receiptIdList;
    /**
     * Pin being composed. canSend, sendPin and handleSelectedContacts read its send time, delay
     * flag, receiver list and content.
     */
    private PinMessageInfo pinMessage;
    private StaffInfo currentStaff;
    /**
     * 输入框最大长度
     */
    private static final int MAX_TEXT_LENGTH = 30;

    /**
     * 加入会议
     */
    private TextView joinRoomButton;
    /**
     * 发送
     */
    private TextView sendButton;
    /**
     * RTC 主题
     */
    private ClearWriteEditText themeEdit;
    /**
     * RTC 房间号
     */
    private ClearWriteEditText roomIdEdit;

    /**
     * 最终要发出的 RTC 钉内容
     */
    private String content;

    /**
     * Its detail text equals the rtc_now string until a future time is picked. sendPin and
     * buildContent compare against that string to tell immediate sending from a chosen time.
     */
    private ListItemTextView sendTimeItem;//发送时间

    /**
     * 每行显示的头像个数
     */
    private static final int RECEIPT_GRID_SPAN = 7;
    private static final int RECEIPT_GRID_ROWS = 2;
    /**
     * 发钉人（即自己）ID
     */
    private String senderId;
    private RelativeLayout receiptLayout;//接收人
    private TextView receiptLabel;//接收人
    private TextView receiptCountText;//接收人
    private RecyclerView receiptRecycler;//接收人
    private ReceiptAvatarAdapter receiptAdapter;//接收人
    private NestedScrollView receiptScrollView;

    /**
     * Holds the most recent picker; showTimePicker builds a new one on every tap.
     */
    private com.bigkoo.pickerview.view.TimePickerView timePicker;//时间滑轮
    private LoadingDialog loadingDialog;
    private static final String PIN_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";


    /**
     * Must run before initView, which reads currentStaff for the default theme.
     */
    private void initParams() {
        pinMessage = new PinMessageInfo();
        selectedContacts = new ArrayList<>();
        receiptIdList = new ArrayList<>();
        senderId = AppSession.getInstance().getCurrentUserId();
        currentStaff = AppSession.getInstance().getCurrentStaff();
    }

    private void initView() {
        joinRoomButton = (TextView) findViewById(R.id.tv_rce_rtc_join_room);
        themeEdit = findViewById(R.id.edit_rtc_theme);
        themeEdit.setText(currentStaff.getName() + "的会议");

        roomIdEdit = findViewById(R.id.edit_rtc_room_id);
        String roomID=IdGenerator.generate(9);
        // Set before bindListeners attaches the text watchers, so this initial value does not run
        // canSend. The send button stays disabled until an edit or a selection result re-evaluates
        // it.
        roomIdEdit.setText(roomID);



        // Both fields cap input at 30 characters. The room id rejects emoji, while the theme uses
        // the special-character filter instead.
        roomIdEdit.getCwtContent().setFilters(new InputFilter[]{
                new NoEmojiFilter(), new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});

        themeEdit.getCwtContent().setFilters(new InputFilter[]{
                new NoSpecialCharFilter(), new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});

        sendButton = (TextView) findViewById(R.id.tv_send_invite_message);
        // Starts disabled. Later states come from canSend, handleSelectedContacts or the time
        // picker.
        sendButton.setEnabled(false);

        sendTimeItem = (ListItemTextView) findViewById(R.id.list_pin_tv_schedule_send_time);
        sendTimeItem.setDetail(getResources().getString(R.string.rtc_now));
        sendTimeItem.setArrowVisibility(View.VISIBLE);
        sendTimeItem.setTitleColor(ContextCompat.getColor(this, R.color.color_normal_text));

        receiptLayout=(RelativeLayout)findViewById(R.id.rl_rtc_pin_receipt);
        receiptLabel = (TextView)findViewById(R.id.rtc_pin_tv_receipt);
        receiptCountText = (TextView)findViewById(R.id.rtc_pin_tv_receipt_number_one);
        receiptCountText.setText( String.format(getResources().getString(R.string.rtc_joined_number),0));
        receiptRecycler = findViewById(R.id.rtc_recycler_create_pin_receipt);
        receiptAdapter = new ReceiptAvatarAdapter(this);
        receiptRecycler.setAdapter(receiptAdapter);
        receiptRecycler.setLayoutManager(new GridLayoutManager(this, RECEIPT_GRID_SPAN, RecyclerView.VERTICAL, false));

        // The grid begins with only the add button. The remove button and the avatars appear once
        // a reply contains receivers.
        List<AsyncImageView> avatars = new ArrayList<>();
        avatars.add(createAddButton());
        receiptAdapter.setAvatars(avatars);
        receiptScrollView = (NestedScrollView)findViewById(R.id.rtc_nested_scroll_create_pin_receipt);

    }
    /**
     * 创建添加按钮
     */
    private AsyncImageView createAddButton() {
        AsyncImageView addButton = new AsyncImageView(this);
        addButton.setLayoutParams(createAvatarLayoutParams());
        addButton.setImageResource(R.drawable.rce_ic_add_group_member);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddMemberPicker();
            }
        });
        return addButton;
    }

    /**
     * 创建移除按钮
     */
    private AsyncImageView createRemoveButton() {
        AsyncImageView removeButton = new AsyncImageView(this);
        removeButton.setLayoutParams(createAvatarLayoutParams());
        removeButton.setImageResource(R.drawable.rce_ic_minus_group_member);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReceiverList();
            }
        });
        return removeButton;
    }
    private LinearLayout.LayoutParams createAvatarLayoutParams() {
        int size = (int) getResources().getDimension(R.dimen.rce_dimen_size_36);
        int maginSize = (int) getResources().getDimension(R.dimen.rce_dimen_size_14);
        // Spreads the avatars over seven columns. For example, with a 1080 px screen, a 42 px
        // margin dimen and a 108 px size, (1080 - 84) / 7 - 108 = 142 - 108 = 34 px of left
        // margin.
        int horizontalMargin = (RongUtils.getScreenWidth() - maginSize * 2) / RECEIPT_GRID_SPAN - size;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(horizontalMargin, 0, 0, 0);
        return params;
    }

    /**
     * 添加接收人
     */
    private void openAddMemberPicker() {
        // The current receiver ids go into both list arguments, and the limit comes from
        // PinLimits. The reply returns under request code 101 to onActivityResult.
        BasePickActivity.startPickActivityForResult(
                this,
                PinAddMemberSelectActivity.class,
                101,
                receiptIdList,
                receiptIdList,
                PinLimits.getMaxReceiverCount(),
                0,
                com.mivinia.common.router.From.PIN_ADD_MEMBER_SELECT.getFrom());
    }

    /**
     * 打开接收人列表
     */
    private void openReceiverList() {
        // Shares request code 101, so a RESULT_OK reply from this list goes through
        // handleSelectedContacts exactly like a picker reply.
        Intent intent = new Intent(this, PinReceiverListActivity.class);
        intent.putStringArrayListExtra("receiver_id_list", receiptIdList);
        intent.putExtra("pinIsFromDetail", false);
        startActivityForResult(intent, 101);
    }

    private void bindListeners() {
        joinRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendButton.isEnabled()) {
                    sendPin();
                }
            }
        });

        themeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluating on every text change keeps the button in step with each edit,
                // including clearing the field.
                sendButton.setEnabled(canSend());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length filter stops input at 30 characters, so this toast fires only when
                // the text is exactly 30 long.
                if (s.toString().length() >= 30) {
                    Toast.makeText(RTCMainActivity.this, "输入长度不能超过30个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });

        roomIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the theme watcher, so both fields feed canSend.
                sendButton.setEnabled(canSend());
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() >= 30) {
                    Toast.makeText(RTCMainActivity.this, "输入长度不能超过30个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sendTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(view);
            }
        });

        receiptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no receivers, the picker opens with no preselected ids. Otherwise the
                // receiver list opens so the user can review or remove receivers.
                if(selectedContacts.size()<=0) {
                    BasePickActivity.startPickActivityForResult(
                            RTCMainActivity.this,
                            PinAddMemberSelectActivity.class,
                            101,
                            null,
                            null,
                            PinLimits.getMaxReceiverCount(),
                            0,
                            com.mivinia.common.router.From.PIN_ADD_MEMBER_SELECT.getFrom());
                }else{
                    openReceiverList();
                }
                // Runs right after the other screen is started, so it sees the receivers as they
                // were. The reply is re-checked later in onActivityResult.
                sendButton.setEnabled(canSend());
            }
        });
    }

    /**
     * Reads the app's configured locale and switches to it again; onConfigurationChanged calls
     * this after every configuration change.
     */
    private void applyLocale() {
        LangUtils.RCLocale locale = RongConfigurationManager.getInstance().getAppLocale(this);
        RongConfigurationManager.getInstance().switchLocale(locale, this);
    }

    /**
     * 发送钉
     */
    private void sendPin() {
        // A delayed pin whose delay time has already passed, or a picked send time that has
        // already passed, is refused with a toast and nothing else happens.
        if ((pinMessage.getDelayed() && pinMessage.getDelaySendTime() < System.currentTimeMillis())
                || (!getResources().getString(R.string.rtc_now).equals(sendTimeItem.getDetail())
                && pinMessage.getSendTime() < System.currentTimeMillis())) {
            Toast.makeText(this, getString(R.string.rce_pin_time_prompt), Toast.LENGTH_SHORT).show();
        }else{
            // Only a zero send time is replaced, so a second tap on send keeps the time stamped by
            // the first.
            if(pinMessage.getSendTime()==0){
                pinMessage.setSendTime(System.currentTimeMillis());
            }
            // Built from the field text and the send-time label as they are at the moment of
            // sending.
            content = buildContent(themeEdit.getText(), roomIdEdit.getText());

            // 钉内容不能过长，且接收人列表不能为空
            if (content.length() <= 5001
                    && pinMessage.getReceiptIdList() != null && pinMessage.getReceiptIdList().size() > 0) {
                // Text over 5001 characters or an empty receiver list skips this block silently:
                // no dialog is shown and no content is stored.
                loadingDialog = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_pin_sending));
                loadingDialog.show();
                pinMessage.setContent(content);
            }

        }

    }

    /**
     * 判断钉内容是否能发送
     */
    private boolean canSend() {
        // Requires a non-empty theme, a room id of 1 to 30 characters and at least one receiver id
        // on pinMessage. The send time is not checked here.
        return themeEdit.getText().length() > 0
                && roomIdEdit.getText().length()>0
                && roomIdEdit.getText().length() <= MAX_TEXT_LENGTH
                && pinMessage.getReceiptIdList()!=null
                && pinMessage.getReceiptIdList().size() > 0;
    }

    @Override
    public void finish() {
        // The keyboard is hidden after super.finish(). The window-token check skips this when the
        // theme field is no longer attached.
        super.finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && themeEdit != null && themeEdit.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(themeEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled reply or one without data leaves the current receivers unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            handleSelectedContacts(data);
            // Overrides whatever button state handleSelectedContacts just chose.
            sendButton.setEnabled(canSend());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        applyLocale();
    }

    @Override
    protected void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_rtc_main);
        initParams();
        initView();
        bindListeners();
    }

    @Override
    public void onCreateActionBar(
            ActionBarController actionBarController) {
        super.onCreateActionBar(actionBarController);
        actionBarController.setOptionVisible(View.GONE);
        actionBarController.setTitle((getResources().getString(R.string.rce_rtc_main_open_rtc)));
    }


    @SuppressLint("WrongConstant")
    private void handleSelectedContacts(Intent data) {
        // The reply's list replaces the previous selection entirely; it is not merged with it.
        selectedContacts = data.getParcelableArrayListExtra("selectedContacts");
        // 反转顺序
        if(data.getFlags() != 1) {
            // Only a reply whose whole flags value equals exactly 1 keeps its order.
            Collections.reverse(selectedContacts);
        }

        StaffInfo selfStaffInfo = null;
        // The sender is removed from the receivers. Only the first entry matching the current user
        // id is dropped.
        String selfUserId = RongCloudManager.rongIm.getCurrentUserId();
        for (StaffInfo item : selectedContacts) {
            if (item.getUserId().equals(selfUserId)) {
                selfStaffInfo = item;
                break;
            }
        }

        if (selfStaffInfo != null) {
            selectedContacts.remove(selfStaffInfo);
        }

        // content is set only by sendPin, so before the first send attempt this branch always
        // disables the button. onActivityResult then recomputes the state with canSend.
        if (TextUtils.isEmpty(content)
                || content.length() > 5001
                || selectedContacts.size() <= 0) {
            sendButton.setEnabled(false);
        } else {
            if (pinMessage.getDelayed() && pinMessage.getSendTime() < System.currentTimeMillis()) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
            pinMessage.setContent(content);
        }

        // Runs on every reply, so an empty reply leaves pinMessage with no receivers and canSend
        // false.
        receiptIdList.clear();
        pinMessage.setReceiptIdList(receiptIdList);
        if(this.selectedContacts.size()>0){
            receiptRecycler.removeAllViews();
            for(StaffInfo item : this.selectedContacts){
                receiptIdList.add(item.getUserId());
            }
            List<AsyncImageView> avatars = new ArrayList<>();
            // Grid order is the add button, the remove button, then one avatar per receiver in the
            // reply's order, reversed or not.
            avatars.add(createAddButton());
            avatars.add(createRemoveButton());
            for (final StaffInfo item : this.selectedContacts) {
                AsyncImageView avatar = new AsyncImageView(this);
                avatar.setCornerRadius(4);
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatar.setLayoutParams(createAvatarLayoutParams());
                String url = item.getPortraitUrl();
                // An empty portrait URL uses the overload that takes only the user id and name.
                if (TextUtils.isEmpty(url)) {
                    avatar.setAvatar(item.getUserId(), item.getName(), R.drawable.rce_default_portrait);
                } else {
                    avatar.setAvatar(url, item.getName(), item.getUserId(), R.drawable.rce_default_portrait);
                }
                // Each avatar opens the detail screen of the receiver it shows.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RTCMainActivity.this, UserDetailActivity.class);
                        intent.putExtra(ExtraKeys.userId, item.getUserId());
                        startActivity(intent);
                    }
                });
                avatars.add(avatar);

            }
            //成员数大于 14 个时，接收人列表固定高度 86dp，支持滑动
            if(this.selectedContacts.size()>14){
                ViewGroup.LayoutParams lp = receiptScrollView.getLayoutParams();
                // Converts 86 dp to pixels with the display density, for example 86 × 3.0 = 258
                // px. The height set here stays in place after later replies with fewer receivers.
                lp.height = (int) (getResources().getDisplayMetrics().density * 86.0f);
                receiptScrollView.setLayoutParams(lp);
            }
            receiptAdapter.setAvatars(avatars);

        }else{
            receiptRecycler.removeAllViews();
            List<AsyncImageView> avatars = new ArrayList<>();
            avatars.add(createAddButton());
            receiptAdapter.setAvatars(avatars);
        }
        // The count excludes the sender, since the sender was removed above.
        receiptCountText.setText( String.format(getResources().getString(R.string.rtc_joined_number),this.selectedContacts.size()));
    }

    //选择时间
    /**
     * 弹出时间选择器
     */
    private void showTimePicker(View v) {
        com.bigkoo.pickerview.view.TimePickerView pvTime = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        Log.i("pvTime", "onTimeSelect");
                        // A past time is refused with a toast and leaves the label, the send time
                        // and the button unchanged.
                        if (date.getTime() < System.currentTimeMillis()) {

                            Toast.makeText(RTCMainActivity.this, RTCMainActivity.this.getString(R.string.rce_pin_delayed_time_prompt), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Uses the same pattern buildContent uses for immediate sends, so picked
                        // and immediate times read alike in the content.
                        SimpleDateFormat formatter = new SimpleDateFormat(PIN_DATE_FORMAT, Locale.CHINA);
                        String dateString = formatter.format(date);
                        sendTimeItem.setDetail(dateString);
                        // The chosen time becomes the send time and delayed stays false. sendPin
                        // checks the picked send time itself rather than the delayed time.
                        pinMessage.setSendTime(date.getTime());
                        pinMessage.setNeedSendSms(true);
                        pinMessage.setDelayed(false);
                        pinMessage.setAttachmentCount(0);
                        // This enables sending based on receivers, time and the text fields.
                        if (selectedContacts == null || selectedContacts.size() <= 0 || !canSend() || pinMessage.getSendTime() < System.currentTimeMillis()) {
                            sendButton.setEnabled(false);
                        } else {
                            sendButton.setEnabled(true);
                        }
                    }
                })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, true})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();
                // Kept in the field, then shown anchored to the tapped view at the end.
                timePicker= pvTime;
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // Pins the picker's container to the bottom of the dialog at full width, with no side
            // margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                // Dims the screen behind the dialog to 30 percent.
                dialogWindow.setDimAmount(0.3f);
            }
        }
        timePicker.show(v);
    }




     /**
      * Fills the rtc_pin_content_exceple format with the title string, the theme, the time and the
      * room id, in that order. The time is the picked label, or the current time while the label
      * still reads rtc_now.
      */
     private String buildContent(String theme,String roomId) {
        String time=sendTimeItem.getDetail();
        if(getResources().getString(R.string.rtc_now).equals(time)){//使用当前发送时间
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
            time = simpleDateFormat.format(date);
        }

        return String.format(getResources().getString(R.string.rtc_pin_content_exceple),
                getResources().getString(R.string.rtc_pin_content_title),
                theme,time,roomId
        );
    }
}

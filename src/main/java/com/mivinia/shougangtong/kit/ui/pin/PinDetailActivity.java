/*
 * Shows one pin message in full and lets the user act on it: read its text (including a tappable
 * meeting invitation), open its attachments, see and extend its receivers, confirm it, comment on
 * it, or delete it. onCreate reads the PinMessageInfo from the intent. refreshDetail then starts
 * several PinTask and StaffManager requests, and their callbacks fill the views on the UI thread.
 * Fields such as attachment, receiverIds, selectedStaffs and pendingReceiverIds carry results
 * between these callbacks and later clicks. EventBus works both ways: the activity registers in
 * initData and unregisters in onDestroy. It posts holder events after confirming, adding
 * receivers, loading comments or deleting, and it reacts to TitleHolder, IntHolder and
 * staff-update events.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.picker.BasePickActivity;
import cn.rongcloud.widget.LoadingDialog;

import com.blankj.utilcode.util.SizeUtils;
import com.mivinia.common.router.ActivityRouter;
import com.mivinia.common.router.From;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.util.FilePreviewUtils;
import com.mivinia.shougangtong.kit.ui.util.ImagePicker;
import com.mivinia.shougangtong.kit.ui.widget.MenuPopupWindow;
import com.mivinia.shougangtong.kit.ui.widget.PinScrollView;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.ThemeTask;
import com.mivinia.shougangtong.lib.message2.SessionHolder.IndexPairHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.IntHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.KeyHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.NameHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.PathHolder;
import com.mivinia.shougangtong.lib.message2.SessionHolder.TitleHolder;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.PinAttachmentInfo;
import com.mivinia.shougangtong.lib.model.PinCommentInfo;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;
import com.mivinia.shougangtong.lib.model.PinReceiverInfo;
import com.mivinia.shougangtong.lib.model.PinResultCallBack;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils3;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.eventbus.EventBus;
import io.rong.imkit.CustomWebViewActivity;
import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.emoticon.AndroidEmojiTab;
import io.rong.imkit.emoticon.IEmojiItemClickListener;
import io.rong.imkit.picture.entity.LocalMedia;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.utils.EDocApiTask;
import io.rong.imkit.utils.EdocTokenTask;
import io.rong.imkit.utils.TextViewUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.model.UserInfo;
import io.rong.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import cn.rongcloud.util.Utils;

public class PinDetailActivity extends BaseActivity {
    /**
     * Holds the same value as the extra key that loadReceivers writes as a literal when it opens
     * PinReceiverListActivity.
     */
    public static final String RECEIVER_ID_LIST = "receiver_id_list";
    /**
     * Shared by both add-member pickers and the receiver-list screen. onActivityResult treats any
     * OK result with data under this code as a list of picked contacts.
     */
    private static final int REQUEST_CODE_SELECT_MEMBERS = 101;
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 102;
    /**
     * Bundle keys set by the invitation span in bindContent before it opens the meeting start
     * screen through ActivityRouter.
     */
    public static final String MEETING_ID = "meetingId";
    public static final String MEETING_NUMBER = "meetingNumber";
    public static final String MEETING_PWD = "meetingPwd";
    public static final String MEETING_FROM = "meetingFrom";
    /**
     * This prefix is ten characters long, and bindContent skips exactly ten characters past its
     * index to reach the meeting id.
     */
    private static final String MEETING_URL_PREFIX = "meeting://";
    /**
     * Passed to String.split as a regex, so the content is cut at each newline character to find
     * the password line.
     */
    private static final String NEWLINE_REGEX = "\\n";
    /**
     * Full-width colon that separates the label from the value on the password line; an ASCII
     * colon there does not split the line.
     */
    private static final String FULL_WIDTH_COLON = "：";
    /**
     * The pin shown by this screen. It is read from the messageInfo extra before super.onCreate,
     * and nearly every method dereferences it, so the extra is required.
     */
    private PinMessageInfo message;
    /**
     * Set only when the single-attachment request in loadAttachments succeeds. It stays null for
     * zero or several attachments, and the attachment click and onResume check for that.
     */
    private PinAttachmentInfo attachment;
    PinAttachmentInfo firstAttachment;
    /**
     * The creator's staff record. initData fills it asynchronously and staff-update events replace
     * it. It may still be null when the more-attachments row is clicked; in that case no
     * creatorName extra is sent.
     */
    private StaffInfo creatorInfo;
    private RongExtension extension;
    private EditText inputEditText;
    private RelativeLayout attachLayout, attachMoreLayout;
    private AsyncImageView attachImage;
    /**
     * Staff chosen as receivers. The staff lookup in loadReceivers fills it and onContactsPicked
     * extends it; onContactsPicked also redraws the avatar row from this list.
     */
    private ArrayList<StaffInfo> selectedStaffs;
    /**
     * User ids of all receivers known so far. loadReceivers adds the server list and
     * onContactsPicked appends accepted picks. The receiver-list screen and the picker receive it
     * as the already-chosen set.
     */
    private ArrayList<String> receiverIds;
    private BaseActivity.ActionBarController actionBar;
    private View actionBarView;
    private LinearLayout receiptsLayout, receiversLayout
            , commentsLayout;
    private AsyncImageView addMemberImage, avatarImage;
    /**
     * Non-cancellable dialog shown while a comment is sent. The comment callback dismisses it, and
     * so does a matching TitleHolder event.
     */
    private LoadingDialog loadingDialog;
    /**
     * A new dialog is created for each batch of added receivers, and sendToReceivers dismisses it
     * in both its success and failure branches.
     */
    private LoadingDialog sendingDialog;
    private TextView messageText, fileNameText, fileSizeText,
            attachCountText, commentTitleText, receiptCountText, receiptNumberText, timeText, nameText, confirmDetailText;
    private TextView optionText;
    private ImageView optionImage;
    private RelativeLayout confirmDetailLayout, delayLayout, receiptsTile;
    private PinScrollView scrollView;
    private SubsamplingScaleImageView expandedImage;
    private LinearLayout contentLayout2;
    private Context context;
    private RelativeLayout contentContainer;
    /**
     * The zoom animation currently running, kept so that the next zoom can cancel it. Both the end
     * and the cancel listener reset it to null.
     */
    private Animator animator;
    private FrameLayout bottomLayout;
    private Button confirmButton;
    private View commentTitleDivider;

    /**
     * Cap on drawn receiver avatars. Together with the add button this makes seven slots, which is
     * why the gap calculation divides the usable width by 7.
     */
    private final int MAX_RECEIVER_AVATARS = 6;
    /**
     * Ids picked but not yet acknowledged by addReceivers. They are used to skip duplicates across
     * picks and are cleared when the request succeeds or fails.
     */
    final List<String> pendingReceiverIds = new ArrayList<>();
    /**
     * Becomes true once showLocalAttachment reaches its file branch without an exception,
     * including when the blocked placeholder is shown. After that, an attachment click with no
     * usable URL zooms the image instead of showing a toast.
     */
    private boolean attachmentLoaded = false;

    /**
     * Prepares state before any view exists: the comment dialog, the context field, empty receiver
     * lists, EventBus registration paired with onDestroy, and a creator lookup whose result lands
     * in creatorInfo.
     */
    private void initData() {
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancellable(false);
        context = this;
        selectedStaffs = new ArrayList<>();
        receiverIds = new ArrayList<>();
        EventBus.getDefault().register(this);
        StaffManager.getInstance().getStaffWithDepartment(message.getCreatorId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staff) {
                creatorInfo = staff;

            }
        });
    }

    /**
     * Binds every view field from the layout, then sets up the comment extension and the click
     * listeners. refreshDetail writes into these fields, so this must run first.
     */
    private void initViews() {

        setContentView(R.layout.rce_activity_pin_detail);

        messageText = findViewById(R.id.tv_pin_detail_msg);
        avatarImage = findViewById(R.id.iv_pin_detail);
        nameText = findViewById(R.id.tv_pin_detail_name);
        timeText = findViewById(R.id.tv_pin_detail_time);
        attachLayout = findViewById(R.id.ll_pin_attach);
        attachImage = findViewById(R.id.iv_pin_attach);
        receiversLayout = findViewById(R.id.rce_ll_pin_receivers);
        commentTitleText = findViewById(R.id.pin_tv_comment_title);
        confirmButton = findViewById(R.id.confirm_bar);
        receiptsTile = findViewById(R.id.ll_pin_receipts_tile);
        receiptCountText = findViewById(R.id.rce_pin_tv_receipt);
        receiptNumberText = findViewById(R.id.rce_pin_tv_receipt_number_one);
        commentTitleDivider = findViewById(R.id.pin_comment_title_divider);
        //attachment
        fileNameText = findViewById(R.id.tv_attach_detail_file_name);
        fileSizeText = findViewById(R.id.tv_attach_detail_file_size);
        commentsLayout = findViewById(R.id.ll_comment);
        //confirm
        confirmDetailText = findViewById(R.id.tv_pin_view_confirm_detail);
        confirmDetailLayout = findViewById(R.id.rl_pin_view_confirm_detail);
        //delayed
        delayLayout = findViewById(R.id.ll_pin_delay);
        //receipts
        receiptsLayout = findViewById(R.id.ll_pin_receipts);
        contentContainer = findViewById(R.id.rc_rl_pin_detail_content_container);
        contentLayout2 = findViewById(R.id.pin_ll_content);
        scrollView = findViewById(R.id.pin_scroll_detail);
        attachMoreLayout = findViewById(R.id.rl_pin_attach_more);
        attachCountText = findViewById(R.id.tv_attach_detail_file_count);
        bottomLayout = findViewById(R.id.pin_ll_bottom);
        expandedImage = findViewById(R.id.iv_expanded_image);
        // Any scroll of the detail collapses the extension panel.
        scrollView.setOnScrollListener(new PinScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int y) {
                if (extension != null) {
                    extension.collapseExtension();
                }
            }
        });
        setupExtension();
        setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data under the add-member code is handled. Any activity started
        // with this code, including the receiver list opened from the receipts tile, lands here as
        // picked contacts.
        if (requestCode == REQUEST_CODE_SELECT_MEMBERS && resultCode == Activity.RESULT_OK && data != null) {
            onContactsPicked(data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the zoomed image is showing, back closes it and restores the faded detail and the
        // action bar view instead of leaving the screen.
        if (expandedImage.getVisibility() == View.VISIBLE) {
            scrollView.setAlpha(1f);
            bottomLayout.setAlpha(1f);
            actionBarView.setVisibility(View.VISIBLE);
            expandedImage.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirms the pin on the server. On success it posts a PathHolder with the pin uid and swaps
     * the confirm button for the comment bar, matching the confirmed case of
     * updateInputBarVisibility. A failure changes nothing on screen.
     */
    public void onConfirmClick(View view) {
        String pinUid = message.getUid();
        PinTask.getInstance().confirmPin(pinUid, new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                EventBus.getDefault().post(new PathHolder(message.getUid()));
                extension.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The message is read before super.onCreate and before initData, because initData reads
        // the creator id from it. initViews must come before refreshDetail, which fills the views
        // it binds.
        message = (PinMessageInfo) getIntent().getSerializableExtra("messageInfo");
        super.onCreate(savedInstanceState);
        initData();
        loadFirstAttachment();
        initViews();
        refreshDetail();

    }

    /**
     * Builds the custom title bar with its title, back button and a more button that opens a
     * delete menu. It stores actionBar and actionBarView, which the zoom hides and restores, and
     * optionText and optionImage, which updateDelayedOptions toggles.
     */
    @Override
    public void onCreateActionBar(final ActionBarController actionBar) {
        this.actionBar = actionBar;
        this.actionBarView = actionBar.inflateCustomView(R.layout.rce_actionbar_option_text);
        TextView titleView = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
        optionImage = (ImageView) actionBarView.findViewById(R.id.imgbtn_custom_nav_option);
        optionImage.setVisibility(View.VISIBLE);
        optionImage.setImageResource(R.drawable.rce_ic_nav_option_more);
        optionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                //自定义menu
                final MenuPopupWindow popupWindow = new MenuPopupWindow(PinDetailActivity.this);
                // In delete mode, the item with id menuItemCreateGroup deletes the pin. Any item
                // click dismisses the popup afterwards.
                popupWindow.switchToDeleteMode();
                popupWindow.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.menuItemCreateGroup) {
                            PinTask.getInstance().deletePin(message.getUid(), new BooleanCallback() {
                                @Override
                                public void onFalseOnUiThread(RceErrorCode errorCode) {
                                    Toast.makeText(PinDetailActivity.this, R.string.rce_pin_delete_failed, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onTrueOnUiThread() {
                                    // If the pin is a delayed outgoing pin whose send time is
                                    // still ahead, its scheduled send is also cancelled. This uses
                                    // the same three-part test as updateDelayedOptions and
                                    // updateInputBarVisibility.
                                    if (message.getDelaySendTime() > System.currentTimeMillis() && message.getType() == PinTask.PinMessageType.OUTGOING.getValue()
                                            && message.getDelayed()) {
                                        cancelDelayedSend();
                                    }
                                    // After the server deletes the pin, the local copy is removed
                                    // and a toast is shown. The screen finishes, then a NameHolder
                                    // with the uid is posted for other listeners.
                                    PinTask.getInstance().removeLocalPin(message.getUid());
                                    hideKeyboard();
                                    Toast.makeText(PinDetailActivity.this, String.format(getResources().getString(R.string.rce_pin_delete_prompt)
                                            , getResources().getString(R.string.rce_pin_title)), Toast.LENGTH_SHORT).show();
                                    finish();
                                    EventBus.getDefault().post(new NameHolder(message.getUid()));
                                }
                            });

                        }
                        popupWindow.dismiss();
                    }
                });
                // A negative x offset places the popup 120 dp to the left of the more button's
                // left edge.
                popupWindow.showAsDropDown(optionImage, -SizeUtils.dp2px(120), 0);
            }
        });

        ImageButton back = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard with the same checks as hideKeyboard, then finishes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
            }
        });
        optionText = actionBarView.findViewById(R.id.tv_custom_nav_option);
        optionText.setVisibility(View.GONE);
        String title = String.format(getResources().getString(R.string.rce_pin_detail),
                getResources().getString(R.string.rce_pin_title));
        titleView.setText(title);

        // Colours and icons come from the skin library, so the bar follows the active skin. This
        // replaces the plain drawable set on the more button above.
        actionBarView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        back.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        optionImage.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_option_more));
        titleView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads the comments and dismisses the comment dialog when the event's title equals this
     * pin's uid. Events for other pins are ignored.
     */
    public final void onEventMainThread(TitleHolder newText) {
        if (newText.getTitle().equals(message.getUid())) {
            loadComments(newText.getTitle());
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the thumbnail from the local file on resume only when the attachment's MIME type
        // is the image type. Other attachments leave the thumbnail alone.
        if (attachment != null && FtConst.MimeType.FILE_IMAGE.equals(attachment.getMimeType())) {
            showLocalAttachment(attachment);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, a touch that reaches the activity hides the keyboard and returns
        // the result of the hide call. Otherwise the default handling applies.
        if (getCurrentFocus() != null)
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏输入键盘
        else return super.onTouchEvent(event);
    }

    /**
     * The caller shows loadingDialog right after calling this. Success only dismisses the dialog,
     * so within this class the new comment appears when comments are reloaded, for example by a
     * matching TitleHolder event.
     */
    private void sendComment(String text) {
        PinTask.getInstance().addComment(message.getUid(), text, new SimpleResultCallback<PinCommentInfo>() {
            @Override
            public void onSuccessOnUiThread(PinCommentInfo comment) {
                loadingDialog.dismiss();

            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                loadingDialog.dismiss();
                if (context != null) {
                    Toast.makeText(context, R.string.rce_pin_comment_failed, Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * Incoming pins get the receipt area hidden, other types get it shown, and the content block
     * is made visible in both cases.
     */
    private void updateReceiptsVisibility() {
        if (this.message.getType() == PinTask.PinMessageType.INCOMING.getValue()) {
            this.receiptsLayout.setVisibility(View.GONE);
        } else {
            this.receiptsLayout.setVisibility(View.VISIBLE);
        }
        this.contentLayout2.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the scheduled send. Success posts a KeyHolder with the uid; failure shows a toast.
     */
    private void cancelDelayedSend() {
        PinTask.getInstance().cancelDelayedPin(message.getUid(), new BooleanCallback() {
            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                Toast.makeText(PinDetailActivity.this, getString(R.string.rce_pin_cancel_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTrueOnUiThread() {
                EventBus.getDefault().post(new KeyHolder(message.getUid()));
            }
        });
    }

    /**
     * For a delayed outgoing pin whose send time is still in the future, this hides the text
     * option and shows the more button. Other pins keep what onCreateActionBar set.
     */
    private void updateDelayedOptions() {
        if (message.getDelaySendTime() > System.currentTimeMillis() && message.getType() == PinTask.PinMessageType.OUTGOING.getValue()
                && message.getDelayed()) {
            optionText.setVisibility(View.GONE);
            optionImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A count of one fetches the list so one attachment can be shown inline. A count above one
     * shows only a counter row that opens the full list. A count of zero or less changes neither
     * layout.
     */
    private void loadAttachments() {
        if (message.getAttachmentCount() == 1) {
            attachLayout.setVisibility(View.VISIBLE);
            attachMoreLayout.setVisibility(View.GONE);
            PinTask.getInstance().getAttachments(message.getUid(), new SimpleResultCallback<List<PinAttachmentInfo>>() {
                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    if (context != null) {
                        Toast.makeText(context, R.string.rce_pin_get_attachment_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccessOnUiThread(List<PinAttachmentInfo> attachmentInfos) {
                    // A null list is ignored, and only a list of exactly one item is shown. A
                    // reply of any other size leaves the inline row without name, size or
                    // thumbnail.
                    if (attachmentInfos == null) {
                        return;
                    }
                    if (attachmentInfos.size() == 1) {
                        attachLayout.setVisibility(View.VISIBLE);
                        attachMoreLayout.setVisibility(View.GONE);
                        attachment = attachmentInfos.get(0);
                        fileNameText.setText(attachment.getName());
                        fileSizeText.setText(FilePreviewUtils.formatFileSize(attachment.getSize()));
                        // Image files hide their name and size and go through openAttachment,
                        // which may download the file first. Other files get an icon chosen from
                        // the file name.
                        if (FilePreviewUtils.isImageFile(attachment.getName())) {
                            fileNameText.setVisibility(View.GONE);
                            fileSizeText.setVisibility(View.GONE);
                            openAttachment(attachment);
                        } else {
                            attachImage.setImageResource(FilePreviewUtils.getFileIconRes(attachment.getName()));
                        }
                    }
                }
            });
        } else if (message.getAttachmentCount() > 1) {
            attachLayout.setVisibility(View.GONE);
            attachMoreLayout.setVisibility(View.VISIBLE);
            attachCountText.setText(getString(R.string.rce_pin_attach_count, message.getAttachmentCount()));
        }
    }

    /**
     * Fetches the receivers and wires the receipts tile to the full receiver list. It then records
     * each receiver id, draws the avatars and looks up the staff records into selectedStaffs. Ids
     * are appended to receiverIds without a duplicate check.
     */
    private void loadReceivers() {
        PinTask.getInstance().getReceivers(message.getUid(), new SimpleResultCallback<PinReceiverInfo[]>() {
            @Override
            public void onSuccessOnUiThread(PinReceiverInfo[] receivers) {
                // receiverIds is read when the tile is clicked, so the list passed includes
                // receivers added after this callback.
                receiptsTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PinReceiverListActivity.class);
                        intent.putStringArrayListExtra("receiver_id_list", receiverIds);
                        intent.putExtra("pinIsFromDetail", true);
                        intent.putExtra("pinType", message.getType());
                        startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBERS);

                    }
                });
                for (PinReceiverInfo receiver : receivers) {
                    receiverIds.add(receiver.getReceiverUid());
                }
                showReceiverAvatars(receiptsLayout, receivers);
                StaffManager.getInstance().getStaffsByIds(receiverIds, new SimpleResultCallback<List<StaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<StaffInfo> staffs) {
                        selectedStaffs.addAll(staffs);
                    }
                });
            }
        });
    }

    /**
     * Hides the soft keyboard only when the input method is active and the focused view has a
     * window token; otherwise it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Chooses the bottom bar. A delayed outgoing pin still waiting to be sent shows neither the
     * comment bar nor the confirm button. A confirmed or outgoing pin shows the comment bar, and
     * an incoming unconfirmed pin shows only the confirm button. The delayed test comes first
     * because a pending delayed pin is also outgoing.
     */
    private void updateInputBarVisibility() {

        if (message.getDelayed() && message.getDelaySendTime() > System.currentTimeMillis()
                && message.getType() == PinTask.PinMessageType.OUTGOING.getValue()) {
            extension.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else if (message.getConfirmed() || message.getType() == PinTask.PinMessageType.OUTGOING.getValue()) {
            extension.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else {
            extension.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header: the message text with links or a meeting span, the creator's name and
     * avatar, the time, and, for outgoing pins, either the pending delay time or the confirmation
     * summary. The creator lookup is asynchronous, so the name and avatar can appear after the
     * rest.
     */
    private void bindContent() {
        String content = message.getContent();
        if (content != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            // Only an invitation with its link before "点击链接" and its number before "会议链接：" is
            // read as a meeting; other text with a meeting link is shown as plain text.
            if (content.contains(MEETING_URL_PREFIX)
                    && content.indexOf("点击链接") > content.indexOf(MEETING_URL_PREFIX) + 10
                    && content.contains("会议号：") && content.indexOf("会议链接：") > content.indexOf("会议号：") + 4) {
                int startIndex = content.indexOf(MEETING_URL_PREFIX);
                int endIndex = content.indexOf("点击链接") - 1;
                StringBuilder pd = new StringBuilder();
                final String id = content.substring(startIndex + 10, endIndex);
                // The number is the text between the end of the four-character label "会议号：" and
                // one character before "会议链接：", trimmed. The +4 skips exactly the label.
                final String number = content.substring(content.indexOf("会议号：") + 4, content.indexOf("会议链接：") - 1).trim();
                String[] textLines = content.split(NEWLINE_REGEX);
                // The password is read only from the fifth line of the content. It is taken when
                // that line holds the join-password label, and it is the part after the full-width
                // colon. Otherwise, and with fewer than five lines or nothing after the colon, the
                // password stays an empty string.
                if (textLines.length > 4 && textLines[4].contains(getResources().getString(R.string.meeting_join_password))) {
                    String[] text = textLines[4].split(FULL_WIDTH_COLON);

                    pd.append(text.length > 1 ? text[1].trim() : "");
                }
                final String pwd = pd.toString();

                // Tapping the span opens the meeting start screen by class name, passing the id,
                // number, password and the PIN source value. A fast double tap is ignored.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View v) {
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString(MEETING_ID, id);
                        bundle.putString(MEETING_NUMBER, number);
                        bundle.putString(MEETING_PWD, pwd);
                        bundle.putLong(MEETING_FROM, From.PIN.getFrom());

                        ActivityRouter.getInstance().startActivityWithBundle(PinDetailActivity.this,
                                "cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity", bundle);
                    }
                }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                //添加表情文字的span
                AndroidEmoji.ensure(builder);
                messageText.setText(builder, TextView.BufferType.SPANNABLE);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Without a meeting, links are handled here. A link starting with http, which also
                // covers https, opens the in-app web view restricted to this package. Empty links
                // and other schemes return false. A fast double tap is consumed and reported as
                // handled.
                messageText.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
                    @Override
                    public boolean onLinkClick(String link) {
                        if (Utils.isFastDoubleClick()) {
                            return true;
                        }
                        if (TextUtils.isEmpty(link)) {
                            return false;
                        }

                        String lowerCaseLink = link.toLowerCase();
                        if (lowerCaseLink.startsWith("http") || lowerCaseLink.startsWith("https")) {
                            Intent intent = new Intent(messageText.getContext(), RceWebViewActivity.class);
                            intent.setPackage(messageText.getContext().getPackageName());
                            intent.putExtra(ExtraKeys.url, link);
                            messageText.getContext().startActivity(intent);
                            return true;
                        }

                        return false;
                    }
                }));
                //添加表情文字的span
                AndroidEmoji.ensure(new SpannableStringBuilder(content));
                // getSpannable returns text that is shown at once. When its callback fires, the
                // finished spannable is posted to the TextView and replaces that text.
                messageText.setText(TextViewUtils.getSpannable(content, new TextViewUtils.RegularCallBack() {
                    @Override
                    public void finish(final SpannableStringBuilder content) {
                        messageText.post(new Runnable() {
                            @Override
                            public void run() {
                                messageText.setText(content);
                            }
                        });
                    }
                }));
            }
        }
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PinDetailActivity.this, UserDetailActivity.class);
                intent.putExtra(ExtraKeys.userId, message.getCreatorId());
                startActivity(intent);
            }
        });
        // The alias is preferred over the name. A blank portrait URL falls back to an avatar built
        // from the user id and name with the default portrait.
        StaffManager.getInstance().getStaffWithDepartment(message.getCreatorId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staff) {
                if (staff != null) {
                    if (!TextUtils.isEmpty(staff.getAlias())) {
                        nameText.setText(staff.getAlias());
                    } else if (!TextUtils.isEmpty(staff.getName())) {
                        nameText.setText(staff.getName());
                    }
                    String portraitUrl = PortraitGenerator.getStaffPortraitUri(staff);
                    if (TextUtils.isEmpty(portraitUrl)) {
                        avatarImage.setAvatar(staff.getUserId(), staff.getName(), R.drawable.rce_default_portrait);
                    } else {
                        avatarImage.setAvatar(portraitUrl, staff.getName(), staff.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
                    }
                }
            }
        });
        // Outgoing pins show their creation time and incoming pins their send time.
        String timeStr = "";
        if (message.getType() == PinTask.PinMessageType.OUTGOING.getValue()) {
            timeStr = DateUtils3.formatTime(message.getCreateTime(), this);
        } else {
            timeStr = DateUtils3.formatTime(message.getSendTime(), this);
        }
        timeText.setText(timeStr);

        TextView delayText = findViewById(R.id.tv_pin_delayed_time);
        if (message.getType() == PinTask.PinMessageType.OUTGOING.getValue()) {
            if (message.getDelayed() && message.getDelaySendTime() > System.currentTimeMillis()) {
                delayLayout.setVisibility(View.VISIBLE);
                confirmDetailLayout.setVisibility(View.GONE);
                delayText.setText(DateUtils3.formatTime(message.getDelaySendTime(), this));
            } else {
                confirmDetailLayout.setVisibility(View.VISIBLE);
                // Zero unconfirmed receivers shows the all-confirmed text. Otherwise the count is
                // formatted into the unconfirmed-person string, so 3 fills in 3.
                confirmDetailText.setText(message.getUnconfirmCount() == 0 ? context.getResources().getString(R.string.rce_pin_all_confirmed)
                        : String.format(context.getResources().getString(R.string.rce_pin_unconfirmed_person), message.getUnconfirmCount()));
                confirmDetailText.setTextColor(context.getResources().getColor(R.color.color_primary));
            }
        } else {
            receiptsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs each binding step once after the views exist. The first two only toggle visibility; the
     * rest start requests whose callbacks fill the screen later. updateDelayedOptions needs
     * optionText and optionImage from onCreateActionBar.
     */
    private void refreshDetail() {
        updateDelayedOptions();
        updateInputBarVisibility();
        bindContent();
        loadAttachments();
        loadComments(message.getUid());
        loadReceivers();
    }

    private void setupExtension() {

        extension = findViewById(R.id.rce_pin_extension);
        extension.setEmoticonTabBarEnable(false);//只显示表情
        extension.setBackgroundColor(getResources().getColor(R.color.rce_pin_extension_color));
        extension.setExtensionClickListener(new IExtensionClickListener() {
            @Override
            public void onSwitchToggleClick(View v, ViewGroup bottomContainer) {

            }

            @Override
            public void onMenuClick(int tabIndex, int menuIndex) {

            }

            @Override
            public void onPluginClicked(IPluginModule plugin, int position) {

            }

            @Override
            public void onPluginToggleClick(View v, ViewGroup bottomContainer) {
            }

            @Override
            public void onEmoticonToggleClick(View v, ViewGroup bottomContainer) {
                // Opening the emoji panel reapplies the receipt visibility for the pin's
                // direction.
                updateReceiptsVisibility();
            }

            @Override
            public void onSendToggleClick(View v, String text) {
                // Blank or whitespace-only text is not sent. Otherwise the comment is sent and the
                // blocking dialog shown; a NullPointerException from show is only logged.
                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                    return;
                }
                sendComment(text);
                try {
                    loadingDialog.show();
                } catch (NullPointerException e) {
                    Log.e(tag, "loadingDialogText    nullPointerException");
                }
            }

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public void onVoiceInputToggleTouch(View v, MotionEvent event) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onEditTextClick(EditText editTextView) {

            }

            @Override
            public void onExtensionExpanded(int y) {
            }

            @Override
            public void onExtensionCollapsed() {
            }

            @Override
            public void onImageResult(List<LocalMedia> resultList) {

            }

            @Override
            public void onPhrasesClicked(String phrases, int messageType) {

            }

            @Override
            public void onLocationResult(double lat, double lng, String poi, Uri path) {

            }
        });
        inputEditText = extension.getInputEditText();
        inputEditText.setHint(R.string.rce_pin_input_hint);
        inputEditText.setHintTextColor(getResources().getColor(R.color.color_text_operation_disable));
        AndroidEmojiTab pinEmojiTag = new AndroidEmojiTab();
        // An emoji is inserted at the start of the selection. Selected text stays in place after
        // the emoji and is not replaced.
        pinEmojiTag.setOnItemClickListener(new IEmojiItemClickListener() {
            @Override
            public void onEmojiClick(String emoji) {
                final int cursor = inputEditText.getSelectionStart();
                inputEditText.getText().insert(cursor, emoji);
            }

            @Override
            public void onDeleteClick() {
                // Sends a key-down DEL event to the input, so one press removes text as the
                // keyboard's delete key would.
                inputEditText.dispatchKeyEvent(
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        extension.addEmoticonTab(0, pinEmojiTag, "pinEmoji");
    }

    /**
     * Wires the confirmation summary, the single-attachment row and the more-attachments row, then
     * applies receipt visibility once.
     */
    private void setupListeners() {
        confirmDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PinDetailActivity.this, PinConfirmDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", message.getUid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the row for 500 ms and re-enables it from the main handler. Taps in
                // that window are dropped by the view, while the current click carries on below.
                if (v.isClickable()) {
                    v.setClickable(false);
                    TaskManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            attachLayout.setClickable(true);
                        }
                    }, 500);
                }

                // Until the attachment request succeeds there is no attachment, which counts as no URL.
                String url = attachment != null ? attachment.getAttachUrl() : null;

                // 判断资源地址是否可访问
                if (MediaUrlHelper.checkUrl(url).isBlocked()) {
                    ToastUtils2.showRes(R.string.current_environment_can_not_access);
                    return;
                }

                // With no URL, an image already drawn from its local file is zoomed. Before that,
                // a toast reports that no file address was found.
                if (TextUtils.isEmpty(url)) {
                    if (attachmentLoaded) {
                        zoomToExpandedImage(attachImage, expandedImage);
                    } else {
                        ToastUtils2.showText("未获取到文件地址！");
                    }
                    return;
                }

                Uri uri = Uri.parse(url);
                String fileIdStr = uri.getQueryParameter("eDocFileId");
                // The URL must carry an all-digit eDocFileId query parameter. For example,
                // "...?eDocFileId=42" opens the document preview for id 42 with the current eDoc
                // token. A missing or non-numeric id falls back to the zoom or a toast, as in the
                // no-URL case.
                if (TextUtils.isEmpty(fileIdStr) || !TextUtils.isDigitsOnly(fileIdStr)) {
                    if (attachmentLoaded) {
                        zoomToExpandedImage(attachImage, expandedImage);
                    } else {
                        ToastUtils2.showText("未获取到文件信息！");
                    }
                    return;
                }
                int eDocFileId = Integer.valueOf(fileIdStr);
                Intent intent = new Intent(v.getContext(), CustomWebViewActivity.class);
                intent.putExtra("title", "PIN预览");
                intent.putExtra("url", EDocApiTask.getInstance().getEdocPreviewUrl(eDocFileId, EdocTokenTask.getEdocToken(v.getContext())));
                v.getContext().startActivity(intent);
            }
        });
        attachMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PinDetailActivity.this, PinAttachmentListActivity.class);
                intent.putExtra("pinUid", message.getUid());
                // The creator name passed is the alias when present, otherwise the name. If the
                // creator lookup has not returned yet, the extra is left out.
                if (creatorInfo != null) {
                    if (!TextUtils.isEmpty(creatorInfo.getAlias())) {
                        intent.putExtra("creatorName", creatorInfo.getAlias());
                    } else {
                        intent.putExtra("creatorName", creatorInfo.getName());
                    }
                }
                startActivity(intent);
            }
        });
        updateReceiptsVisibility();
    }

    /**
     * Requests the attachment list separately from loadAttachments and keeps the first entry in
     * firstAttachment. A null list leaves the field unset.
     */
    void loadFirstAttachment() {
        PinTask.getInstance().getAttachments(message.getUid(), new SimpleResultCallback<List<PinAttachmentInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<PinAttachmentInfo> attachmentInfos) {
                if (attachmentInfos == null) {
                    return;
                }
                firstAttachment = attachmentInfos.get(0);
            }
        });
    }

    /**
     * Merges newly picked contacts. A pick is skipped if it is the current user, already a
     * receiver, already selected, or still pending. Accepted picks are sent in one batch, and the
     * avatar row is rebuilt from selectedStaffs, followed by an add button for outgoing pins. If
     * nothing new was picked, the screen stays as it was.
     */
    private void onContactsPicked(Intent intent) {
        List<StaffInfo> staffInfos = new ArrayList<>();
        String currentId = RongCloudManager.rongIm.getCurrentUserId();
        ArrayList<StaffInfo> list = intent.getParcelableArrayListExtra("selectedContacts");
        for (StaffInfo staff : list) {
            if (staff.getUserId().equals(currentId) || receiverIds.contains(staff.getUserId()) || selectedStaffs.contains(staff) || pendingReceiverIds.contains(staff.getUserId())) {
                continue;
            }
            selectedStaffs.add(staff);
            staffInfos.add(staff);
            pendingReceiverIds.add(staff.getUserId());
        }
        if (staffInfos.size() > 0) {
            sendingDialog = LoadingDialog.create(context).setDetailLabel(getString(R.string.rce_pin_sending));
            sendingDialog.show();
            // pendingReceiverIds itself is passed, so sendToReceivers reads its size before
            // clearing it in the callback.
            sendToReceivers(pendingReceiverIds);
            receiptNumberText.setVisibility(View.GONE);
            receiversLayout.setVisibility(View.VISIBLE);
            int widthParam = (int) getResources().getDimension(R.dimen.rce_dimen_size_36);
            int leftMargin = (int) getResources().getDimension(R.dimen.rce_dimen_size_14);
            // The gap is seven equal slots across the width minus both margins, less one avatar
            // width. For example, a 1080 px screen with 42 px margins and 108 px avatars gives
            // (1080 - 84) / 7 = 142, so the gap is 34 px.
            int distance = ((RongUtils.getScreenWidth() - 2 * leftMargin) / 7) - widthParam;
            receiptCountText.setText(getString(R.string.rce_pin_receipt_count, selectedStaffs.size()));
            receiversLayout.removeAllViews();

            // receiverIds gains the new ids only here, after the duplicate checks above have run
            // against the earlier list.
            for (StaffInfo info : staffInfos) {
                receiverIds.add(info.getUserId());
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthParam, widthParam);
            for (int index = 0; index < selectedStaffs.size(); index++) {
                final StaffInfo staff = selectedStaffs.get(index);
                if (index == 0) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(distance, 0, 0, 0);
                }
                AsyncImageView iv = new AsyncImageView(this);
                iv.setCornerRadius(4);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(params);
                String picUrl = staff.getPortraitUrl();
                if (TextUtils.isEmpty(picUrl)) {
                    iv.setAvatar(staff.getUserId(), staff.getName(), R.drawable.rc_default_portrait);
                } else {
                    iv.setAvatar(picUrl, staff.getName(), staff.getUserId(), R.drawable.rc_default_portrait);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PinDetailActivity.this, UserDetailActivity.class);
                        intent.putExtra(ExtraKeys.userId, staff.getUserId());
                        startActivity(intent);

                    }
                });
                // Stops once six avatars are in the row, so only the first six entries of
                // selectedStaffs are drawn.
                if (receiversLayout.getChildCount() >= MAX_RECEIVER_AVATARS) {
                    break;
                }

                receiversLayout.addView(iv);
            }

            if (message.getType() == PinTask.PinMessageType.OUTGOING.getValue()) {
                addMemberImage = new AsyncImageView(this);
                addMemberImage.setLayoutParams(params);
                addMemberImage.setImageResource(R.drawable.rce_ic_add_group_member);
                receiversLayout.addView(addMemberImage);
                // At or above the receiver limit, the add button stays in the row but gets no
                // click listener, and a toast states the limit.
                if (receiverIds.size() >= PinLimits.getMaxReceiverCount()) {
                    Toast.makeText(context, getString(R.string.rce_pick_max_number, PinLimits.getMaxReceiverCount()), Toast.LENGTH_SHORT).show();
                    return;
                }
                addMemberImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BasePickActivity.startPickActivityForResult(PinDetailActivity.this, PinAddMemberSelectActivity.class, REQUEST_CODE_SELECT_MEMBERS, receiverIds, receiverIds, PinLimits.getMaxReceiverCount(), 0, From.PIN_ADD_MEMBER_SELECT.getFrom());
                    }
                });
            }
        }
    }

    /**
     * Adds the ids as receivers; a null or empty list returns without a request. Success posts a
     * PathHolder, raises the unconfirmed count by the number of ids and rewrites the summary.
     * Failure shows a toast. Both branches dismiss the sending dialog and clear
     * pendingReceiverIds.
     */
    private void sendToReceivers(List<String> ids) {
        if (ids == null || ids.size() <= 0) {
            return;
        }
        PinTask.getInstance().addReceivers(message.getUid(), ids, new BooleanCallback() {
            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                if (context != null) {
                    Toast.makeText(context, R.string.rce_pin_send_failed, Toast.LENGTH_SHORT).show();
                }
                if (sendingDialog != null) {
                    sendingDialog.dismiss();
                }
                pendingReceiverIds.clear();
            }

            @Override
            public void onTrueOnUiThread() {
                EventBus.getDefault().post(new PathHolder(message.getUid()));
                if (context != null) {
                    Toast.makeText(context, R.string.rce_pin_send_success, Toast.LENGTH_SHORT).show();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                    }
                    // Example: 2 unconfirmed plus 3 new ids gives 5. The size is read before
                    // pendingReceiverIds, which is the same list object, is cleared below.
                    message.setUnconfirmCount(message.getUnconfirmCount() + ids.size());
                    confirmDetailText.setText(message.getUnconfirmCount() == 0 ? context.getResources().getString(R.string.rce_pin_all_confirmed)
                            : String.format(context.getResources().getString(R.string.rce_pin_unconfirmed_person), message.getUnconfirmCount()));
                    confirmDetailText.setTextColor(context.getResources().getColor(R.color.color_primary));
                    pendingReceiverIds.clear();
                }
            }
        });
    }

    /**
     * Fetches all comments for the uid. A non-empty list posts a PathHolder, rebuilds the comment
     * rows and scrolls to the top. An empty list hides the list and the divider but shows the
     * title.
     */
    private void loadComments(String uid) {
        PinTask.getInstance().getComments(uid, new SimpleResultCallback<List<PinCommentInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<PinCommentInfo> comments) {
                if (comments.size() > 0) {
                    commentsLayout.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new PathHolder(message.getUid()));

                    showComments(comments);
                    // Posted to the scroll view so the scroll runs after the newly added rows are
                    // laid out.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                } else {
                    commentTitleText.setVisibility(View.VISIBLE);

                    commentsLayout.setVisibility(View.GONE);
                    commentTitleDivider.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A state value of 11 replaces the thumbnail with the no-image placeholder, and 12 redraws it
     * from the local file. Other values are only logged.
     */
    public final void onEventMainThread(IntHolder state) {
        DebugLog.logVerbose("detail", "state:" + state.getValue());
        if (state.getValue() == 11) {
            attachImage.setImageResource(R.drawable.rce_pin_no_image_holder);
        } else if (state.getValue() == 12) {
            showLocalAttachment(attachment);
        }
    }

    /**
     * Draws up to MAX_RECEIVER_AVATARS receiver avatars into receiversLayout and, for outgoing
     * pins, an add button after them. A null or empty array hides the container passed in, not
     * receiversLayout.
     */
    private void showReceiverAvatars(LinearLayout container, final PinReceiverInfo[] receivers) {
        if (receivers == null) {
            container.setVisibility(View.GONE);
            return;
        }
        if (receivers.length <= 0) {
            container.setVisibility(View.GONE);

            return;
        }
        receiptCountText.setText(getString(R.string.rce_pin_receipt_count, receivers.length));
        receiversLayout.removeAllViews();
        // For example, 9 receivers give 6 avatars and 4 receivers give 4.
        int receiverCount = receivers.length <= MAX_RECEIVER_AVATARS ? receivers.length : MAX_RECEIVER_AVATARS;
        if (receiverCount <= 0) {
            receiversLayout.setVisibility(View.GONE);

            return;
        }
        receiversLayout.setVisibility(View.VISIBLE);

        int widthParam = (int) getResources().getDimension(R.dimen.rce_dimen_size_36);
        int leftMargin = (int) getResources().getDimension(R.dimen.rce_dimen_size_14);

        int distance = ((RongUtils.getScreenWidth() - 2 * leftMargin) / 7) - widthParam;
        for (int index = 0; index < receiverCount; index++) {
            final PinReceiverInfo info = receivers[index];
            AsyncImageView iv = new AsyncImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthParam, widthParam);

            if (index == 0) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(distance, 0, 0, 0);
            }
            iv.setCornerRadius(4);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            iv.setLayoutParams(layoutParams);
            String picUrl = info.getPortraitUrl();
            // Staff is read from the StaffManager without a callback. A null result leaves that
            // image view without an avatar, whether or not a portrait URL exists.
            StaffInfo staff = StaffManager.getInstance().getStaffInfo(info.getReceiverUid());
            if (TextUtils.isEmpty(picUrl)) {
                if (staff != null) {
                    iv.setAvatar(staff.getUserId(), staff.getName(), R.drawable.rc_default_portrait);
                }
            } else {
                if (staff != null) {
                    iv.setAvatar(picUrl, staff.getName(), staff.getUserId(), R.drawable.rc_default_portrait);
                }
            }
            receiversLayout.addView(iv);
        }

        if (message.getType() == PinTask.PinMessageType.OUTGOING.getValue()) {
            ImageView image = new AsyncImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthParam, widthParam);
            layoutParams.setMargins(distance, 0, 0, 0);
            image.setLayoutParams(layoutParams);
            image.setImageResource(R.drawable.rce_ic_add_group_member);
            receiversLayout.addView(image);
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The limit check counts only the receivers from this request. Ids added later
                    // through onContactsPicked are not included.
                    ArrayList<String> new_receivers = new ArrayList<String>();
                    for (int i = 0; i < receivers.length; i++) {
                        new_receivers.add(receivers[i].getReceiverUid());
                    }
                    if (new_receivers.size() >= PinLimits.getMaxReceiverCount()) {
                        Toast.makeText(context, getString(R.string.rce_pick_max_number, PinLimits.getMaxReceiverCount()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BasePickActivity.startPickActivityForResult(PinDetailActivity.this, PinAddMemberSelectActivity.class, REQUEST_CODE_SELECT_MEMBERS, new_receivers, new_receivers, PinLimits.getMaxReceiverCount(), 0, From.PIN_ADD_MEMBER_SELECT.getFrom());
                }
            });
        }

    }

    /**
     * Takes the event's staff as creatorInfo and shows its alias, or its name when there is no
     * alias. An event without staff is ignored.
     */
    public final void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        if (event.getStaffInfo() != null) {
            creatorInfo = event.getStaffInfo();
            if (!TextUtils.isEmpty(creatorInfo.getAlias())) {
                nameText.setText(creatorInfo.getAlias());
            } else if (!TextUtils.isEmpty(creatorInfo.getName())) {
                nameText.setText(creatorInfo.getName());
            }

        }
    }

    /**
     * Inflates one comment row with emoji-aware content, the publisher's name and avatar, and the
     * time, and shows the comment divider. The publisher comes from cached user info when present.
     * Otherwise a staff lookup fills the row later and writes that user into the user-info cache.
     */
    private View createCommentView(PinCommentInfo comment) {
        View commentView = View.inflate(context, R.layout.rce_item_pin_reply, null);
        final AsyncImageView avatarImage = commentView.findViewById(R.id.iv_pin_reply);

        final TextView nameText = commentView.findViewById(R.id.tv_pin_reply_name);
        TextView timeText = commentView.findViewById(R.id.tv_pin_reply_time);
        TextView contentText = commentView.findViewById(R.id.tv_pin_reply_content);
        SpannableStringBuilder builder = new SpannableStringBuilder(comment.getContent());
        AndroidEmoji.ensure(builder);
        contentText.setText(builder);
        this.commentTitleDivider.setVisibility(View.VISIBLE);
        final UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(comment.getPublisherUid());
        if (userInfo == null) {
            StaffManager.getInstance().getStaffWithDepartment(comment.getPublisherUid(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(final StaffInfo staff) {
                    if (staff != null) {
                        if (!TextUtils.isEmpty(staff.getAlias())) {
                            nameText.setText(staff.getAlias());
                        } else if (!TextUtils.isEmpty(staff.getName())) {
                            nameText.setText(staff.getName());
                        }
                        String portraitUrl = PortraitGenerator.getStaffPortraitUri(staff);

                        // The generated portrait URL is parsed once. The same URI is stored with
                        // the cached user and used for the avatar.
                        Uri uri = Uri.parse(portraitUrl);
                        UserInfo info = new UserInfo(staff.getUserId(), staff.getName(), uri);
                        RongCloudManager.rongIm.refreshUserInfoCache(info);
                        avatarImage.setAvatar(uri.toString(), staff.getName(), staff.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
                        avatarImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PinDetailActivity.this, UserDetailActivity.class);
                                intent.putExtra(ExtraKeys.userId, staff.getUserId());
                                startActivity(intent);
                            }
                        });

                    }
                }
            });
        } else {
            nameText.setText(userInfo.getName());
            String pic = userInfo.getPortraitUri().toString();
            avatarImage.setAvatar(pic, userInfo.getName(), userInfo.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PinDetailActivity.this, UserDetailActivity.class);
                    intent.putExtra(ExtraKeys.userId, userInfo.getUserId());
                    startActivity(intent);
                }
            });
        }
        timeText.setText(DateUtils3.formatTime(comment.getCommentTime(), context));
        commentView.setClickable(false);
        return commentView;
    }

    /**
     * Clears the list and rebuilds it with one row per comment, then sets the title to the count.
     * A null or empty list shows the title and hides the divider.
     */
    private void showComments(List<PinCommentInfo> comments) {
        if (commentsLayout != null) {
            commentsLayout.removeAllViews();
        }
        if (comments != null && comments.size() > 0) {
            commentTitleText.setVisibility(View.VISIBLE);

            commentTitleText.setText(String.format(getResources().getString(R.string.rce_pin_comment_count), comments.size()));
            for (int index = 0; index < comments.size(); index++) {
                final View commentView = createCommentView(comments.get(index));
                commentsLayout.addView(commentView);
            }
        } else {
            commentTitleText.setVisibility(View.VISIBLE);

            commentTitleDivider.setVisibility(View.GONE);
        }

    }

    /**
     * Draws the attachment's local file into the thumbnail and returns true only when a bitmap was
     * decoded and set. A missing file returns false without changing attachmentLoaded. A blocked
     * URL shows a grey placeholder and returns false but still marks the attachment loaded.
     * Exceptions are logged and give false.
     */
    private boolean showLocalAttachment(PinAttachmentInfo attachmentInfo) {
        boolean loadLocalSuccess = false;
        File file = null;
        try {
            file = getAttachmentFile(attachmentInfo.getName());
        } catch (Exception e) {
            Log.e(PinDetailActivity.class.getSimpleName(), e.toString());
        }
        if (file != null && file.exists()) {
            try {
                if (MediaUrlHelper.checkUrl(attachmentInfo.getAttachUrl()).isBlocked()) {

                    Drawable placeholderImage = ContextCompat.getDrawable(attachImage.getContext(), R.drawable.rce_fg_grey_isolation);
                    attachImage.setImageDrawable(placeholderImage);
                } else {
                    Uri uri = Uri.parse(file.getPath());
                    Bitmap bitmap = ImagePicker.decodeDefault(uri, this);
                    attachImage.setImageBitmap(bitmap);
                    loadLocalSuccess = true;
                }

                attachmentLoaded = true;
            } catch (Exception e) {
                Log.e(PinDetailActivity.class.getSimpleName(), e.toString());
            }
        }
        return loadLocalSuccess;
    }

    /**
     * Resolves a name inside the attachment directory. Both paths are made canonical, and the
     * result is returned only when it lies below the directory. For example, "a.jpg" resolves
     * inside it, while "../a.jpg" resolves outside and gives null. A null name or an IOException
     * also gives null.
     */
    private File getAttachmentFile(String name) {
        if (name == null) {
            return null;
        }
        try {
            File base = new File(FilePreviewUtils.getAttachmentDir(this), ".").getCanonicalFile();
            File file = new File(base, name).getCanonicalFile();
            if (file.getPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            Log.e(PinDetailActivity.class.getSimpleName(), e.toString());
        }
        return null;
    }

    /**
     * Without storage permission it only requests the permission and returns. With permission it
     * tries the local file first. If that fails and the name resolves inside the attachment
     * directory, it downloads the file and reports through one IndexPairHolder: last is 1 at the
     * start, first follows each progress value, and last becomes 2 when the download finishes and
     * the thumbnail is redrawn.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void openAttachment(final PinAttachmentInfo attachmentInfo) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
            PermissionCheckUtil.requestPermissions(this, permissions, REQUEST_CODE_STORAGE_PERMISSION);
        } else {
            boolean loadLocalSuccess = showLocalAttachment(attachmentInfo);
            if (!loadLocalSuccess && getAttachmentFile(attachmentInfo.getName()) != null) {
                final IndexPairHolder progressHolder = new IndexPairHolder();
                progressHolder.setLast(1);
                progressHolder.setFirst(0);
                EventBus.getDefault().post(progressHolder);
                ThemeTask.getInstance().downloadFileWithPinCallback(attachmentInfo.getAttachUrl(), attachmentInfo.getName(), new PinResultCallBack() {
                    @Override
                    public void onSuccessOnUiThread() {
                        attachmentLoaded = showLocalAttachment(attachmentInfo);
                        progressHolder.setLast(2);
                        EventBus.getDefault().post(progressHolder);
                    }

                    @Override
                    public void onProgressOnUiThread(int progress) {
                        progressHolder.setFirst(progress);
                        EventBus.getDefault().post(progressHolder);
                    }
                });
            }
        }
    }

    /**
     * Cancels any running zoom, decodes the local attachment at display size through TaskManager's
     * handler, then animates it on the main handler from the thumbnail's bounds to the content
     * container's. While it is expanded, the scroll view and bottom bar are transparent and the
     * action bar is hidden. Tapping the image or pressing back restores them.
     */
    private void zoomToExpandedImage(final ImageView thumbView, final SubsamplingScaleImageView expandedImage) {
        if (this.animator != null) {
            this.animator.cancel();
        }
        TaskManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // attachment is read when this task runs. A name that resolves outside the
                // attachment directory ends the zoom here.
                File file = getAttachmentFile(attachment.getName());
                if (file == null) {
                    return;
                }
                int w = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                int h = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                Uri uri = Uri.parse(file.getAbsolutePath());
                final Bitmap bitmap = ImagePicker.decodeRotated(uri, PinDetailActivity.this, w, h);
                TaskManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        expandedImage.setBitmapFitX(bitmap);
                        Rect startBounds = new Rect();
                        Rect finalBounds = new Rect();
                        Point globalOffset = new Point();
                        thumbView.getGlobalVisibleRect(startBounds);
                        contentContainer.getGlobalVisibleRect(finalBounds, globalOffset);
                        // Both rectangles are shifted into the container's coordinates so that X
                        // and Y animate relative to it.
                        startBounds.offset(-globalOffset.x, -globalOffset.y);
                        finalBounds.offset(-globalOffset.x, -globalOffset.y);
                        float toWidthHeightRatio = (float) finalBounds.width() / (float) finalBounds.height();
                        float fromWidthHeightRatio = (float) startBounds.width() / startBounds.height();
                        float startScale;
                        // The start bounds are stretched to the final aspect ratio so scaling
                        // keeps proportions. For example, final bounds of 1080x1920 (0.5625) and a
                        // 300x300 thumbnail (1.0) take the else branch: startScale = 300/1080 ≈
                        // 0.278, the start height is about 533, and top and bottom each grow by
                        // about 117.
                        if (toWidthHeightRatio > fromWidthHeightRatio) {
                            startScale = (float) startBounds.height() / (float) finalBounds.height();
                            float startWidth = startScale * finalBounds.width();
                            float deltaWidth = (startWidth - startBounds.width()) / 2;
                            startBounds.left -= deltaWidth;
                            startBounds.right += deltaWidth;
                        } else {
                            startScale = (float) startBounds.width() / finalBounds.width();
                            float startHeight = startScale * finalBounds.height();
                            float deltaHeight = (startHeight - startBounds.height()) / 2;
                            startBounds.top -= deltaHeight;
                            startBounds.bottom += deltaHeight;
                        }

                        scrollView.setAlpha(0f);
                        bottomLayout.setAlpha(0f);
                        actionBar.setActionBarVisible(View.GONE);
                        expandedImage.setVisibility(View.VISIBLE);
                        // With the pivot at the top-left corner, scaling from startScale grows the
                        // image from the animated X and Y position.
                        expandedImage.setPivotX(0f);
                        expandedImage.setPivotY(0f);

                        AnimatorSet set = new AnimatorSet();
                        set
                                .play(ObjectAnimator.ofFloat(expandedImage, View.X,
                                        startBounds.left, finalBounds.left))
                                .with(ObjectAnimator.ofFloat(expandedImage, View.Y,
                                        startBounds.top, finalBounds.top))
                                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X,
                                        startScale, 1f))
                                .with(ObjectAnimator.ofFloat(expandedImage,
                                        View.SCALE_Y, startScale, 1f));
                        // Runs for 200 ms with deceleration. The set is stored after start so the
                        // next zoom can cancel it.
                        set.setDuration(200);
                        set.setInterpolator(new DecelerateInterpolator());
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animator = null;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                animator = null;
                            }
                        });
                        set.start();
                        animator = set;

                        // Tapping the expanded image undoes the fade and hides the image, as back
                        // does.
                        expandedImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                scrollView.setAlpha(1f);
                                bottomLayout.setAlpha(1f);
                                actionBarView.setVisibility(View.VISIBLE);
                                expandedImage.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });

    }
}

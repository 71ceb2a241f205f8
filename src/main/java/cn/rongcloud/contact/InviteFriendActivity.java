/*
 * Sends a friend invitation with an editable message to the user whose id arrives under
 * Const.USER_ID. onCreate reads the extras and prefills the message with the current user's name.
 * The action-bar send button checks the network and repeated taps before doInviteFriend calls
 * FriendSyncTask. Success, or an already existing friendship, closes the screen. When the screen
 * came from a friend request, a successful send also marks that request as invited and posts an
 * update event.
 */
package cn.rongcloud.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.util.Utils;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FriendStatus;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.eventbus.EventBus;

public class InviteFriendActivity extends BaseActivity {
    private static final String TAG = "InviteFriendActivity";
    /**
     * Null or empty when the screen was not opened from a friend request, in which case no request
     * status is updated.
     */
    private String              requestId;

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_title_invite);
        TextView btnAction = view.findViewById(R.id.rce_right_title);
        ImageView btnBack = view.findViewById(R.id.rce_img_back);
        TextView title = view.findViewById(R.id.rce_tv_title);
        btnAction.setText(R.string.rce_send);
        title.setText(R.string.rce_verification_request);
        btnAction.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps made while offline stop here with a toast and never reach the
                        // invite call.
                        if (!Utils.isNetWorkAvailable(InviteFriendActivity.this)) {
                            Toast.makeText(
                                            InviteFriendActivity.this,
                                            R.string.rce_tips_net_work_error,
                                            Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        InviteFriendActivity.this.doInviteFriend();
                    }
                });
        btnBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InviteFriendActivity.this.finish();
                    }
                });

        // Title bar colours and the back icon come from the skin resources so they follow the
        // active skin.
        view.findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        btnBack.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        title.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        btnAction.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    /**
     * Reads the message text at tap time, so edits and the clear button are reflected; an empty
     * message is still sent as is.
     */
    private void doInviteFriend() {
        FriendSyncTask.getInstance()
                .inviteFriend(
                        inviteUserId,
                        this.edContent.getText().toString(),
                        new BooleanCallback() {
                            @Override
                            public void onFalseOnUiThread(RceErrorCode errorCode) {
                                // An existing friendship counts as success: the same success toast
                                // is shown and the screen closes. Other errors are logged and keep
                                // the screen open so the user can retry.
                                if (errorCode.equals(RceErrorCode.FRIEND_ALREADY_CREATED)) {
                                    Toast.makeText(
                                                    InviteFriendActivity.this,
                                                    R.string.rce_request_friend_success,
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                    finish();
                                } else {
                                    DebugLog.logError(
                                            TAG, "invite friend failed " + errorCode);
                                    Toast.makeText(
                                                    InviteFriendActivity.this,
                                                    R.string.rce_operation_failed,
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onTrueOnUiThread() {
                                Toast.makeText(
                                                InviteFriendActivity.this,
                                                R.string.rce_request_friend_success,
                                                Toast.LENGTH_SHORT)
                                        .show();
                                // finish only schedules the close, so the request status update
                                // and event below still run.
                                finish();
                                // For example, opened from a request list with requestId set, the
                                // request moves to FriendStatus.INVITE and a
                                // FriendRequestUpdateEvent is posted for subscribers; opened
                                // elsewhere, nothing further happens.
                                if (!TextUtils.isEmpty(requestId)) {
                                    FriendSyncTask.getInstance()
                                            .updateRequestStatus(requestId, FriendStatus.INVITE);
                                    EventBus.getDefault().post(new Event.FriendRequestUpdateEvent());
                                }
                            }
                        });
    }

    private EditText edContent;
    private String   inviteUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_invite_firend);
        // Both extras are read in onCreate, before any send tap can happen, so doInviteFriend sees
        // them set; either can still be null if the caller omitted it.
        inviteUserId = getIntent().getStringExtra(Const.USER_ID);
        requestId = getIntent().getStringExtra(Const.REQUEST_ID);
        this.edContent = findViewById(R.id.rce_edit_content);
        StaffInfo sInfo = AppSession.getInstance().getCurrentUser();
        // Fills the rce_i_am format with the current user's name and moves the cursor to the end;
        // this needs a current user in AppSession.
        edContent.setText(String.format(getString(R.string.rce_i_am), sInfo.getName()));
        edContent.setSelection(edContent.length());
        findViewById(R.id.iv_clear)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edContent.setText(null);
                            }
                        });
    }
}

/*
 * Handles taps and long-presses inside chat screens. Portrait taps open either a public-service
 * detail screen or, after an asynchronous staff lookup through StaffInfoCallback, a user detail
 * screen. Message taps send files, images, rich links and double-tapped text to their viewers. The
 * only state is the clickTimes array, supplied by the caller (ProviderConfig passes a two-slot
 * array) and reused across calls as a sliding window of tap times. Each handler returns true when
 * it has consumed the event and false when it leaves the event unhandled.
 */
package com.mivinia.shougangtong.kit.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.chat.MessageZoomActivity;
import com.mivinia.shougangtong.kit.ui.chat.PublicServiceChatDetailActivity;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.message.GroupMemberChangedNotifyMessage;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;
import com.mivinia.shougangtong.lib.message.GroupNotifyMessage;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imkit.CustomWebViewActivity;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.EDocApiTask;
import io.rong.imkit.utils.EdocTokenTask;
import io.rong.imkit.utils.RongOperationPermissionUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

final class ConversationClickHandler implements RongIM.ConversationClickListener {
    /**
     * Sliding window of recent tap times in uptime milliseconds, oldest at index 0 and newest at
     * the last index. Its length sets how many taps must fall within 500 ms, so two slots detect a
     * double tap. The array belongs to the caller and is changed in place on every tap that
     * reaches the double-tap check.
     */
    final long[] clickTimes;

    /**
     * Keeps the caller's array itself. It needs at least one slot; with exactly one slot every tap
     * passes the 500 ms check, because the newest time is compared with itself.
     */
    ConversationClickHandler(long[] clickTimes) {
        this.clickTimes = clickTimes;
    }

    /**
     * Public-service conversations open the service detail screen unless the tapped portrait is
     * the current user's own. Encrypted conversations do nothing. Every other case asks
     * StaffManager for the staff record and lets StaffInfoCallback decide what to open. The method
     * returns true on every path, so a portrait tap is always reported as consumed.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String groupId) {

        if ((conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE))
                && !userInfo.getUserId().equals(AppSession.getInstance().getCurrentUser().getUserId())) {

            Intent intent = new Intent(context, PublicServiceChatDetailActivity.class);
            // The detail screen receives the numeric conversation type together with the groupId
            // argument as its target id.
            intent.putExtra(ExtraKeys.conversationTypeExtra, conversationType.getValue());
            intent.putExtra(ExtraKeys.targetId, groupId);
            context.startActivity(intent);
        } else {
            // Encrypted chats leave before the staff lookup, so no profile is ever opened from
            // them.
            if (conversationType == Conversation.ConversationType.ENCRYPTED) {
                return true;
            }
            // The lookup is asynchronous, so the callback captures the context, type, group id and
            // user it needs to open the profile and, for groups, to refresh the member's nickname
            // later.
            StaffManager.getInstance().getStaffWithDepartment(userInfo.getUserId(),
                    new StaffInfoCallback(this, conversationType, groupId, userInfo, context));
        }
        return true;
    }

    /**
     * Consumes the long-press only in group chats where the member may not speak. That is the case
     * when the group is muted and the member is not whitelisted, or when the member is blacklisted
     * whatever the group setting. Because && binds tighter than ||, the blacklist test alone is
     * enough. Every other case returns false.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        if (conversationType == Conversation.ConversationType.GROUP) {
            final GroupTask.GroupMuteStatus groupMuteStatus = GroupTask.getInstance().getGroupMuteStatus(s);
            // The member's mute status comes from the locally stored record for this group and
            // user.
            GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(s, userInfo.getUserId());
            if ((groupMuteStatus == GroupTask.GroupMuteStatus.MUTE_ON
                    && groupMemberInfo.getMemberMuteStatus() != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST
                    || groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the content in a fixed order: file first, then image or short video, then rich
     * content, and only then the double-tap test. Taps that an earlier branch consumes therefore
     * never enter the click-time window.
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        if (message.getContent() instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) message.getContent();

            // Looks for an eDocFileId in the combined message and file extras. When one is
            // present, the file opens as a web preview built from that id and a token, and the
            // file URL is not used.
            JSONObject parse = EDocApiTask.parseFileExtra(message.getExtra(), fileMessage.getExtra());
            if (parse != null && parse.containsKey("eDocFileId")) {
                Intent intent = new Intent(context, CustomWebViewActivity.class);
                intent.putExtra("title", fileMessage.getName());
                String eDocPreviewUrl = EDocApiTask.getInstance().getEdocPreviewUrl(parse.getIntValue("eDocFileId"), EdocTokenTask.getEdocToken(context));
                intent.putExtra("url", eDocPreviewUrl);
                context.startActivity(intent);
            } else {
                // Files without an eDoc id need a URL. A URL that the media check marks as blocked
                // shows the environment warning; any other URL shows a short "file cannot be
                // opened" toast. A missing URL shows the illegal-URL toast. Every file tap ends by
                // returning true.
                if (fileMessage != null && fileMessage.getFileUrl() != null) {
                    if (MediaUrlHelper.checkUrl(fileMessage.getFileUrl().toString()).isBlocked()) {
                        ToastUtils2.showToast(R.string.current_environment_can_not_access);
                        return true;
                    }

                    Uri localUri = fileMessage.getFileUrl();
                    if (localUri == null) {
                        return true;
                    } else {
                        Toast.makeText(view.getContext(), "文件无法打开！", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    ToastUtils2.showToast(R.string.server_illegal_url);
                }
            }
            return true;
        }
        // Short videos are matched by object name rather than by content class.
        if (message.getContent() instanceof ImageMessage || message.getObjectName().equals("RC:SightMsg")) {
            // For a short video with a media URL, a blocked URL or a denied media permission
            // consumes the tap. When both checks pass, the code skips the image branch and
            // continues to the later checks.
            if (message.getObjectName().equals("RC:SightMsg")) {
                SightMessage sightMessage = (SightMessage) message.getContent();
                if (sightMessage.getMediaUrl() != null) {
                    if (MediaUrlHelper.checkUrl(sightMessage.getMediaUrl().toString()).isBlocked()) {
                        ToastUtils2.showToast(R.string.current_environment_can_not_access);
                        return true;
                    }
                    if (!RongOperationPermissionUtils.isMediaOperationPermit(view.getContext())) {
                        return true;
                    }
                }
            }
            if (!message.getObjectName().equals("RC:SightMsg")) {
                // Images prefer the full media URL and fall back to the thumbnail URI. Each is
                // checked against the blocked list before the picture pager opens. An image with
                // neither URI opens nothing but still returns true.
                if (message.getContent() instanceof ImageMessage) {
                    ImageMessage imageMessage = (ImageMessage) message.getContent();
                    if (imageMessage.getMediaUrl() != null) {
                        if (MediaUrlHelper.checkUrl(imageMessage.getMediaUrl().toString()).isBlocked()) {
                            ToastUtils2.showToast(R.string.current_environment_can_not_access);
                            return true;
                        }
                        // The intent is built from the application context but started from the
                        // view's context.
                        Intent intent = new Intent(context.getApplicationContext(), ConversationPicturesPagerActivity.class);
                        intent.putExtra(ExtraKeys.message, message);
                        view.getContext().startActivity(intent);
                    } else if (imageMessage.getThumUri() != null) {
                        if (MediaUrlHelper.checkUrl(imageMessage.getThumUri().toString()).isBlocked()) {
                            ToastUtils2.showToast(R.string.current_environment_can_not_access);
                            return true;
                        }
                        Intent intent = new Intent(context.getApplicationContext(), ConversationPicturesPagerActivity.class);
                        intent.putExtra(ExtraKeys.message, message);
                        view.getContext().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context.getApplicationContext(), ConversationPicturesPagerActivity.class);
                    intent.putExtra(ExtraKeys.message, message);
                    view.getContext().startActivity(intent);
                }
                return true;
            }
        }

        // Rich content opens its URL in the in-app web view. An empty URL opens nothing yet still
        // consumes the tap.
        if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) message.getContent();
            String url = richContentMessage.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, RceWebViewActivity.class);
                intent.putExtra(ExtraKeys.url, url);
                context.startActivity(intent);
            }
            return true;
        }
        // Shifts the window left by one slot and records this tap at the end. Example with two
        // slots: taps at 10000 and 10300 ms give [10000, 10300], and 10000 >= 10300 - 500 = 9800,
        // so they count as a double tap. A further tap at 10900 gives [10300, 10900], and 10300 <
        // 10400 fails the check.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] >= clickTimes[clickTimes.length - 1] - 500) {
            // Only text and group-notice messages that are not burn-after-reading open the
            // enlarged view. Other double taps fall through and return false.
            if ((message.getContent() instanceof TextMessage || message.getContent() instanceof GroupNoticeMessage) && !message.getContent().isDestruct()) {
                Intent intent = new Intent(context, MessageZoomActivity.class);
                intent.putExtra("MessageAmplification", message);
                context.startActivity(intent);
                // The fade transition can only be set on an Activity; any other context opens the
                // screen with its default animation.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a link in the in-app web view only when the whole string matches Android's web URL
     * pattern. Null, empty or non-matching strings return false and are not consumed here.
     */
    @Override
    public boolean onMessageLinkClick(Context context, String s, Message message) {
        if (s != null && !s.isEmpty() && Patterns.WEB_URL.matcher(s).matches()) {
            Intent intent = new Intent(context, RceWebViewActivity.class);
            intent.putExtra(ExtraKeys.url, s);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Reports long-presses on group notification and member-change messages as handled;
     * long-presses on any other content return false.
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return message.getContent() instanceof GroupNotifyMessage || message.getContent() instanceof GroupMemberChangedNotifyMessage;
    }
}

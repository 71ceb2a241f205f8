/*
 * Adds an extension-panel plugin that starts a video call from the current conversation. A tap
 * checks the call permissions. If all are granted, the call starts at once. Otherwise they are
 * requested with this object as the callback, and onRequestPermissionResult either starts the call
 * or shows which permissions were refused. Group conversations open member selection, and private
 * ones start a video call to the target directly.
 */
package com.mivinia.shougangtong.kit.ui.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.call.ConferenceCallLauncher;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceCallSelectMemberActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;

import io.rong.callkit.util.CallKitUtils;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

public class VideoCallPlugin implements IPluginModule, IPluginRequestPermissionResultCallback {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_video_selector);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_voip_video);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The permission list comes from CallKitUtils rather than a fixed list, and request code
        // 255 tags this plugin's request.
        String[] permissions = CallKitUtils.getCallpermissions();
        if (PermissionCheckUtil.checkPermissions(currentFragment.getActivity(), permissions)) {
            startCall(currentFragment, extension);
        } else {
            extension.requestPermissionForPluginResult(permissions, 255, this);
        }
    }

    /**
     * Only group and private conversations lead anywhere; for any other conversation type the tap
     * does nothing. The group path passes the group id as the target and marks the origin as the
     * video plugin.
     */
    private void startCall(Fragment fragment, RongExtension extension){
        Context context = fragment.getContext();
        Conversation.ConversationType conversationType = extension.getConversationType();
        String targetId = extension.getTargetId();
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            Intent intent = new Intent(context, ConferenceCallSelectMemberActivity.class);
            intent.putExtra(ExtraKeys.groupId, targetId);
            intent.putExtra(ExtraKeys.fromWhere, ExtraKeys.fromPluginVideo);
            context.startActivity(intent);
        } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            ConferenceCallLauncher.startVideoCall(context, targetId);
        }
    }

    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension rongExtension, int i, @NonNull String[] strings, @NonNull int[] grantResults) {
        Context context = fragment.getContext();
        // The permissions are checked again instead of reading grantResults, which are used only
        // to build the refusal text. True is returned whatever the outcome.
        if (PermissionCheckUtil.checkPermissions(context, strings)) {
            startCall(fragment, rongExtension);
        } else {
            String permissionNames = PermissionCheckUtil.getNotGrantedPermissionMsg(context, strings, grantResults);
            rongExtension.showRequestPermissionFailedAlter(permissionNames);
        }
        return true;
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}

/*
 * Takes the staff records of a tapped log's members and picks the option menu. If any member fails
 * the access check, the menu offers only removal. Otherwise feature flags and the adapter's size
 * limits decide whether audio or video items appear, and the current user's mobile number decides
 * whether a conference item is offered.
 */
package com.mivinia.shougangtong.kit.ui.call;

import android.text.TextUtils;
import android.view.View;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import io.rong.imkit.utilities.OptionsPopupDialog;

import java.util.List;

class StaffCheckCallback extends SimpleResultCallback<List<StaffInfo>> {
  final CallLogItemClickListener listener;
  final View view;

  StaffCheckCallback(CallLogItemClickListener listener, View view) {
    this.listener = listener;
    this.view = view;
  }

  @Override
  public void onSuccessOnUiThread(List<StaffInfo> staffs) {
    // Stops at the first member the access check rejects. An empty list leaves the flag false.
    boolean accountDisabled = false;
    for (StaffInfo staff : staffs) {
      if (!AccessChecker.canAccess(staff.getUserId(), staff.isExecutive())) {
        accountDisabled = true;
        break;
      }
    }
    if (accountDisabled) {
      String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_remove)};
      OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new RemoveUnavailableListener(this)).show();
      return;
    }
    boolean isEnableAudio = false;
    boolean isEnableVideo = false;
    // A call kind counts only when its feature flag is on and the log fits the adapter's size
    // limit for that kind.
    if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_AUDIO)) {
      isEnableAudio = listener.adapter.isAudioEligible(listener.callLog);
    }
    if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VIDEO)) {
      isEnableVideo = listener.adapter.isVideoEligible(listener.callLog);
    }
    boolean hasMobile = !TextUtils.isEmpty(AppSession.getInstance().getCurrentUser().getMobile());
    if (this.listener.callLog != null) {
      // Call items appear only for logs with no invited ids, at most 20 participants and at least
      // one kind enabled. Two members get the direct one-to-one menu, and larger logs get the
      // permission-checked menu. Example: 5 members, audio on, video off, mobile set gives
      // conference, audio, remove.
      if (!this.listener.callLog.hasInvitedIds() && this.listener.callLog.getParticipantCount() <= 20 && (isEnableAudio || isEnableVideo)) {
        if (this.listener.callLog.getMemberCount() == 2) {
          this.listener.adapter.showCallOptions(view, isEnableAudio, isEnableVideo, hasMobile, this.listener.callLog, this.listener.position);
        } else if (this.listener.callLog.getParticipantCount() <= 20) {
          this.listener.adapter.showCallOptionsWithPermission(view, isEnableAudio, isEnableVideo, hasMobile, this.listener.callLog, this.listener.position);
        }
      } else if (hasMobile) {
        String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference), view.getContext().getResources().getString(R.string.rce_remove)};
        OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new ConferenceOrRemoveListener(this)).show();
      } else {
        String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_remove)};
        OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new RemoveLogOnlyListener(this)).show();
      }
    }
  }
}

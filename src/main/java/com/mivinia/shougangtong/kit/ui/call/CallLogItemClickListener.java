/*
 * Handles a tap on a call log row. A log with more than 20 participants offers only removal;
 * otherwise the staff records of all members are fetched and StaffCheckCallback picks the menu.
 * The adapter, the record and the position from bind time are kept for the menu actions.
 */
package com.mivinia.shougangtong.kit.ui.call;

import android.view.View;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.calllog.CallSessionInfo;

import io.rong.imkit.utilities.OptionsPopupDialog;

class CallLogItemClickListener implements View.OnClickListener {
  final CallLogAdapter adapter;
  final CallSessionInfo callLog;
  final int position;

  CallLogItemClickListener(CallLogAdapter adapter, CallSessionInfo callLog, int position) {
    this.adapter = adapter;
    this.callLog = callLog;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    if (callLog.getParticipantCount() > 20) {
      String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_remove)};
      OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new RemoveLogListener(this)).show();
    } else {
      StaffManager.getInstance().getStaffsByIds(callLog.getMemberIds(), new StaffCheckCallback(this, view));
    }
  }
}

/*
 * Remove-only menu action used when the current user has no mobile number and no call items apply.
 * Item 0 deletes the log, drops its bind-time position from the adapter's records and refreshes
 * the list.
 */
package com.mivinia.shougangtong.kit.ui.call;

import com.mivinia.shougangtong.lib.CallLogManager;

import io.rong.imkit.utilities.OptionsPopupDialog;

class RemoveLogOnlyListener implements OptionsPopupDialog.OnOptionsItemClickedListener {
  final StaffCheckCallback callback;

  RemoveLogOnlyListener(StaffCheckCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onOptionsItemClicked(int which) {
    if (which == 0) {
      CallLogManager.getInstance().deleteCallLog(callback.listener.callLog);
      callback.listener.adapter.records.remove(callback.listener.position);
      callback.listener.adapter.notifyDataSetChanged();
    }
  }
}

/*
 * Menu actions for the conference-or-remove choice that StaffCheckCallback shows. Item 0 opens the
 * conference screen through the adapter, and item 1 deletes the log and removes its bind-time
 * position from the adapter's records. All of it is reached through the callback's click listener.
 */
package com.mivinia.shougangtong.kit.ui.call;

import com.mivinia.shougangtong.lib.CallLogManager;

import io.rong.imkit.utilities.OptionsPopupDialog;

class ConferenceOrRemoveListener implements OptionsPopupDialog.OnOptionsItemClickedListener {
  final StaffCheckCallback callback;

  ConferenceOrRemoveListener(StaffCheckCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onOptionsItemClicked(int which) {
    switch (which) {
      case 0:
        callback.listener.adapter.startConferenceCall(callback.listener.callLog);
        break;
      case 1:
        CallLogManager.getInstance().deleteCallLog(callback.listener.callLog);
        callback.listener.adapter.records.remove(callback.listener.position);
        callback.listener.adapter.notifyDataSetChanged();
        break;
      default:
        break;
    }
  }
}

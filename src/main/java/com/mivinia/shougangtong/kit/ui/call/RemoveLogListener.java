/*
 * Single-item menu action for logs with more than 20 participants. Choosing item 0 deletes the log
 * from CallLogManager, removes its bind-time position from the adapter's records and refreshes the
 * whole list.
 */
package com.mivinia.shougangtong.kit.ui.call;

import com.mivinia.shougangtong.lib.CallLogManager;

import io.rong.imkit.utilities.OptionsPopupDialog;

class RemoveLogListener implements OptionsPopupDialog.OnOptionsItemClickedListener {
  final CallLogItemClickListener listener;

  RemoveLogListener(CallLogItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onOptionsItemClicked(int which) {
    if (which == 0) {
      CallLogManager.getInstance().deleteCallLog(listener.callLog);
      listener.adapter.records.remove(listener.position);
      listener.adapter.notifyDataSetChanged();
    }
  }
}

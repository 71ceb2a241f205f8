/*
 * On any broadcast it receives, enqueues work for PhoneListenerService, whose creation registers
 * the incoming-call listener once per process.
 */
package com.mivinia.shougangtong.kit.ui.incomingcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinia.shougangtong.lib.DebugLog;

public class RceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logError("RceReceiver", "onReceive intent.");
        Intent i = new Intent(context, PhoneListenerService.class);
        PhoneListenerService.enqueueWork(context, i);
    }
}

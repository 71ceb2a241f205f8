package com.mivinia.shougangtong.kit.ui.incomingcall;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import io.rong.imlib.RongJobIntentService;

public class PhoneListenerService  extends RongJobIntentService {
    /**
     * All work for this service is enqueued under this one ID. Keep it fixed, and different from
     * any other job's ID.
     */
    private static final int JOB_ID = 2018110917;

    public static void enqueueWork(Context context,Intent work){
        enqueueWork(context, PhoneListenerService.class, JOB_ID, work);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is registered once each time the service is created, not per work item.
        TelephonyManager mPhoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneMgr.listen(new IncomingCallListener(this), PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }
}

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

    private static PhoneStateListener callListener;

    public static void enqueueWork(Context context,Intent work){
        enqueueWork(context, PhoneListenerService.class, JOB_ID, work);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is registered once per process, on the first creation, not per service
        // instance or work item: the service is created anew for each batch of work.
        TelephonyManager mPhoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (callListener == null) {
            callListener = new IncomingCallListener(getApplicationContext());
            mPhoneMgr.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }
}

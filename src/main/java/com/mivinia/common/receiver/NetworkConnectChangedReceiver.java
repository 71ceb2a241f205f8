/*
 * Reacts to connectivity-change broadcasts by logging the network state and, on newer systems,
 * publishing it. Below API 23 it looks up the Wi-Fi and mobile NetworkInfo by type and only logs
 * which of the four on/off combinations holds. From API 23 it walks every network from
 * ConnectivityManager.getAllNetworks, logs each type and state, and posts a NetResults.NetFlag on
 * the default EventBus that is true when any of them is connected. NetFlag subscribers therefore
 * hear nothing from this receiver on older systems.
 */
package com.mivinia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.mivinia.common.net.event.NetResults;
import com.mivinia.common.util.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkConnectChangedReceiver.class.getSimpleName();

   
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "网络状态发生变化");

        // Build.VERSION_CODES.M is API 23; devices below it take the type-based lookup, which only
        // logs and posts no event.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A null NetworkInfo, for a type the device does not report, counts as disconnected.
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();
            boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();

            if (wifiConnected && mobileConnected) {
                Logger.log(TAG, "WIFI已连接,移动数据已连接");
            } else if (wifiConnected && !mobileConnected) {
                Logger.log(TAG, "WIFI已连接,移动数据已断开");
            } else if (!wifiConnected && mobileConnected) {
                Logger.log(TAG, "WIFI已断开,移动数据已连接");
            } else {
                Logger.log(TAG, "WIFI已断开,移动数据已断开");

            }
        } else {
            Logger.log(TAG, "API level 大于23");
            // 获取手机的连接服务管理器，这里是连接管理器类
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            Network[] networks = connectivityManager.getAllNetworks();

            // An empty array, or networks none of which is connected, produces NetFlag(false).
            if (networks.length == 0) {
                Logger.log(TAG, "网络连接不可用，俗称没网");
                EventBus.getDefault().post(new NetResults.NetFlag(false));

            } else {
                StringBuilder sb = new StringBuilder();
                boolean connected = false;
                for (Network n : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(n);
                    // Networks whose info comes back null are skipped; if every one is null, the
                    // log line is empty and the flag stays false.
                    if (networkInfo == null) {
                        continue;
                    }

                    // Entries are joined without a separator, e.g. "WIFI connect is trueMOBILE
                    // connect is false".
                    sb.append(networkInfo.getTypeName()).append(" connect is ").append(networkInfo.isConnected());
                    // Accumulates with OR, so one connected network is enough: WIFI false followed
                    // by MOBILE true gives true.
                    connected |= networkInfo.isConnected();
                }

                Logger.log(TAG, sb.toString());

                // NetFlag(true) only when at least one listed network is connected.
                EventBus.getDefault().post(new NetResults.NetFlag(connected));

            }

        }
    }
}

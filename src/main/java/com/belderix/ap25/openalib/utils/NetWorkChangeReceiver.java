/*
 * Handles Wi-Fi and connectivity broadcasts. Wi-Fi on/off changes are only logged. When the
 * connection changes to a connected, available Wi-Fi or mobile network, the ApplicationHelper
 * channel is reinitialized if its recorded status is "CONNECTFAIL". Disconnections are logged with
 * a readable network type.
 */
package com.belderix.ap25.openalib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belderix.ap25.openalib.base.ApplicationHelper;
import com.belderix.ap25.openalib.base.BaseApplication;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {//这个监听wifi的打开与关闭，与wifi的连接无关
            // Falls back to 0 when the extra is missing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("TAG", "wifiState:" + wifiState);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // A connected network of any other type is neither logged nor reconnected. Any
                // state that is not connected, or not available, goes to the disconnect log.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // connect network
                        Log.i("TAG", getConnectionType(networkInfo.getType()) + "连上");
                        // Reinitializes only after a recorded failure, so an ordinary reconnect
                        // leaves a working channel untouched.
                        if ("CONNECTFAIL".equals(ApplicationHelper.connectStatus)) {
                            ApplicationHelper.initChannel(BaseApplication.mApp);
                        }
                    }
                } else {
                    Log.i("TAG", getConnectionType(networkInfo.getType()) + "断开");
                }
            }
        }
    }

    /**
     * Returns "" for types other than mobile and Wi-Fi, so the log line then shows only its
     * suffix.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
}

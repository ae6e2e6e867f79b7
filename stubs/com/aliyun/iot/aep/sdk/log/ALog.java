// Stand-in for the device-cloud SDK's log: hands on to android.util.Log.
package com.aliyun.iot.aep.sdk.log;

import android.app.Application;
import android.util.Log;

public class ALog {
    private static byte level = 3;

    public static void configALog(Application application, String appId) {
        Log.i("ALog", "configALog " + appId);
    }

    public static void setLevel(byte newLevel) {
        level = newLevel;
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }
}

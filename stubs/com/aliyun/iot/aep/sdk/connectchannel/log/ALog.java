// Stand-in for the connect channel's log: hands on to android.util.Log.
package com.aliyun.iot.aep.sdk.connectchannel.log;

import android.util.Log;

public class ALog {
    private static byte level = 3;

    public static void setLevel(byte newLevel) {
        level = newLevel;
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }
}

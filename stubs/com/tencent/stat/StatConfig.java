// Stand-in for the Tencent stat (analytics service) configuration: logs each call.
package com.tencent.stat;

import android.util.Log;

public class StatConfig {
    public static void setDebugEnable(boolean enable) {
        Log.i(StatService.TAG, "setDebugEnable " + enable);
    }
}

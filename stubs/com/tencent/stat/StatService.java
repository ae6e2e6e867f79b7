// Stand-in for the Tencent stat (analytics service): logs each call under the tag "StatService".
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    public static final String TAG = "StatService";

    public static void registerActivityLifecycleCallbacks(Application application) {
        // Registers nothing with the application; the Tencent service hooks activity lifecycle
        // callbacks itself to track pages.
        Log.i(TAG, "registerActivityLifecycleCallbacks " + application.getPackageName());
    }

    public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, "trackCustomBeginKVEvent " + event + " " + properties);
    }

    public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, "trackCustomEndKVEvent " + event + " " + properties);
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, "trackCustomKVEvent " + event + " " + properties);
    }

    public static void trackBeginPage(Context context, String page) {
        Log.i(TAG, "trackBeginPage " + page);
    }

    public static void trackEndPage(Context context, String page) {
        Log.i(TAG, "trackEndPage " + page);
    }
}

// Stand-in for SoLoader: the native libraries of React Native don't load on a JVM, so init only logs.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
        Log.i("SoLoader", "init " + context.getPackageName() + " exopackage=" + nativeExopackage);
    }
}

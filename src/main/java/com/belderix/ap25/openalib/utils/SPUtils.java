/*
 * Reads and writes string values in one private SharedPreferences file, openalib_sp, through a
 * lazily created singleton. Each call looks the preferences up again from
 * BaseApplication.mContext, so that context must be set before first use.
 */
package com.belderix.ap25.openalib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belderix.ap25.openalib.base.BaseApplication;

/**
 * String values kept in the app's SharedPreferences.
 */
public class SPUtils {

    private static final String SP_NAME = "openalib_sp";
    private static SPUtils spUtils;

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        synchronized (SPUtils.class) {
            if (spUtils == null) {
                spUtils = new SPUtils();
            }
        }
        return spUtils;
    }

    private SharedPreferences preferences() {
        return BaseApplication.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background, but getString sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }
}

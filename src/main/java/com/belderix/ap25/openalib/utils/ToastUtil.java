package com.belderix.ap25.openalib.utils;

import android.widget.Toast;

import com.belderix.ap25.openalib.base.BaseApplication;

public class ToastUtil {

    /**
     * Shows the message in MyToast's built-in toast_item layout.
     */
    public static void showCusToast(String message) {
        MyToast.getToast(BaseApplication.mContext, 0, 0, message, Toast.LENGTH_SHORT).show();
    }
}

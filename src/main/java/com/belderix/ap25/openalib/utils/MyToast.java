/*
 * Builds a centered Toast from an inflated layout. It uses either the default toast_item layout
 * with its tv_toast_msg view, or a layout and text-view id supplied by the caller. The text view
 * of the latest toast is kept statically so setText can change the message after creation.
 */
package com.belderix.ap25.openalib.utils;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belderix.ap25.openalib.R;

class MyToast extends Toast {

    /**
     * Shared by all toasts; each getToast call replaces it. setText therefore always targets the
     * most recent toast and fails with a null reference if getToast has never run.
     */
    private static TextView messageView;

    public MyToast(Context context) {
        super(context);
    }

    /**
     * 自定义布局的MyToast
     *
     * @param context
     * @param resId    这是你自定义布局的id
     * @param msgId    你自定义Toast 显示文字的控件id号
     * @param message  Toast要显示的内容
     * @param duration 显示时间
     * @return
     */
    public static MyToast getToast(Context context, @LayoutRes int resId, @IdRes int msgId, String message, int duration) {
        MyToast toast = new MyToast(context);
        View view;
        // A resId of 0 selects the default layout, and msgId is then ignored. With a custom
        // layout, msgId must name a TextView inside it, or messageView is null.
        if (resId == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.toast_item, null, false);
            messageView = view.findViewById(R.id.tv_toast_msg);
        } else {
            view = LayoutInflater.from(context).inflate(resId, null, false);
            messageView = view.findViewById(msgId);
        }

        toast.setView(view);
        messageView.setText(message);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    public static void setText(String message) {
        messageView.setText(message);
    }
}

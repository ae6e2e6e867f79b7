/*
 * Drives a verification-code button through a countdown. Each tick disables the TextView, gives it
 * a gray background and shows the remaining seconds in dark HTML text, followed by the send-again
 * string. onFinish re-enables the view, restores its first background and sets the get-code text.
 * When no TextView is given, both callbacks return at once.
 */
package com.belderix.ap25.openalib.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

import com.belderix.ap25.openalib.R;
import com.belderix.ap25.openalib.base.BaseApplication;

public class CountDownTimerUtil extends CountDownTimer {

    private TextView mTvCountDown;
    /**
     * Captured on the first tick and restored in onFinish. If onFinish runs before any tick, the
     * background is set to null.
     */
    private Drawable bgRes = null;

    /**
     * This constructor leaves the text view unset, and onTick and onFinish then change nothing.
     */
    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }


    public CountDownTimerUtil(long millisInFuture, long countDownInterval, TextView mTvCountDown) {
        super(millisInFuture, countDownInterval);
        this.mTvCountDown = mTvCountDown;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mTvCountDown == null) return;
        // keep the original background, not the gray one set on earlier ticks
        if (bgRes == null) {
            bgRes = mTvCountDown.getBackground();
        }
        mTvCountDown.setEnabled(false);
        mTvCountDown.setBackgroundResource(R.drawable.textview_bg_button_gray);

        // The cast applies to millisUntilFinished before the division, and one is subtracted from
        // the result. For example, 59,500 ms gives 59, so the view shows "58s".
        String text = "<font color='#3E3E3E'>" + ((int) millisUntilFinished / 1000 - 1) +"s" +"</font>" + BaseApplication.mContext.getString(R.string.send_again);
        // Html.fromHtml with a mode flag exists from API 24 (N); older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvCountDown.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTvCountDown.setText(Html.fromHtml(text));
        }


    }

    @Override
    public void onFinish() {
        if (mTvCountDown == null) return;
        mTvCountDown.setEnabled(true);
        mTvCountDown.setBackground(bgRes);
        mTvCountDown.setText(BaseApplication.mContext.getResources().getString(R.string.get_verift_code));

    }
}

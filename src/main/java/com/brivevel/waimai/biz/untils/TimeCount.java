/*
 * Runs the countdown on a verification-code button. Each tick shows the remaining whole seconds
 * and keeps the button disabled; onFinish restores the retry text and enables it again. The caller
 * chooses the total duration and tick interval through the constructor and starts the timer
 * itself.
 */
package com.brivevel.waimai.biz.untils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.brivevel.waimai.biz.R;

public class TimeCount extends CountDownTimer {
     Button getValidate;
     Context context;

     public TimeCount(long millisInFuture, long countDownInterval,Button button,Context context) {
        super(millisInFuture, countDownInterval);
        getValidate = button;
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onFinish() {
        getValidate.setText("重新获取");
        // The drawable calls used here are deprecated, hence the suppression annotations.
        getValidate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_verificationbtn));
        // Horizontal padding drops back to 40 from the 70 used during the countdown.
        getValidate.setPadding(40,23,40,23);
        getValidate.setEnabled(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, e.g. 59500 ms left shows as "59秒".
        getValidate.setText(millisUntilFinished / 1000 + "秒");
        getValidate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_verificationbtn));
        getValidate.setPadding(70,23,70,23);
        // Disabling on every tick keeps the button unclickable until onFinish re-enables it.
        getValidate.setEnabled(false);
    }
}

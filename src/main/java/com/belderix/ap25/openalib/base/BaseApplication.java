/*
 * Application subclass that publishes itself and its application context in static fields, then
 * hands startup to ApplicationHelper.
 */
package com.belderix.ap25.openalib.base;

import android.app.Application;
import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class BaseApplication extends AApplication {

    public static Context mContext;
    public static Application mApp;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        mApp = this;

        ApplicationHelper applicationHelper = new ApplicationHelper();
        applicationHelper.onCreate(this);
    }
}

// Stand-in for the App Center analytics for React Native plug-in package: a plain package with no native modules.
package com.microsoft.appcenter.reactnative.analytics;

import android.app.Application;

import com.facebook.react.ReactPackage;

public class AppCenterReactNativeAnalyticsPackage implements ReactPackage {
    public AppCenterReactNativeAnalyticsPackage(Application application, String startMode) {
    }
}

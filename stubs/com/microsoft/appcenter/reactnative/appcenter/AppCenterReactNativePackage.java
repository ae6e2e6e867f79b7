// Stand-in for the App Center for React Native plug-in package: a plain package with no native modules.
package com.microsoft.appcenter.reactnative.appcenter;

import android.app.Application;

import com.facebook.react.ReactPackage;

public class AppCenterReactNativePackage implements ReactPackage {
    public AppCenterReactNativePackage(Application application) {
    }
}

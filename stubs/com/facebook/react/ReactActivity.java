// Stand-in for React Native's ReactActivity: on create, the host creates the native modules and
// this activity becomes current. No JS bundle is loaded.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().onActivityCreated(this);
    }

    protected String getMainComponentName() {
        return null;
    }
}

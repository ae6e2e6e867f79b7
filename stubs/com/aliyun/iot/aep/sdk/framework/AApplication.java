// Stand-in for the device-cloud SDK's application base class: a plain Application.
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {
}

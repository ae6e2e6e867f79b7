// Stand-in for the API gateway client factory; init is done by the app's APIGatewaySDKDelegate.
package com.aliyun.iot.aep.sdk.apiclient;

import android.content.Context;

public class IoTAPIClientFactory {
    static Context context;
    static String appKey;

    public static void init(Context context, String appKey) {
        IoTAPIClientFactory.context = context.getApplicationContext();
        IoTAPIClientFactory.appKey = appKey;
    }

    public IoTAPIClient getClient() {
        return new IoTAPIClient();
    }
}

// Stand-in for the API gateway's HTTP adapter: derives an app key from the package name and the
// auth code (a digest; nothing is decoded).
package com.aliyun.iot.aep.sdk.apiclient.adapter;

import android.content.Context;

public class APIGatewayHttpAdapterImpl {
    public static String getAppKey(Context context, String authCode) {
        return Integer.toHexString((context.getPackageName() + ":" + authCode).hashCode());
    }
}

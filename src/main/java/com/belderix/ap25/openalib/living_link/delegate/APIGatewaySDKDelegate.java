package com.belderix.ap25.openalib.living_link.delegate;

import android.app.Application;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.framework.sdk.SDKConfigure;

import java.util.Map;

/**
 * Initialises the API gateway client with the product id from the environment arguments;
 * returns 0 on success and -1 without a product id.
 */
public class APIGatewaySDKDelegate {

    public int init(Application app, SDKConfigure configure, Map<String, String> envArgs) {
        String appKey = envArgs.get("KEY_PRODUCT_ID");
        if (TextUtils.isEmpty(appKey)) {
            return -1;
        }
        IoTAPIClientFactory.init(app, appKey);
        return 0;
    }
}

package com.belderix.ap25.openalib.living_link.delegate;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.aliyun.iot.aep.sdk.framework.sdk.SDKConfigure;

import java.util.Map;

/**
 * Initialises the account SDK with the product id from the environment arguments; returns 0 on
 * success and -1 without a product id.
 */
public class OpenAccountSDKDelegate {

    public int init(Application app, SDKConfigure configure, Map<String, String> envArgs) {
        String appKey = envArgs.get("KEY_PRODUCT_ID");
        if (TextUtils.isEmpty(appKey)) {
            return -1;
        }
        OpenAccountSDK.init(app, appKey);
        return 0;
    }
}

// Stand-in for the device cloud's API gateway (a server that commands devices). send fails before
// init and without a network; iotAuth calls need the IoT token (401 otherwise); other calls answer
// 200 with data echoing path, version and params. /thing/properties/set also pushes the items to
// the account's mobile channel.
package com.aliyun.iot.aep.sdk.apiclient;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

import java.io.IOException;

public class IoTAPIClient {

    public void send(IoTRequest request, IoTCallback callback) {
        Context context = IoTAPIClientFactory.context;
        if (context == null) {
            callback.onFailure(request, new IllegalStateException("IoTAPIClient is not initialised"));
            return;
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            callback.onFailure(request, new IOException("network unavailable"));
            return;
        }
        if ("iotAuth".equals(request.getAuthType())
                && TextUtils.isEmpty(IoTCredentialManageImpl.getInstance((Application) context).getIoTToken())) {
            callback.onResponse(request, new IoTResponse(401, "iotToken is empty, please login", null));
            return;
        }
        JSONObject data = new JSONObject();
        data.put("path", request.getPath());
        data.put("version", request.getApiVersion());
        data.put("params", request.getParams());
        if ("/thing/properties/set".equals(request.getPath())) {
            MobileChannel.getInstance().deliverDownstream("/thing/properties", JSON.toJSONString(request.getParams()));
        }
        callback.onResponse(request, new IoTResponse(200, "success", data));
    }
}

// Stand-in for the IoT credential manager (sign-in service): a credential needs the account
// session and belongs to it, so a logout drops it.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

import java.util.UUID;

public class IoTCredentialManageImpl {
    private static IoTCredentialManageImpl instance;
    private OpenAccountSession tokenSession;
    private String iotToken;

    public static synchronized IoTCredentialManageImpl getInstance(Application application) {
        if (instance == null) {
            instance = new IoTCredentialManageImpl();
        }
        return instance;
    }

    public synchronized String getIoTToken() {
        return tokenSession != null && tokenSession == OpenAccountSDK.getSession() ? iotToken : null;
    }

    public void asyncRefreshIoTCredential(IoTCredentialListener listener) {
        OpenAccountSession session = OpenAccountSDK.getSession();
        if (session == null) {
            listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(2, "no account session"));
            return;
        }
        IoTCredentialData data = new IoTCredentialData();
        data.identity = session.getUserId();
        data.iotToken = UUID.randomUUID().toString();
        synchronized (this) {
            tokenSession = session;
            iotToken = data.iotToken;
        }
        listener.onRefreshIoTCredentialSuccess(data);
    }
}

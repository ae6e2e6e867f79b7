// Stand-in for the account SDK (sign-in service). After init, an auth-code login with a non-empty
// code makes the session; before init it serves nothing.
package com.alibaba.sdk.android.openaccount;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

public class OpenAccountSDK {
    private static String appKey;
    private static volatile OpenAccountSession session;

    public static void init(Context context, String appKey) {
        OpenAccountSDK.appKey = appKey;
    }

    public static <T> T getService(Class<T> type) {
        if (appKey == null) {
            throw new IllegalStateException("OpenAccountSDK is not initialised");
        }
        OpenAccountService service = (context, authCode, callback) -> {
            if (TextUtils.isEmpty(authCode)) {
                callback.onFailure(10003, "authCode is empty");
                return;
            }
            session = new OpenAccountSession(appKey + "-" + Integer.toHexString(authCode.hashCode()));
            callback.onSuccess(session);
        };
        return type.cast(service);
    }

    public static OpenAccountSession getSession() {
        return session;
    }

    public static void clearSession() {
        session = null;
    }
}

// Stand-in for the device-cloud login (sign-in service): logged in while the account SDK has a
// session; logout fails without one.
package com.aliyun.iot.aep.sdk.login;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;

public class LoginBusiness {
    public static boolean isLogin() {
        return OpenAccountSDK.getSession() != null;
    }

    public static void logout(ILogoutCallback callback) {
        if (!isLogin()) {
            if (callback != null) {
                callback.onLogoutFailed(-1, "not login");
            }
            return;
        }
        OpenAccountSDK.clearSession();
        if (callback != null) {
            callback.onLogoutSuccess();
        }
    }
}

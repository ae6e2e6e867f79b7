// Stand-in for the device-cloud SDK manager: keeps each SDK's init result by delegate name.
package com.aliyun.iot.aep.sdk.framework.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SDKManager {

    public static class Result {
        public String sdkName;
        public String sdkVer;
        public boolean bInitialized;
        public int resultCode;
    }

    public static class InitResultHolder {
        private static final Map<String, Result> results = new ConcurrentHashMap<>();

        public static void updateResult(String delegateName, Result result) {
            results.put(delegateName, result);
        }

        public static Result getResult(String delegateName) {
            return results.get(delegateName);
        }
    }
}

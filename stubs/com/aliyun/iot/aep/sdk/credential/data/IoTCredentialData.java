// Stand-in for the IoT credential (sign-in service): identity and IoT token.
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String identity;
    public String iotToken;
}

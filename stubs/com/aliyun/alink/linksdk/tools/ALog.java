// Stand-in for the link SDK's log level switch; the link SDK itself does not run here.
package com.aliyun.alink.linksdk.tools;

public class ALog {
    static byte level = 3;

    public static void setLevel(byte newLevel) {
        level = newLevel;
    }
}

/*
 * Runs one-time startup of the IoT SDK stack, but only in the app's main process: onCreate
 * compares the package name with the name getProcessName finds for the current pid. init then
 * stores environment arguments in EnvConfigure, configures logging, registers a network-change
 * receiver, initializes the API gateway and account delegates, recording each result with
 * SDKManager, and last starts the mobile long connection. The delegates are passed
 * EnvConfigure.envArgs, so the two arguments put at the start are already present when they run.
 * connectStatus is shared static state written by the connection listener.
 */
package com.belderix.ap25.openalib.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Process;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.iot.aep.sdk.apiclient.adapter.APIGatewayHttpAdapterImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.sdk.SDKConfigure;
import com.aliyun.iot.aep.sdk.framework.sdk.SDKManager;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.belderix.ap25.openalib.living_link.EnvConfigure;
import com.belderix.ap25.openalib.living_link.delegate.APIGatewaySDKDelegate;
import com.belderix.ap25.openalib.living_link.delegate.OpenAccountSDKDelegate;
import com.belderix.ap25.openalib.utils.BaseConstant;
import com.belderix.ap25.openalib.utils.NetWorkChangeReceiver;

import java.util.List;

public class ApplicationHelper {

    public static final String TAG = "ApplicationHelper";

    /**
     * Text of the latest MobileConnectState reported to the listener in initChannel; null until
     * the first state change arrives.
     */
    public static String connectStatus;

    /**
     * Other processes of the same app get names such as "package:suffix", so they skip init; a
     * null process name also fails equals, and init is skipped then too.
     */
    public void onCreate(AApplication application){

        String processName = getProcessName(application, Process.myPid());

        if (application.getPackageName().equals(processName)) {//判断等于主进程名称

            init(application);
        }
    }

    private void init(AApplication application) {

        // 根据当前主板环境是否测试环境，true为测试环境，false为正式环境。
        EnvConfigure.putEnvArg("KEY_IS_DEBUG", "true");
        // The product id is the app key resolved with the same second argument that initChannel
        // uses, so both get the same key.
        EnvConfigure.putEnvArg("KEY_PRODUCT_ID", APIGatewayHttpAdapterImpl.getAppKey(application, "114d"));
        //初始化日志 library
        initALog(application);

        // The receiver is registered on the application for Wi-Fi state, Wi-Fi network state and
        // connectivity broadcasts.
        NetWorkChangeReceiver networkChangeListener = new NetWorkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册监听
        application.registerReceiver(networkChangeListener, intentFilter);

        // The SDK delegates are initialized before initChannel opens the long connection.
        _initBaseSdk(application);

        initChannel(application);
    }

    /**
     * Two separate logging libraries are set up here, and each keeps its own level: the aep ALog
     * gets an app id and a level, and the linksdk tools ALog gets only a level.
     */
    private void  initALog(Application application) {
        ALog.configALog(application, "YOUR_ALOG_APP_ID");
        ALog.setLevel((byte) 5);
        com.aliyun.alink.linksdk.tools.ALog.setLevel((byte) 1);
    }

    /**
     * 初始化各端sdk
     */
    private void _initBaseSdk(AApplication app) {
        // APIGatewaySDK 初始化
        {
            // Each block builds an SDKConfigure, calls the delegate's init directly with the
            // shared env args, and stores a Result holding init's return code under the delegate's
            // class name in SDKManager.InitResultHolder, where it can be looked up by that name.
            SDKConfigure config = new SDKConfigure("API-Client", "0.0.1", APIGatewaySDKDelegate.class.getName());

            SDKManager.Result initResult = new SDKManager.Result();
            initResult.sdkName = "APIGateway";
            initResult.sdkVer = "*";
            initResult.bInitialized = true;
            initResult.resultCode = new APIGatewaySDKDelegate().init(app, config, EnvConfigure.envArgs);
            SDKManager.InitResultHolder.updateResult(APIGatewaySDKDelegate.class.getName(), initResult);
        }
        // OpenAccountSDK 初始化
        {
            // Same steps as the gateway block, keyed by OpenAccountSDKDelegate's class name and
            // run after it.
            SDKConfigure config = new SDKConfigure("OpenAccount", "0.0.1", OpenAccountSDKDelegate.class.getName());
            SDKManager.Result initResult = new SDKManager.Result();
            initResult.sdkName = "OpenAccount";
            initResult.sdkVer = "*";
            initResult.bInitialized = true;
            initResult.resultCode = new OpenAccountSDKDelegate().init(app, config, EnvConfigure.envArgs);
            SDKManager.InitResultHolder.updateResult(OpenAccountSDKDelegate.class.getName(), initResult);
        }
    }

    /**
     * 长连接初始化
     * @param context
     */
    public static void initChannel(Application context) {
        // Static, so it can be called without a helper instance; the connect-channel library has
        // its own log level, set here.
        com.aliyun.iot.aep.sdk.connectchannel.log.ALog.setLevel((byte) 1);
        // The config carries the app key, the auth code and the host-selection flag from
        // BaseConstant.GLOBAL.
        MobileConnectConfig connectConfig = new MobileConnectConfig();
        connectConfig.appkey = APIGatewayHttpAdapterImpl.getAppKey(context, "114d");
        connectConfig.securityGuardAuthcode = "114d";
        connectConfig.autoSelectChannelHost = BaseConstant.GLOBAL;
        // The listener only records each new state in connectStatus and logs it.
        MobileChannel.getInstance().startConnect(context.getApplicationContext(), connectConfig, new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState state) {
                connectStatus = state.toString();
                com.aliyun.iot.aep.sdk.connectchannel.log.ALog.d(TAG, "onConnectStateChange(), state = " + state.toString());
            }
        });
    }


    /**
     * Scans ActivityManager's running-process list for the entry whose pid matches and returns its
     * name; returns null when the service is missing, the list is null or no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

}

/*
 * Checks what app start leaves behind once the base has built MainActivity: environment arguments,
 * SDK delegate results, network status and the change receiver, and start-up logs from other
 * libraries. It also checks the launch dialog that the JS side hides.
 */
package com.belrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;

import com.aliyun.iot.aep.sdk.framework.sdk.SDKManager;
import com.belderix.ap25.openalib.base.ApplicationHelper;
import com.belderix.ap25.openalib.living_link.EnvConfigure;
import com.belderix.ap25.openalib.living_link.delegate.APIGatewaySDKDelegate;
import com.belderix.ap25.openalib.living_link.delegate.OpenAccountSDKDelegate;
import com.belderix.ap25.openalib.utils.NetWorkChangeReceiver;

import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends JsTestBase {

    @Test
    public void appStartSetsUpEnvironmentSdksChannelAndReceiver() {
        // Start must put a debug flag and a non-empty product id into EnvConfigure; both delegates
        // return -1 without the id.
        assertEquals("true", EnvConfigure.envArgs.get("KEY_IS_DEBUG"));
        assertFalse(EnvConfigure.envArgs.get("KEY_PRODUCT_ID").isEmpty());
        // SDKManager keeps each delegate's init result by class name; 0 means it found the product
        // id.
        assertEquals(0, SDKManager.InitResultHolder.getResult(APIGatewaySDKDelegate.class.getName()).resultCode);
        assertEquals(0, SDKManager.InitResultHolder.getResult(OpenAccountSDKDelegate.class.getName()).resultCode);
        assertEquals("CONNECTED", ApplicationHelper.connectStatus);
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            // Any registered receiver of type NetWorkChangeReceiver counts.
            registered |= receiver instanceof NetWorkChangeReceiver;
        }
        assertTrue(registered);

        // Any log line under these tags shows that library ran during start.
        assertFalse(ShadowLog.getLogsForTag("SoLoader").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("PgyCrashManager").isEmpty());
        List<String> stat = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatService.TAG)) {
            stat.add(item.msg);
        }
        // StatService must get debug off and lifecycle callbacks registered for the package
        // com.belrovex.
        assertTrue(stat.contains("setDebugEnable false"));
        assertTrue(stat.contains("registerActivityLifecycleCallbacks com.belrovex"));
    }

    @Test
    public void launchScreenShownByActivityAndHiddenByJs() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        // removeLauchScreenView, spelled as the module names it, dismisses the dialog that
        // MainActivity showed.
        host.callModule("ilop", "removeLauchScreenView");
        assertFalse(dialog.isShowing());

        // After a full lifecycle, a second activity must show a new launch dialog bound to itself,
        // not to the destroyed one.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadingDialog shown = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertSame(again, shown.mContext);
    }
}

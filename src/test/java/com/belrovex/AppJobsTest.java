/*
 * Checks the ilop module's device-facing commands and the mta tracking module: location lookup,
 * resolving a file path by name, the write-settings permission check and request, and events
 * forwarded to StatService. Results are read from call's answer map, and started intents from the
 * shadow activity. Tracking is read from the log lines StatService writes under its tag.
 */
package com.belrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class AppJobsTest extends JsTestBase {

    @Test
    public void geoLocationGivesFixOrError() {
        // With no last known location, the module answers -10000, and the message must contain the
        // given failure text, ending in no location fix and mode Battery_Saving.
        JSONObject error = call("ilop", "getGeoLocation").getJSONObject("error");
        assertEquals(-10000, error.getIntValue("code"));
        assertTrue(error.getString("message").contains("错误码 12错误信息 no location fix错误描述 mode Battery_Saving"));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.397128);
        fix.setLatitude(39.916527);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Once a network fix is set, the next call answers with its coordinates; the 1e-4 delta
        // absorbs double rounding.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        JSONObject result = call("ilop", "getGeoLocation").getJSONObject("result");
        assertEquals(116.397128, result.getDoubleValue("lon"), 1e-4);
        assertEquals(39.916527, result.getDoubleValue("lat"), 1e-4);
    }

    @Test
    public void logPathFindsDatabaseOrLogFile() throws Exception {
        File db = activity.getDatabasePath("app.db");
        db.getParentFile().mkdirs();
        assertTrue(db.createNewFile());
        // A name found among the app's databases returns that file's absolute path.
        assertEquals(db.getAbsolutePath(), call("ilop", "getLogPath", "app.db").getString("result"));

        call("ilop", "getGeoLocation"); // starts the log capture
        String[] logs = new File(LogcatHelper.PATH_LOGCAT).list();
        assertTrue(logs.length > 0);
        // A name in the log directory returns PATH_LOGCAT joined with it; list() order isn't
        // fixed, so whichever file comes first is used.
        assertEquals(LogcatHelper.PATH_LOGCAT + File.separator + logs[0], call("ilop", "getLogPath", logs[0]).getString("result"));

        JSONObject error = call("ilop", "getLogPath", "none.db").getJSONObject("error");
        // A name found in neither place answers -2 with not find file.
        assertEquals(-2, error.getIntValue("code"));
        assertEquals("not find file", error.getString("message"));
    }

    @Test
    public void settingsPermissionCheckAndRequest() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED on the write-settings op gives haspermission false and MODE_ALLOWED gives
        // true, so the check reads the app-op mode on each call.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "com.belrovex", AppOpsManager.MODE_ERRORED);
        assertFalse(call("ilop", "checkSettingPermission").getJSONObject("result").getBooleanValue("haspermission"));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "com.belrovex", AppOpsManager.MODE_ALLOWED);
        assertTrue(call("ilop", "checkSettingPermission").getJSONObject("result").getBooleanValue("haspermission"));

        host.callModule("ilop", "startPermissionActivity");
        // The request starts the system write-settings screen for this package, for a result, with
        // request code 100.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        Intent intent = started.intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:com.belrovex", intent.getData().toString());
    }

    @Test
    public void mtaTracksReachStatService() {
        host.callModule("mta", "trackEventBegin", "filter_page", map("from", "home"));
        host.callModule("mta", "trackEventEnd", "filter_page", map("from", "home"));
        host.callModule("mta", "trackEvent", "power_on", map("device", "p1", "level", 3));
        // The null value is dropped, so filter_due logs only device=p1.
        host.callModule("mta", "trackEvent", "filter_due", map("device", "p1", "level", null));
        host.callModule("mta", "trackPageViewBegin", "Main");
        host.callModule("mta", "trackPageViewEnd", "Main");
        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatService.TAG)) {
            // Only INFO lines starting with track are kept, so other StatService logging can't
            // shift the indexes.
            if (item.type == Log.INFO && item.msg.startsWith("track")) {
                tracked.add(item.msg);
            }
        }
        assertEquals("trackCustomBeginKVEvent filter_page {from=home}", tracked.get(0));
        assertEquals("trackCustomEndKVEvent filter_page {from=home}", tracked.get(1));
        // A two-key map has no fixed order, so this event is checked piece by piece.
        assertTrue(tracked.get(2).startsWith("trackCustomKVEvent power_on {"));
        assertTrue(tracked.get(2).contains("device=p1") && tracked.get(2).contains("level=3"));
        assertEquals("trackCustomKVEvent filter_due {device=p1}", tracked.get(3));
        assertEquals("trackBeginPage Main", tracked.get(4));
        assertEquals("trackEndPage Main", tracked.get(5));
    }
}

// Stand-in for the Pgyer crash-report service: logs the registration.
package com.pgyersdk.crash;

import android.util.Log;

public class PgyCrashManager {
    public static void register() {
        Log.i("PgyCrashManager", "register");
    }
}

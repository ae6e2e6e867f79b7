// Stand-in for the AMap location SDK (a device service): reports the system LocationManager's
// newest last known fix, or error code 12 when there is none.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Calls the listener once, synchronously, ignoring onceLocation; the AMap client reports
     * asynchronously and keeps updating unless set to locate once.
     */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            listener.onLocationChanged(new AMapLocation(best));
        } else {
            listener.onLocationChanged(new AMapLocation(12, "no location fix",
                    "mode " + option.locationMode + ": no last known location"));
        }
    }
}

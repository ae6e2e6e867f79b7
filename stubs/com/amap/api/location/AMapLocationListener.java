// Stand-in for the AMap location SDK (a device service): the listener of a location client.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

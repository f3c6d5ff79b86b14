// Stand-in for the Baidu location SDK's BDLocation (not served here): a fix of the device.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location mLocation;

    BDLocation(Location location) {
        mLocation = location;
    }

    public float getRadius() {
        return mLocation.getAccuracy();
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }
}

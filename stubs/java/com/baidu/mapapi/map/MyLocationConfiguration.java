// Stand-in for the Baidu map SDK's MyLocationConfiguration (not served here): how the user's
// location is shown.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }

    public enum LocationMode {
        NORMAL
    }
}

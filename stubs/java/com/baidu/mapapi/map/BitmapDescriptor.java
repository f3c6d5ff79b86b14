// Stand-in for the Baidu map SDK's BitmapDescriptor (not served here): names the image resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}

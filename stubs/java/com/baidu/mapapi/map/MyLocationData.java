// Stand-in for the Baidu map SDK's MyLocationData (not served here): the user's shown location.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude;
    public final double longitude;
    public final float accuracy;

    private MyLocationData(Builder builder) {
        latitude = builder.mLatitude;
        longitude = builder.mLongitude;
        accuracy = builder.mAccuracy;
    }

    public static class Builder {
        private double mLatitude;
        private double mLongitude;
        private float mAccuracy;

        public Builder accuracy(float accuracy) {
            mAccuracy = accuracy;
            return this;
        }

        /**
         * The direction is dropped here, whereas the Baidu SDK's MyLocationData keeps it in a
         * direction field.
         */
        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}

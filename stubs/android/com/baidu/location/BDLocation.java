// Stand-in for the Baidu location SDK's BDLocation (only the members this app uses).
package com.baidu.location;

/**
 * One location result: the fix (latitude, longitude), the city name and the result type.
 */
public class BDLocation {
    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had. */
    public static final int TypeCriteriaException = 62;
    /** A fix from another provider (network). */
    public static final int TypeNetWorkLocation = 161;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;

    BDLocation(int locType, double latitude, double longitude, String city) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The city name of the fix, or null when there is no fix or it could not be named. */
    public String getCity() {
        return mCity;
    }
}

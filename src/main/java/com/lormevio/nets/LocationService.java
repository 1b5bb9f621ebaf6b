package com.lormevio.nets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import java.lang.ref.WeakReference;

/**
 * 定位服务：一次定位，结果回调给最后一个通过getInstance登记的监听者。
 * The located city is stored under Config.PARAMS_USER_LOCATED_CITY before the callback runs, so
 * getLastLocationCityName already gives the new name inside it.
 */
public class LocationService {
    private static final String TAG = "LocationService";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /** GjjCityBranchActivity.onRequestPermissionsResult takes 100 as this request's code. */
    private static final int REQUEST_PERMISSION = 100;

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static LocationService sInstance;

    private Context mContext;
    private WeakReference<ILocationService> mListener;
    private LocationClient mClient;

    public interface ILocationService {
        /**
         * Called once per startLocation, on the main thread; isSuccess is false when no fix was
         * had (no permission, no provider, no last location).
         */
        void LocationCallback(BDLocation location, boolean isSuccess);
    }

    private LocationService(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The one instance; the listener replaces the previous one and is held weakly, so a closed
     * screen is not kept alive. A new application context (a new process) gets a new client.
     */
    public static synchronized LocationService getInstance(ILocationService listener, Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new LocationService(context);
        }
        sInstance.mListener = new WeakReference<ILocationService>(listener);
        return sInstance;
    }

    /**
     * Asks for the location permissions when they are not granted yet (request code 100).
     */
    public void checkPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION);
                return;
            }
        }
    }

    public void startLocation() {
        if (mClient == null) {
            mClient = new LocationClient(mContext);
            mClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    onLocated(location);
                }
            });
        }
        mClient.start();
    }

    private void onLocated(BDLocation location) {
        mClient.stop();
        boolean isSuccess = location != null
                && (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation);
        if (DEBUG) {
            Log.i(TAG, "located:" + isSuccess + (isSuccess ? " " + location.getCity() : ""));
        }
        if (isSuccess && !TextUtils.isEmpty(location.getCity())) {
            Utility.setSpData(mContext, Config.PARAMS_USER_LOCATED_CITY, trimCityName(location.getCity()));
        }
        ILocationService listener = mListener == null ? null : mListener.get();
        if (listener != null) {
            listener.LocationCallback(location, isSuccess);
        }
    }

    /**
     * The server names cities without the "市" suffix the location names carry ("杭州市" -> "杭州").
     */
    private static String trimCityName(String city) {
        return city.length() > 1 && city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /**
     * The last located city name, "" when never located.
     */
    public static String getLastLocationCityName(Context context) {
        return Utility.getSpData(context, Config.PARAMS_USER_LOCATED_CITY);
    }
}

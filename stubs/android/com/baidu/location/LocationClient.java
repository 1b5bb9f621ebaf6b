// Stand-in for the Baidu location SDK's LocationClient: the fix from Android's LocationManager, the city from Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One fix per {@link #start()}: the newest last-known location of the enabled providers, named by
 * Geocoder. The result (type {@link BDLocation#TypeCriteriaException} without a fix) goes to the
 * registered listeners on the main thread. {@link #stop()} drops a result not yet delivered.
 */
public class LocationClient {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private int mRun;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        final int run = ++mRun;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run != mRun) {
                            return;
                        }
                        for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                            l.onReceiveLocation(location);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    public void stop() {
        mRun++;
    }

    private BDLocation locate() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // no permission: no fix
        }
        if (best == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
        }
        String city = null;
        try {
            if (Geocoder.isPresent()) {
                List<Address> found = new Geocoder(mContext, Locale.CHINA)
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            // not named
        }
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(type, best.getLatitude(), best.getLongitude(), city);
    }
}

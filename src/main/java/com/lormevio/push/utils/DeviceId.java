package com.lormevio.push.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 设备标识。
 */
public class DeviceId {

    private static final String TAG = "DeviceId";

    /**
     * 取设备IMEI，取不到时用ANDROID_ID。
     * Never null (the value goes straight into a form field): without the phone-state permission,
     * or on systems that no longer give the IMEI to apps, it falls back to ANDROID_ID, then "".
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}

/*
 * Builds the push module's notifications, passes the network check on to the shared utility class
 * and returns an empty key for each of the three vendor push services. getNotification creates the
 * channel before building, because from Android O the builder's channel must already exist.
 */
package com.lormevio.push.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lormevio.push.R;

/**
 * 推送模块的工具方法。
 */
public class Utility {

    /**
     * One id is used both to create the channel and to build the notification, so the two must
     * stay equal.
     */
    private static final String CHANNEL_ID = "lormevio_push";

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkConnected(Context context) {
        // Fully qualified because the shared class has the same simple name as this one.
        return com.lormevio.utils.Utility.isNetworkConnected(context);
    }

    /**
     * 生成一条点击后打开contentIntent、点击即消失的通知
     */
    public static Notification getNotification(Context context, PendingIntent contentIntent, String title, String text) {
        // Channels exist only from API 26; below that, the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so this can
            // run before every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
    }

    /**
     * 个推的clientid。The vendor push SDKs are not part of this build, so there is none: "".
     */
    public static String getGetuiPushKey(Context context) {
        // Callers get "" here, so an empty key has to be read as no key.
        return "";
    }

    /**
     * 小米推送的regid，同上为""。
     */
    public static String getXiaomiPushKey(Context context) {
        return "";
    }

    /**
     * 华为推送的token，同上为""。
     */
    public static String getHuaweiPushKey(Context context) {
        return "";
    }
}

/*
 * Reacts to two broadcasts from the push service. For a received message it looks up the activity
 * on top of the current task. Only when that activity is not the chat screen and the message has
 * non-empty content does it show a notification that opens the chat screen, and then post a
 * MessageDeliver event on the app's event bus. For the not-connected broadcast it hands control
 * back to the app's message initialisation.
 */
package com.lormevio.busevents;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.MessageTalkActivity;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.service.CyPushService;
import com.lormevio.push.utils.Utility;

public class LormevioMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "LormevioMessageReceiver";

    /**
     * Verbose logging runs only when the app-wide debug flag is set; the & true leaves that flag's
     * value unchanged.
     */
    private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(CyPushService.ACTION_MSG_RECEVIED)) {
            Log.i(TAG, "receive msg.");
            ActivityManager mAM = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            try {
                // Reads the top activity of the most recent task. Any exception from here to the
                // end of the try, including a SecurityException from this call, is only logged, so
                // that broadcast shows no notification.
                ComponentName mCN = mAM.getRunningTasks(1).get(0).topActivity;
                if (DEBUG) {
                    Log.i(TAG, "class name:" + mCN.getClassName());
                    Log.d(TAG, "short class name:" + mCN.getShortClassName());
                }
                MessageData mInputData = (MessageData) intent.getSerializableExtra(CyPushService.PARAMS_SENDSTR);

                //首先判断当前界面是否在聊天界面，如果不是则需要给出通知
                if (!mCN.getClassName().contains(MessageTalkActivity.class.getName()) && mInputData != null && !TextUtils.isEmpty(mInputData.getContent())) {
                    Intent titleIntent

                            = new Intent(context,
                            MessageTalkActivity.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification built here
                    // share one PendingIntent to the chat screen.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                            titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification mNotification = Utility.getNotification(context,
                            pendingIntent, "\u5ba2\u670d\u6d88\u606f", mInputData.getContent());
                    // Offline messages all use notification id 9, so each new one replaces the
                    // last. Other messages use their timestamp narrowed to int, which keeps the
                    // low 32 bits, so messages whose low bits differ each get their own entry.
                    if (mInputData.getType() == CyPushService.TYPE_MSG_OFFLINE) {
                        NotificationManager mNotificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(9,
                                mNotification);
                    } else {
                        NotificationManager mNotificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(
                                (int) mInputData.getTimemillis(), mNotification);
                    }

                    // Reached only after a notification was shown, so no event is posted for
                    // messages seen while the chat screen is on top or for empty ones.
                    LormevioFund.getEventBus().post(new MessageDeliver(1));
                }
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        } else if (intent.getAction().equals(
                CyPushService.ACTION_MSG_UNCONNECTED)) {
            if (DEBUG) {
                Log.i(TAG, "not connected.");
            }
            // Reruns the app's message initialisation from this receiver's context.
            com.lormevio.utils.Utility.doMsgInitial(context, "");
        }
    }

}

/*
 * Keeps one WebSocket chat connection alive in a sticky Android service and relays messages
 * between it and the app through broadcasts. connect() builds the socket and its listener, and
 * disconnects and connect errors schedule another connect() a minute later. App components send
 * intents carrying user data, outgoing messages and a talk-page notice, and the receiver turns
 * them into JSON text frames. Outgoing frames carry the session ids held in mFirstMsg. The static
 * sCurrentState gates sending: a message goes out only after sendConnectMsg has sent the hello
 * frame. Incoming frames update the session ids, are stored through MessageControl and are
 * rebroadcast.
 */
package com.lormevio.push.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.utils.Utility;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CyPushService extends Service {
    private static final String TAG = "CyPushService";
    private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG;
    /**
     * Uses the base given by the system property when it is set, and the built-in default
     * otherwise, then appends the chatroom path in both cases.
     */
    private static final String SERVER_HOST_URL = System.getProperty("funds.chat", "ws://203.0.113.10:9992") + "/gjjadmin/chatroom";
    public static final String PARAMS_SENDSTR = "PARAMS_SENDSTR";

    /**
     * 1000 * 60 = 60,000 ms, so every scheduled reconnect waits one minute.
     */
    private static final long TIME_TO_RECONNECT = 1000 * 60;

    public static final String ACTION_MSG_SEND = "com.lormevio.push.ACTION_MSG_SEND";
    public static final String ACTION_MSG_INITIAL = "com.lormevio.push.ACTION_MSG_INITIAL";
    public static final String ACTION_MSG_RECEVIED = "com.lormevio.push.ACTION_MSG_RECEVIED";
    public static final String ACTION_MSG_CONNECTED = "com.lormevio.push.ACTION_MSG_CONNECTED";
    public static final String ACTION_MSG_SEND_FAILED = "com.lormevio.push.ACTION_MSG_SEND_FAILED";
    public static final String ACTION_MSG_DISCONNECTED = "com.lormevio.push.ACTION_MSG_DISCONNECTED";
    public static final String ACTION_MSG_CONNECT_ERROR = "com.lormevio.push.ACTION_MSG_CONNECT_ERROR";
    public static final String ACTION_MSG_UNCONNECTED = "com.lormevio.push.ACTION_MSG_UNCONNECTED";
    public static final String ACTION_MSG_INITIAL_SUCCESS = "com.lormevio.push.ACTION_MSG_INITIAL_SUCCESS";
    public static final String ACTION_MSG_INITIAL_FAILED = "com.lormevio.push.ACTION_MSG_INITIAL_FAILED";
    public static final String ACTION_MSG_ONTALKPAGE = "com.lormevio.push.ACTION_MSG_ONTALKPAGE";

    /**
     * Connect timeout handed to createSocket, 5,000 ms.
     */
    private static final int TIMEOUT = 5 * 1000;
    /**
     * The library sends a ping frame every 60,000 ms to keep an idle connection open.
     */
    private static final int PING_TIME = 60 * 1000;


    /**
     * An incoming frame of this type only refreshes the session ids in mFirstMsg; it is neither
     * stored nor broadcast.
     */
    public static final int TYPE_MSG_CONNECTED_RESPONSE = 6;
    public static final int TYPE_MSG_OFFLINE = 9;

    /**
     * Static, so it is shared by every instance of the service. It is written from the library's
     * callback threads and from receiver code on the main thread. Sending is allowed only while it
     * is INITIALED.
     */
    private static MSG_STATE sCurrentState;
    public enum MSG_STATE {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        CONNECT_ERROR,
        INITIALED,
        INITIAL_FAILED
    }

    /**
     * Store for incoming messages and time markers.
     */
    private MessageControl mMessageControl;


    /**
     * Session record for the current user. It is created by sendConnectMsg, or taken from the
     * first incoming frame that has an appSessionId. Incoming frames then overwrite its ids with
     * any non-empty ones, and every outgoing frame copies its ids.
     */
    private MessageData mFirstMsg;

    /**
     * Static user JSON from the last ACTION_MSG_INITIAL intent. sendConnectMsg adds source, type
     * and appUserId to this same object.
     */
    private static JSONObject mUserJosn;

    public static void startCyMessage(final Context context) {
        Intent intent = new Intent(context, CyPushService.class);
        // Calling this again while the service runs reaches onStartCommand only; onCreate, and
        // with it the first connect, runs once per service instance.
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, which runs onCreate and connect
        // again.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (DEBUG) {
            Log.i(TAG, "onCreate");
        }
        // Cleared to CONNECTING before any callback can set a later state.
        sCurrentState = MSG_STATE.CONNECTING;
        mMessageControl = MessageControl.getInstance(this);
        IntentFilter filter = new IntentFilter(ACTION_MSG_SEND);
        filter.addAction(ACTION_MSG_INITIAL);
        filter.addAction(ACTION_MSG_RECEVIED);
        filter.addAction(ACTION_MSG_ONTALKPAGE);
        // the app's own requests come through the in-app broadcast manager, which other apps cannot reach
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        // Registered on the system context as well, because connectivity changes are system
        // broadcasts and never reach the local manager.
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A session stored before the start says hello once this receiver listens, as a login does.
        if (com.lormevio.utils.Utility.isLogined(this)) {
            // This is the other Utility class, named by its full path, not the imported push one.
            com.lormevio.utils.Utility.doMsgInitial(this, "");
        }

        connect();
    }


    private void connect() {
        try {
            // A fresh socket on every call, since a socket from this library can be connected only
            // once.
            mWebSocket = new WebSocketFactory().createSocket(SERVER_HOST_URL, TIMEOUT);
            mWebSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String text) throws Exception {
                    super.onTextMessage(websocket, text);
                    if (DEBUG) {
                        Log.i(TAG, "receive a text message.");
                        Log.d(TAG, "text:" + text);
                    }

                    try {
                        // Only text wrapped in braces is parsed; any other frame is logged and
                        // dropped.
                        if (text.startsWith("{") && text.endsWith("}")) {
                            MessageData data = new MessageData();
                            // View type 1 marks a message row; the time marker below uses 0.
                            data.setViewType(1);
                            data.fromJson(new JSONObject(text));

                            if (mFirstMsg != null) {
                                data.setAppUserId(mFirstMsg.getAppUserId());
                            }
                            // Seconds from the local clock, not a server time; for example, 12,345
                            // ms becomes 12.
                            data.setTimemillis(System.currentTimeMillis() / 1000);
                            if (data.getType() == TYPE_MSG_CONNECTED_RESPONSE) {
                                // Parsed a second time to read the two ids straight from the raw
                                // JSON.
                                JSONObject jsonObject = new JSONObject(text);
                                if (mFirstMsg != null) {
                                    mFirstMsg.setAppSessionId(jsonObject.optString("appSessionId"));
                                    mFirstMsg.setServicerId(jsonObject.optString("servicerId"));
                                }

                            } else {
                                // With no session yet, the first frame that has an appSessionId
                                // becomes the session record itself.
                                if (mFirstMsg == null && !TextUtils.isEmpty(data.getAppSessionId())) {
                                    mFirstMsg = data;
                                } else if (mFirstMsg != null) {
                                    if (!TextUtils.isEmpty(data.getAppSessionId())) {
                                        mFirstMsg.setAppSessionId(data.getAppSessionId());
                                    }
                                    if (!TextUtils.isEmpty(data.getUserSessionId())) {
                                        mFirstMsg.setUserSessionId(data.getUserSessionId());
                                    }
                                    if (!TextUtils.isEmpty(data.getSessionId())) {
                                        mFirstMsg.setSessionId(data.getSessionId());
                                    }
                                    if (!TextUtils.isEmpty(data.getServicerId())) {
                                        mFirstMsg.setServicerId(data.getServicerId());
                                    }

                                }
                                // time marker entry, taken from the local clock
                                MessageData timeData = new MessageData();
                                timeData.setViewType(0);
                                timeData.setTimemillis(System.currentTimeMillis() / 1000);

                                // The marker is inserted and broadcast only when the store reports
                                // none for this time. Otherwise only the message below is added.
                                if (mMessageControl.timeExistsInDb(timeData)) {
                                    Log.i(TAG, "time exists");
                                } else {
                                    if (DEBUG) {
                                        Log.i(TAG, "time not exists");
                                    }
                                    mMessageControl.insertRecord(timeData);

                                    Intent intent = new Intent(ACTION_MSG_RECEVIED);
                                    intent.putExtra(PARAMS_SENDSTR, timeData);
                                    intent.setPackage(getPackageName());
                                    // Sent twice: once as a normal broadcast limited to this app's
                                    // package, and once through the in-process local manager.
                                    sendBroadcast(intent);
                                    LocalBroadcastManager.getInstance(CyPushService.this).sendBroadcast(intent);

                                }

                                // The marker, when one is added, is stored and broadcast before
                                // the message it precedes.
                                mMessageControl.insertRecord(data);

                                Intent intent = new Intent(ACTION_MSG_RECEVIED);
                                intent.putExtra(PARAMS_SENDSTR, data);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                                LocalBroadcastManager.getInstance(CyPushService.this).sendBroadcast(intent);
                            }


                        } else {
                            if (DEBUG) {
                                Log.i(TAG, "not json object.");
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    if (DEBUG) {
                        Log.d(TAG, "onDisconnected");
                    }
                    sCurrentState = MSG_STATE.DISCONNECTED;
                    // The next attempt comes one minute later; a network-return broadcast in this
                    // state may reconnect sooner.
                    reConnect();
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                    super.onConnectError(websocket, exception);
                    if (DEBUG) {
                        Log.d(TAG, "onConnectError");
                    }
                    Intent intent = new Intent(ACTION_MSG_CONNECT_ERROR);
                    intent.setPackage(getPackageName());
                    // This broadcast goes only to the package, not through the local manager.
                    sendBroadcast(intent);
                    // The connectivity receiver reconnects only from DISCONNECTED, so after a
                    // connect error only the timer retries.
                    sCurrentState = MSG_STATE.CONNECT_ERROR;
                    reConnect();
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    if (DEBUG) {
                        Log.d(TAG, "onConnected");
                    }
                    Intent intent = new Intent(ACTION_MSG_CONNECTED);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                    sCurrentState = MSG_STATE.CONNECTED;
                    // mFirstMsg survives reconnects because it is a field on the service. So after
                    // a drop the hello frame is sent again once a user is known, since the state
                    // is now CONNECTED rather than INITIALED.
                    if (mFirstMsg != null && !TextUtils.isEmpty(mFirstMsg.getAppUserId())) {
                        doMsgInitial();
                    }
                }

                @Override
                public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
                    super.onSendError(websocket, cause, frame);
                    if (DEBUG) {
                        Log.i(TAG, "onSendError");
                    }
                    // Only reported; the state stays as it was and nothing is retried.
                    Intent intent = new Intent(ACTION_MSG_SEND_FAILED);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                }

                @Override
                public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
                    super.onStateChanged(websocket, newState);
                    if (DEBUG) {
                        Log.i(TAG, "onStateChanged");
                    }
                }
            });
            mWebSocket.setPingInterval(PING_TIME);
            // connects on the library's own thread; a failure comes to onConnectError
            mWebSocket.connectAsynchronously();
        } catch (IOException e) {
            // A failure creating the socket is logged, with no state change and no retry
            // scheduled.
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Any other failure is treated as a connect error and retried after a minute.
            sCurrentState = MSG_STATE.CONNECT_ERROR;
            reConnect();
        }
    }

    private void doOnTalkPage() {
        if (DEBUG) {
            Log.i(TAG, "doOnTalkPage");
        }
        try {
            if (mFirstMsg != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("nickname", mFirstMsg.getNickname());
                // Source and type go out as strings here, whereas the hello frame puts them as
                // numbers.
                jsonObject.put("source", "1");
                jsonObject.put("type", "7");
                jsonObject.put("appUserId", mFirstMsg.getAppUserId());
                jsonObject.put("appSessionId", mFirstMsg.getAppSessionId());


                // Optional fields are added only when non-empty, so the server never receives
                // empty values for them.
                if (!TextUtils.isEmpty(mFirstMsg.getGjjPosition())) {
                    jsonObject.put("gjjPosition", mFirstMsg.getGjjPosition());
                }

                if (!TextUtils.isEmpty(mFirstMsg.getLocCity())) {
                    jsonObject.put("locCity", mFirstMsg.getLocCity());
                }
                // Sent on whatever socket is current, with no check of sCurrentState.
                mWebSocket.sendText(jsonObject.toString());
                if (DEBUG) {
                    Log.i(TAG, "doOnTalkPage:" + jsonObject.toString());
                }
            } else {
                Log.e(TAG, "用户信息为null");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    private WebSocket mWebSocket;

    /**
     * Created with the service and bound to the main thread's looper, so delayed connect() calls
     * run on the main thread even when a library thread schedules them.
     */
    private Handler mHandler = new Handler();

    private void reConnect() {
        if (DEBUG) {
            Log.i(TAG, "reConnect");
        }
        // Each call schedules another attempt; pending ones are dropped only in onDestroy.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, TIME_TO_RECONNECT);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_MSG_SEND)) {
                String jsonStr = intent.getStringExtra(PARAMS_SENDSTR);
                if (DEBUG) {
                    Log.i(TAG, "send data:" + jsonStr);
                }

                try {
                    // Tries the hello first when connected but not yet greeted. Example: from
                    // CONNECTED, a hello that succeeds sets INITIALED and this same message is
                    // sent. One that fails sets INITIAL_FAILED and the sender gets
                    // ACTION_MSG_UNCONNECTED.
                    if (sCurrentState == MSG_STATE.CONNECTED || sCurrentState == MSG_STATE.INITIAL_FAILED) {
                        doMsgInitial();
                    }
                    if (sCurrentState != MSG_STATE.INITIALED) {
                        if (DEBUG) {
                            Log.d(TAG, "server not connected, return.");
                        }
                        Intent it = new Intent(ACTION_MSG_UNCONNECTED);
                        it.setPackage(getPackageName());
                        sendBroadcast(it);
                        LocalBroadcastManager.getInstance(CyPushService.this).sendBroadcast(it);
                    } else {
                        // With no session record the message is dropped without any broadcast.
                        if (mFirstMsg != null) {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // Overwrites any ids the sender put in, so the server always sees the
                            // current session.
                            jsonObject.put("appSessionId", mFirstMsg.getAppSessionId());
                            jsonObject.put("userSessionId", mFirstMsg.getUserSessionId());
                            jsonObject.put("sessionId", mFirstMsg.getSessionId());
                            jsonObject.put("servicerId", mFirstMsg.getServicerId());

                            if (!TextUtils.isEmpty(mFirstMsg.getGjjPosition())) {
                                jsonObject.put("gjjPosition", mFirstMsg.getGjjPosition());
                            }

                            if (!TextUtils.isEmpty(mFirstMsg.getLocCity())) {
                                jsonObject.put("locCity", mFirstMsg.getLocCity());
                            }

                            if (DEBUG) {
                                Log.d(TAG, jsonObject.toString());
                            }
                            mWebSocket.sendText(jsonObject.toString());
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else if (intent.getAction().equals(ACTION_MSG_INITIAL)) {
                String jsonStr = intent.getStringExtra(PARAMS_SENDSTR);
                // Only a brace-wrapped extra replaces the stored user JSON; otherwise the earlier
                // one is kept.
                if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
                    try {
                        mUserJosn = new JSONObject(jsonStr);
                        doMsgInitial();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "not json object.");
                    }
                }

            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (DEBUG) {
                    Log.i(TAG, "CONNECTIVITY_ACTION.");
                }
                if (Utility.isNetworkConnected(getApplicationContext())) {
                    // Only the DISCONNECTED state reconnects here; CONNECTING, CONNECT_ERROR and
                    // the connected states leave the socket alone.
                    if (sCurrentState == MSG_STATE.DISCONNECTED) {
                        if (DEBUG) {
                            Log.i(TAG, "网络恢复,重新连接.");
                        }
                        connect();
                    }
                }
            } else if (intent.getAction().equals(ACTION_MSG_ONTALKPAGE)) {
                doOnTalkPage();
            }
        }
    };

    private void doMsgInitial() {
        try {
            if (DEBUG) {
                Log.d(TAG, "doMsgInitial");
            }

            // optString returns an empty string for a missing key, so an absent field leaves the
            // session's value unchanged.
            if (!TextUtils.isEmpty(mUserJosn.optString("gjjPosition")) && mFirstMsg != null) {
                mFirstMsg.setGjjPosition(mUserJosn.optString("gjjPosition"));
            }

            if (!TextUtils.isEmpty(mUserJosn.optString("locCity")) && mFirstMsg != null) {
                mFirstMsg.setLocCity(mUserJosn.optString("locCity"));
            }

            // Once greeted, this call only refreshes position and city on the session, without
            // sending another hello.
            if (sCurrentState != MSG_STATE.INITIALED) {
                sendConnectMsg();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void sendConnectMsg() {
        if (DEBUG) {
            Log.i(TAG, "sendConnectMsg");
        }
        if (mUserJosn != null) {
            try {
                mUserJosn.put("source", 1);
                mUserJosn.put("type", 4);
                // The phone value becomes the user id. If phone is missing, opt gives null and
                // org.json removes the appUserId key instead of writing it.
                mUserJosn.put("appUserId", mUserJosn.opt("phone"));
                if (DEBUG) {
                    Log.i(TAG, mUserJosn.toString());
                }

                // in place before the server can answer, and for onConnected when the socket is not open yet
                mFirstMsg = new MessageData();
                mFirstMsg.setNickname(mUserJosn.optString("nickname"));
                mFirstMsg.setAppUserId(mUserJosn.optString("phone"));
                mFirstMsg.setGjjPosition(mUserJosn.optString("gjjPosition"));
                // Type 4 matches the type put into the hello JSON.
                mFirstMsg.setType(4);

                if (!mWebSocket.isOpen()) {
                    // Sends the not-open case into the failure branch, so the state becomes
                    // INITIAL_FAILED and a later send or onConnected tries again.
                    throw new IllegalStateException("not connected");
                }
                mWebSocket.sendText(mUserJosn.toString());
                Intent intent = new Intent(ACTION_MSG_INITIAL_SUCCESS);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                // INITIALED is set only after sendText returns, which means the frame was handed
                // to the socket, not that the server replied.
                sCurrentState = MSG_STATE.INITIALED;

            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Intent intent = new Intent(ACTION_MSG_INITIAL_FAILED);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                sCurrentState = MSG_STATE.INITIAL_FAILED;
            }
        } else {
            Log.e(TAG, "error user.");
        }
    }

    public boolean isConnected() {

        // Reads the current socket, which connect() replaces on every attempt.
        return mWebSocket.isOpen();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Drops pending reconnects so that none can create a socket after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mWebSocket != null) {
            // Listeners are removed before disconnecting, so onDisconnected does not fire and
            // schedule yet another reconnect.
            mWebSocket.clearListeners();
            mWebSocket.disconnect();
        }
    }
}

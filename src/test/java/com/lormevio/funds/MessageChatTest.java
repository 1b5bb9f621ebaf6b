/*
 * Exercises the customer-service chat through CyPushService and ChatServer. Each test logs a user
 * in and starts the service from the start intent the app queued. It then waits, stepping the main
 * looper, until the chat server reports that user online, before sending, replying, disconnecting
 * or refusing a handshake. Results are read back from the chat screen's view tree, the
 * notification manager's shadow and MessageControl's store. ChatServer.get() is shared across
 * tests, so each test uses its own number, and setUp clears the static LocalBroadcastManager
 * instance before each test.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.service.CyPushService;
import com.lormevio.stub.ChatServer;
import com.lormevio.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The customer-service chat through CyPushService and the chat server stand-in. Each test has its
 * own user, since the server's sessions outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChatTest {

    private Application mApp;
    private ChatServer mChat;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The same chat server object serves every test; its sessions are not reset here.
        mChat = ChatServer.get();
        // the in-app broadcast manager is static: earlier tests' services must not hear this one's app
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    public void chatScreenSendsAndShowsTheReply() throws Exception {
        final String mobile = loginAndStartChatService("13800000081");
        final MessageTalkActivity activity = Robolectric.buildActivity(MessageTalkActivity.class).setup().get();
        // Each poll moves the looper clock on by 20 ms so the service's posted work runs.
        MineScreens.until("online", 20, online(mobile));

        // The surrounding spaces are typed on purpose: the server must receive the trimmed text as
        // a type 8 message.
        JsonObject sent = sendFromChatScreen(activity, mobile, "  公积金怎么提取？ ");
        assertEquals("公积金怎么提取？", sent.get("content").getAsString());
        assertEquals(8, sent.get("type").getAsInt());

        mChat.reply(mobile, "您好，提取指南在首页。");
        MineScreens.until("the reply shown", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reply counts as shown once any TextView under the message list holds exactly
                // that text.
                return shows(activity.findViewById(R.id.recylerview), "您好，提取指南在首页。");
            }
        });
        // The reply and the user's own message must both be stored as type 8 under this user.
        assertTrue(stored(mobile, 8, "您好，提取指南在首页。"));
        assertTrue(stored(mobile, 8, "公积金怎么提取？"));
    }

    @Test
    public void replyOffTheChatScreenPostsANotification() throws Exception {
        // the session was stored before the start; the chat screen is never opened
        String mobile = loginAndStartChatService("13800000082");
        MineScreens.until("online", 20, online(mobile));
        // the system reports the home screen on top, not the chat
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // With the home activity reported on top, the reply must arrive while the chat screen is
        // not showing.
        task.topActivity = new ComponentName(mApp, FundHomeActivity.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        mChat.reply(mobile, "您的反馈已收到。");
        final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        MineScreens.until("the notification", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(nm).getAllNotifications().isEmpty();
            }
        });
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您的反馈已收到。", shadowOf(n).getContentText().toString());
        // The notification's intent must lead back to the chat screen.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageTalkActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void replyWhileOfflineArrivesAsType9AfterReconnecting() throws Exception {
        final String mobile = loginAndStartChatService("13800000083");
        MessageTalkActivity activity = Robolectric.buildActivity(MessageTalkActivity.class).setup().get();
        MineScreens.until("online", 20, online(mobile));
        // the user writes first; the hello after the reconnect must still name the user
        sendFromChatScreen(activity, mobile, "在吗？");

        // The reply is sent while the user's connection is down, so it cannot be delivered at
        // once.
        mChat.disconnect(mobile);
        mChat.reply(mobile, "客服已回复您的留言。");
        // the service reconnects 60 s after losing the connection and says hello again
        MineScreens.until("the type 9 reply", 61000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the looper clock on by 61 s, so a single poll covers the 60 s
                // reconnect delay; the reply counts only if it is stored as type 9.
                return stored(mobile, 9, "客服已回复您的留言。");
            }
        });
    }

    @Test
    public void inputIsCutAtTheLimit() {
        MessageTalkActivity activity = Robolectric.buildActivity(MessageTalkActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.input);
        // Builds 600 characters of the same kind, so the field must keep exactly the first 500.
        input.setText(new String(new char[600]).replace('\0', '字'));
        assertEquals(500, input.length());
    }

    @Test
    public void broadcastsOfOtherAppsReachNeitherTheChatListNorTheServer() throws Exception {
        String mobile = loginAndStartChatService("13800000084");
        MessageTalkActivity activity = Robolectric.buildActivity(MessageTalkActivity.class).setup().get();
        MineScreens.until("online", 20, online(mobile));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recylerview);
        // Row count before the foreign broadcasts, for the comparison after them.
        int rows = list.getAdapter().getItemCount();

        // another app sends a received message without its extra, and a message to send
        mApp.sendBroadcast(new Intent(CyPushService.ACTION_MSG_RECEVIED));
        mApp.sendBroadcast(new Intent(CyPushService.ACTION_MSG_SEND)
                .putExtra(CyPushService.PARAMS_SENDSTR, "{\"type\":8,\"source\":1,\"content\":\"你好\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged row count and no message from the user within 2 s show that neither
        // broadcast was acted on.
        assertEquals(rows, list.getAdapter().getItemCount());
        assertNull(mChat.awaitFromUser(mobile, 2000));
    }

    @Test
    public void aSlowRefusedFirstConnectHoldsNotTheStartAndIsTriedAgain() throws Exception {
        // The server will refuse the next handshake after a delay.
        mChat.refuseNextHandshake(4000);
        long start = System.currentTimeMillis();
        String mobile = loginAndStartChatService("13800000085");
        // The whole start must finish within 2 s, well under the refusal's delay; after that, 61 s
        // looper steps reach the retry a minute later.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // a minute after the refusal the service connects again and says hello
        MineScreens.until("online after the retry", 61000, online(mobile));
    }

    @Test
    public void aServiceStartedBeforeTheLoginKeepsAnEarlyMessageAndSaysHelloWhenNotConnected() throws Exception {
        final String mobile = "13800000086";
        // Created with no user logged in and no start command.
        Robolectric.buildService(CyPushService.class).create();
        // before any hello the server sends a message with a user session id but no app session id
        MineScreens.until("the early message sent", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // sendToUnknown returns how many connections received the message; the poll
                // repeats until at least one has.
                return mChat.sendToUnknown("{\"type\":8,\"source\":2,\"content\":\"欢迎咨询。\",\"appUserId\":\""
                        + mobile + "\",\"userSessionId\":\"u86\"}") > 0;
            }
        });
        MineScreens.until("the early message stored", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The early message must be stored under the user named in its appUserId, even
                // though no hello had been sent.
                return stored(mobile, 8, "欢迎咨询。");
            }
        });
        // the user logs in; the service's report that the chat is not connected makes the app say hello
        MineScreens.loggedIn(mobile);
        Utility.setSpData(mApp, LoginYzmFragment.LOCAL_USER_MOBILENO_KEY, mobile);
        // Naming the package addresses the broadcast to this app, unlike the foreign ones in the
        // broadcast test.
        mApp.sendBroadcast(new Intent(CyPushService.ACTION_MSG_UNCONNECTED).setPackage(mApp.getPackageName()));
        MineScreens.until("online", 20, online(mobile));
    }

    /** A logged-in user, and the chat service the app asked for, created as Android would. */
    private String loginAndStartChatService(String mobile) {
        MineScreens.loggedIn(mobile);
        Utility.setSpData(mApp, LoginYzmFragment.LOCAL_USER_MOBILENO_KEY, mobile);
        // The app must already have asked to start CyPushService; this takes that request's
        // intent.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(CyPushService.class.getName(), started.getComponent().getClassName());
        // The service is created and started from that intent, with flags 0 and start id 1.
        Robolectric.buildService(CyPushService.class, started).create().startCommand(0, 1);
        return mobile;
    }

    private JsonObject sendFromChatScreen(MessageTalkActivity activity, String mobile, String text)
            throws InterruptedException {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        activity.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 5 s for the server to receive the message and returns its JSON, which may be
        // null.
        return mChat.awaitFromUser(mobile, 5000);
    }

    private Callable<Boolean> online(final String mobile) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mChat.isOnline(mobile);
            }
        };
    }

    /** Stored under that user; the chat list also shows records stored with no user. */
    private boolean stored(String mobile, int type, String content) {
        for (MessageData data : MessageControl.getInstance(mApp).getMsgData(mobile)) {
            // The appUserId check is needed because the list for a user also holds records stored
            // with no user.
            if (data.getType() == type && content.equals(data.getContent()) && mobile.equals(data.getAppUserId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        // Searches the view tree depth first, testing each TextView's full text for an exact
        // match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

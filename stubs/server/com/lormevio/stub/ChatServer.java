// Stand-in for the customer-service chat server (WebSocket on 127.0.0.1, reached through funds.chat).
package com.lormevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The chat server of CyPushService. Every frame is one JSON object. An app connection says hello
 * with type 4 (source 1, appUserId = the phone) and is answered with type 6 (appSessionId,
 * servicerId); its type 8 messages go to the customer-service side, the test calling
 * {@link #awaitFromUser} and {@link #reply}. A reply for a user who is offline waits in the user's
 * queue and goes out as type 9 after the user's next hello.
 */
public final class ChatServer extends WebSocketServer {

    private static final String TAG = "ChatServer";

    /** The customer-service side's id, given to the app as servicerId. */
    private static final String SERVICER_ID = "kf01";

    private static final int TYPE_HELLO = 4;
    private static final int TYPE_CONNECTED_RESPONSE = 6;
    private static final int TYPE_MESSAGE = 8;
    private static final int TYPE_OFFLINE = 9;

    private static ChatServer sServer;

    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final SecureRandom mRandom = new SecureRandom();

    /** Sessions by appUserId (the phone). */
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    /** The session each open app connection belongs to. */
    private final Map<WebSocket, Session> mByConnection = new HashMap<WebSocket, Session>();
    /** How long the next opening handshake waits before it is refused; -1: none is refused. */
    private long mRefuseAfterMs = -1;

    /** One user's chat session; it outlives the connection. */
    private static final class Session {
        String appUserId;
        String appSessionId;
        String userSessionId;
        String sessionId;
        WebSocket connection;
        /** Replies waiting for the user's next hello. */
        final List<String> offline = new ArrayList<String>();
        /** The user's messages as the customer-service side received them (read by tests). */
        final LinkedBlockingQueue<JsonObject> toServicer = new LinkedBlockingQueue<JsonObject>();
    }

    private ChatServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Called by StubServer.start(): starts the chat server beside the HTTP one. */
    public static void install(StubServer s) {
        get();
    }

    /**
     * The server, started once per class loader on a free port; the app's chat URL points at it
     * (System property funds.chat).
     */
    public static synchronized ChatServer get() {
        if (sServer == null) {
            ChatServer server = new ChatServer();
            server.startAndWait();
            System.setProperty("funds.chat", server.url());
            sServer = server;
        }
        return sServer;
    }

    private void startAndWait() {
        start();
        try {
            if (!mStarted.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("chat server did not start");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "ws://127.0.0.1:PORT". */
    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    /**
     * The customer-service side answers a user: the reply goes out at once while the user is
     * connected, else it waits and is delivered as type 9 after the user's next hello.
     */
    public synchronized void reply(String appUserId, String content) {
        Session session = session(appUserId);
        JsonObject msg = new JsonObject();
        msg.addProperty("content", content);
        msg.addProperty("source", 2);
        msg.addProperty("appUserId", session.appUserId);
        msg.addProperty("appSessionId", session.appSessionId);
        msg.addProperty("userSessionId", session.userSessionId);
        msg.addProperty("sessionId", session.sessionId);
        msg.addProperty("servicerId", SERVICER_ID);
        if (session.connection != null && session.connection.isOpen()) {
            msg.addProperty("type", TYPE_MESSAGE);
            session.connection.send(msg.toString());
        } else {
            msg.addProperty("type", TYPE_OFFLINE);
            session.offline.add(msg.toString());
        }
    }

    /**
     * Waits up to timeoutMs for the next message of that user that reached the customer-service
     * side; null if none came.
     */
    public JsonObject awaitFromUser(String appUserId, long timeoutMs) throws InterruptedException {
        LinkedBlockingQueue<JsonObject> queue;
        synchronized (this) {
            queue = session(appUserId).toServicer;
        }
        return queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** True while the user has a connection that said hello. */
    public synchronized boolean isOnline(String appUserId) {
        Session session = mSessions.get(appUserId);
        return session != null && session.connection != null;
    }

    /** The next opening handshake waits stallMs (a slow server), then is refused. */
    public synchronized void refuseNextHandshake(long stallMs) {
        mRefuseAfterMs = stallMs;
    }

    /** Sends a frame to each open connection that said no hello yet; returns how many got it. */
    public synchronized int sendToUnknown(String text) {
        int sent = 0;
        for (WebSocket conn : getConnections()) {
            if (conn.isOpen() && !mByConnection.containsKey(conn)) {
                conn.send(text);
                sent++;
            }
        }
        return sent;
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        long stall;
        synchronized (this) {
            stall = mRefuseAfterMs;
            mRefuseAfterMs = -1;
        }
        if (stall >= 0) {
            try {
                Thread.sleep(stall);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "refused");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    /** Drops the user's connection, as a lost network would; the user is offline from now on. */
    public synchronized void disconnect(String appUserId) {
        Session session = mSessions.get(appUserId);
        if (session != null && session.connection != null) {
            WebSocket conn = session.connection;
            mByConnection.remove(conn);
            session.connection = null;
            conn.close();
        }
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session session = mByConnection.remove(conn);
        if (session != null && session.connection == conn) {
            session.connection = null;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println(TAG + ": " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject msg;
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                return;
            }
            msg = element.getAsJsonObject();
        } catch (RuntimeException e) {
            System.out.println(TAG + ": not a JSON object: " + text);
            return;
        }
        // the type comes as a number or as a string
        int type = intOf(msg, "type");
        if (type == TYPE_HELLO) {
            onHello(conn, msg);
        } else if (type == TYPE_MESSAGE) {
            Session session = find(conn, msg);
            if (session == null) {
                return;
            }
            JsonObject relayed = msg.deepCopy();
            relayed.addProperty("appUserId", session.appUserId);
            relayed.addProperty("appSessionId", session.appSessionId);
            session.toServicer.add(relayed);
        }
    }

    /** A user's hello: find or open the session, answer type 6, then hand over what waited. */
    private void onHello(WebSocket conn, JsonObject msg) {
        Session session = find(null, msg);
        if (session == null) {
            // a reconnect hello may carry no user, only the session ids; unknown ones are dropped
            String appUserId = stringOf(msg, "appUserId");
            if (appUserId.isEmpty()) {
                appUserId = stringOf(msg, "phone");
            }
            if (appUserId.isEmpty()) {
                return;
            }
            session = session(appUserId);
        }
        if (session.connection != null && session.connection != conn) {
            mByConnection.remove(session.connection);
        }
        session.connection = conn;
        mByConnection.put(conn, session);

        JsonObject answer = new JsonObject();
        answer.addProperty("type", TYPE_CONNECTED_RESPONSE);
        answer.addProperty("appSessionId", session.appSessionId);
        answer.addProperty("servicerId", SERVICER_ID);
        conn.send(answer.toString());

        for (String waiting : session.offline) {
            conn.send(waiting);
        }
        session.offline.clear();
    }

    /** The session of this connection, else of the message's appUserId or one of its session ids. */
    private Session find(WebSocket conn, JsonObject msg) {
        if (conn != null && mByConnection.containsKey(conn)) {
            return mByConnection.get(conn);
        }
        String appUserId = stringOf(msg, "appUserId");
        if (!appUserId.isEmpty() && mSessions.containsKey(appUserId)) {
            return mSessions.get(appUserId);
        }
        String phone = stringOf(msg, "phone");
        if (!phone.isEmpty() && mSessions.containsKey(phone)) {
            return mSessions.get(phone);
        }
        String appSessionId = stringOf(msg, "appSessionId");
        String userSessionId = stringOf(msg, "userSessionId");
        String sessionId = stringOf(msg, "sessionId");
        for (Session session : mSessions.values()) {
            if (appSessionId.equals(session.appSessionId) || userSessionId.equals(session.userSessionId)
                    || sessionId.equals(session.sessionId)) {
                return session;
            }
        }
        return null;
    }

    /** The user's session, opened with new ids on first use. */
    private Session session(String appUserId) {
        Session session = mSessions.get(appUserId);
        if (session == null) {
            session = new Session();
            session.appUserId = appUserId;
            session.appSessionId = "a" + token();
            session.userSessionId = "u" + token();
            session.sessionId = "c" + token();
            mSessions.put(appUserId, session);
        }
        return session;
    }

    private String token() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            sb.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String stringOf(JsonObject msg, String key) {
        JsonElement e = msg.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return "";
        }
        return e.getAsString();
    }

    private static int intOf(JsonObject msg, String key) {
        try {
            return Integer.parseInt(stringOf(msg, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

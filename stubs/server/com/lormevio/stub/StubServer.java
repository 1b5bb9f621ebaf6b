// Stand-in for the app's backend (Config.DOMAIN / DOMAIN_EX and the chat host): a local HTTP server.
package com.lormevio.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local replacement of the app's backend. HTTP on 127.0.0.1 at a free port; every area class
 * registers its routes in {@link #start()}. Every answer is HTTP 200 with a Date header.
 * Standalone (optional argument: the HTTP port):
 * {@code mvn -o -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 * -Dmdep.includeScope=test && java -cp target/test-classes:$(cat target/cp.txt) com.lormevio.stub.StubServer}
 */
public final class StubServer {

    private static final String SESSION_DESC = "您长时间未登录，请重新登录";

    private static StubServer sInstance;

    private final HttpServer mHttp;
    private final Store mStore = new Store();
    private final Map<String, Endpoint> mRoutes = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, AtomicInteger> mCounts = new ConcurrentHashMap<String, AtomicInteger>();

    private StubServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        mHttp.setExecutor(pool);
        mHttp.start();
    }

    /**
     * Starts once per class loader: HTTP on 127.0.0.1, a free port, and the chat server; sets the
     * System properties funds.server / funds.chat; installs every area (one line each).
     */
    public static synchronized StubServer start() {
        if (sInstance != null) {
            return sInstance;
        }
        try {
            StubServer s = new StubServer(Integer.getInteger("funds.stub.port", 0));
            sInstance = s;
            System.setProperty("funds.server", s.url());
            LoginEndpoints.install(s);
            AccountEndpoints.install(s);
            PaymentEndpoints.install(s);
            MessageEndpoints.install(s);
            ChatServer.install(s);
            LoanEndpoints.install(s);
            HomeEndpoints.install(s);
            System.out.println("[stub] server at " + s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** Standalone: start, print the URLs, block. Optional argument: the HTTP port. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            System.setProperty("funds.stub.port", args[0]);
        }
        StubServer s = start();
        System.out.println("funds.server=" + s.url());
        if (System.getProperty("funds.chat") != null) {
            System.out.println("funds.chat=" + System.getProperty("funds.chat"));
        }
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public Store store() {
        return mStore;
    }

    /** Registers the handler of a path, e.g. "/user/mobgetYzm.go". */
    public void route(String path, Endpoint e) {
        mRoutes.put(path, e);
    }

    /** How many requests reached that path so far (tests check that a request was or was not made). */
    public int count(String path) {
        AtomicInteger n = mCounts.get(path);
        return n == null ? 0 : n.get();
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Call call = new Call(this, ex);
            System.out.println("[stub] " + call);
            AtomicInteger n = mCounts.get(call.path());
            if (n == null) {
                mCounts.putIfAbsent(call.path(), new AtomicInteger());
                n = mCounts.get(call.path());
            }
            n.incrementAndGet();
            Endpoint e = mRoutes.get(call.path());
            if (e == null) {
                answer = Reply.fail(404, "no such endpoint: " + call.path());
            } else {
                try {
                    answer = e.handle(call);
                } catch (SessionExpired se) {
                    answer = Reply.fail(9001, SESSION_DESC);
                }
            }
        } catch (Exception err) {
            err.printStackTrace(System.out);
            answer = Reply.fail(500, String.valueOf(err));
        }
        byte[] bytes;
        String type;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            type = "image/png";
        } else if (answer instanceof JsonObject) {
            bytes = answer.toString().getBytes("UTF-8");
            type = "application/json; charset=utf-8";
        } else {
            bytes = String.valueOf(answer).getBytes("UTF-8");
            type = "text/html; charset=utf-8";
        }
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Date", f.format(new Date()));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

package com.lormevio.funds;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lormevio.nets.AppStart;
import com.lormevio.push.service.CyPushService;
import com.lormevio.utils.LoginHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import java.util.concurrent.TimeUnit;

/**
 * The application: holds the process-wide event bus and HTTP client, and does the start-up work
 * no screen does itself.
 */
public class LormevioFund extends Application {

    /**
     * Global debug switch. It is a compile-time constant: Config picks its hosts from it in static
     * initialisers, and every DEBUG constant is derived from it.
     */
    public static final boolean GLOBAL_DEBUG = false;

    /**
     * Every post happens on the main thread (UI handlers, callbacks posted to the UI handler,
     * broadcast receivers), so the bus keeps Otto's main-thread enforcer.
     */
    private static final Bus sEventBus = new Bus();

    private static final OkHttpClient sOkHttpClient = new OkHttpClient();

    static {
        // A request that runs too long ends in a SocketTimeoutException, which the network layer
        // turns into the timeout hint.
        sOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        sOkHttpClient.setReadTimeout(20, TimeUnit.SECONDS);
        sOkHttpClient.setWriteTimeout(20, TimeUnit.SECONDS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoginHelper.init(this);
        Fresco.initialize(this);
        // The default head photo name and the home entry/banner lists must exist before the
        // first screen reads them.
        UserInfoActivity.initDefaultHeadPhotoUrl(this);
        AppStart.initEntryInfo(this);
        // The chat screen and the login code only broadcast to the chat service, so it runs from
        // the start.
        CyPushService.startCyMessage(this);
    }

    /**
     * @return the single event bus of the process
     */
    public static Bus getEventBus() {
        return sEventBus;
    }

    /**
     * @return the single HTTP client of the process
     */
    public static OkHttpClient getsOkHttpClient() {
        return sOkHttpClient;
    }
}

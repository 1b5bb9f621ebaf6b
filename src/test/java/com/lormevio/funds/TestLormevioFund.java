package com.lormevio.funds;

import com.facebook.soloader.SoLoader;
import com.lormevio.stub.StubServer;

/**
 * The host's part, not the app's: Robolectric picks this application class by its "Test" prefix.
 * It starts the stand-in servers (which set funds.server / funds.chat) before the app reads its
 * URLs, and puts SoLoader in test mode because Robolectric has no native libraries for Fresco.
 */
public class TestLormevioFund extends LormevioFund {

    @Override
    public void onCreate() {
        StubServer.start();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

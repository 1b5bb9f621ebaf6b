package com.lormevio.funds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class H9ScratchTest {
    @Test
    public void loanBanner() throws Exception {
        ShadowLog.stream = System.out;
        com.lormevio.utils.Utility.setSpData(MineScreens.app(), FundHomeActivity.LONGTAIL_CONFIG, "true");
        java.net.InetAddress.class.getName();
        FundHomeActivity h = HomeScreens.home();
        for (int i = 0; i < 100; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }
}

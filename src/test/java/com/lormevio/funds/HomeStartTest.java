/*
 * Checks the first-start path and the Loans-tab switch. The intro shows its begin button only on
 * its last page; tapping it opens home and finishes the intro, and a second intro start forwards
 * straight to home with no gallery. The loans test waits for the flag stored from the served
 * config, which changes the tab only on the next home start. It restores the default config in
 * finally so later tests see it.
 */
package com.lormevio.funds;

import static com.lormevio.funds.HomeScreens.home;
import static com.lormevio.funds.HomeScreens.nextName;
import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lormevio.stub.HomeEndpoints;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    /** J1: the intro shows on the first launch; its start button on the last page opens home, and later launches go straight there. */
    @Test
    public void introShowsOnceThenForwardsHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pages = (ViewPager) intro.findViewById(R.id.gallery);
        View begin = intro.findViewById(R.id.intro_begin);
        assertEquals(View.GONE, begin.getVisibility());
        // Jumping to the last page and running 300 ms of looper time lets the begin button appear.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        HomeScreens.clock(300);
        assertEquals(View.VISIBLE, begin.getVisibility());
        // Reaching the last page alone starts no screen.
        assertNull(nextName(intro));

        begin.performClick();
        assertEquals(FundHomeActivity.class.getName(), nextName(intro));
        assertTrue(intro.isFinishing());

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A later launch inflates no gallery at all, which shows the intro was skipped.
        assertNull(again.findViewById(R.id.gallery));
        assertEquals(FundHomeActivity.class.getName(), nextName(again));
        assertTrue(again.isFinishing());
    }

    /** J2: cfg 1 in the config file brings the Loans tab from the next start on; cfg 0 takes it away the same way. */
    @Test
    public void loansTabFollowsTheConfig() throws Exception {
        // The first start shows no Loans tab but still stores the served cfg, and flagBecomes
        // waits for that write.
        assertEquals(View.GONE, home().findViewById(R.id.gjj_loan_layout).getVisibility());
        flagBecomes("true");
        // The seeded banner is cleared after the flag is stored and before the second start
        // creates the Loans tab.
        HomeScreens.noSeededLoanBanner();
        FundHomeActivity second = home();
        assertEquals(View.VISIBLE, second.findViewById(R.id.gjj_loan_layout).getVisibility());
        second.findViewById(R.id.gjj_loan_layout).performClick();
        // Tapping the Loans tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) second.findViewById(R.id.gjj_pager)).getCurrentItem());

        HomeEndpoints.setConfig("{\"cfg\":0}");
        try {
            // With cfg 0 served, this start still shows the tab because the stored flag is still
            // true; only the next start reads false.
            assertEquals(View.VISIBLE, home().findViewById(R.id.gjj_loan_layout).getVisibility());
            flagBecomes("false");
            assertEquals(View.GONE, home().findViewById(R.id.gjj_loan_layout).getVisibility());
        } finally {
            HomeEndpoints.setConfig(HomeEndpoints.DEFAULT_CONFIG);
        }
    }

    /**
     * Polls shared preferences rather than a view, since the flag only changes what the next start
     * shows.
     */
    private static void flagBecomes(final String value) throws Exception {
        until("the stored flag " + value, new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(Utility.getSpData(MineScreens.app(), FundHomeActivity.LONGTAIL_CONFIG));
            }
        });
    }
}

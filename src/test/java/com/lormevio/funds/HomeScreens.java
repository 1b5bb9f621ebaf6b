package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lormevio.utils.Utility;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * What the home-screen and loan tests share: the tab host started as the intro starts it, the
 * screens it opens, its tabs, and running the fake clock for the animations.
 */
final class HomeScreens {

    private HomeScreens() {
    }

    /**
     * The Loans tab shows from this start on (as if an earlier start had stored cfg 1). The loan
     * banner AppStart seeds has its picture on a fixed host no test may contact, so it is cleared;
     * the server's banner replaces it.
     */
    static void loanTabOn() {
        Utility.setSpData(MineScreens.app(), FundHomeActivity.LONGTAIL_CONFIG, "true");
        noSeededLoanBanner();
    }

    static void noSeededLoanBanner() {
        Utility.setSpData(MineScreens.app(), LoanFragment.LOAN_BANNER_LIST, "");
    }

    static FundHomeActivity home() {
        return Robolectric.buildActivity(FundHomeActivity.class).setup().get();
    }

    /** The next screen of the app the activity started, or null; the system's permission request is passed over. */
    static Intent next(Activity activity) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) {
                return started;
            }
        }
        return null;
    }

    /** The next screen's class name, or null. */
    static String nextName(Activity activity) {
        Intent next = next(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The host's tab of that type. */
    static <T extends Fragment> T tab(FundHomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Lets the main looper's clock run on. */
    static void clock(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

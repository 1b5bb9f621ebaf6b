package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.lormevio.nets.AsyncToken;
import com.lormevio.utils.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * What the home-screen and loan tests share: the tab host started as the intro starts it, the
 * screens it opens, its tabs, the device's location, and running the fake clock for the animations.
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

    /** The activity's fragment of that type (a tab, the login box), or null. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The device's last fix is at that point, and the app may read it. */
    static void locatedAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Lets the main looper's clock run on. */
    static void clock(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Keeps the app's HTTP client from sending anything until the returned latch is counted down. */
    static CountDownLatch holdRequests() throws InterruptedException {
        final Object dispatcher = LormevioFund.getsOkHttpClient().getDispatcher();
        final CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
        new Thread() {
            public void run() {
                synchronized (dispatcher) {
                    held.countDown();
                    try {
                        go.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }.start();
        held.await();
        return go;
    }

    /**
     * Lets the held request go while this thread holds its token, and runs the main looper until
     * the answer is on the token: the worker reaches its wait only after the answer.
     */
    static void answerBeforeWait(CountDownLatch go, final AsyncToken<?> token) throws Exception {
        synchronized (token) {
            go.countDown();
            MineScreens.until("the answer", new Callable<Boolean>() {
                public Boolean call() {
                    return token.getResult() != null;
                }
            });
        }
    }

    static Callable<Boolean> stillFor(final SwipeRefreshLayout layout) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !layout.isRefreshing();
            }
        };
    }

    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A private field's value. */
    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}

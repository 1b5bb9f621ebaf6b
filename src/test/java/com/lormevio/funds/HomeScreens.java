package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * What the home-screen and loan tests share: the tab host started as the intro starts it, the
 * screens it opens, its tabs, and running the fake clock for the animations.
 */
final class HomeScreens {

    private HomeScreens() {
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

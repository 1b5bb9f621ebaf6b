package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command (not a test: its name keeps it out of "mvn test"):
 * {@code mvn -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 * The test application has started the stub servers and set the server-address properties and
 * Robolectric has created the application; this launches the manifest's launcher activity, follows
 * every activity it forwards to (on the intro it swipes to the last page and taps the start button
 * as a user would), lets the answers of the stub server arrive, and writes a PNG of each screen it
 * shows under target/, printing where.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private int mShots;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        Intent next = new Intent(launcher).setClassName(app, found.get(0).activityInfo.name);
        while (next != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle(activity);
            next = HomeScreens.next(activity);
            if (next == null && !activity.isFinishing()) {
                shoot(activity);
                ViewPager intro = (ViewPager) activity.findViewById(R.id.gallery);
                View begin = activity.findViewById(R.id.intro_begin);
                if (intro != null && begin != null) {
                    intro.setCurrentItem(intro.getAdapter().getCount() - 1);
                    settle(activity);
                    shoot(activity);
                    begin.performClick();
                    next = HomeScreens.next(activity);
                }
            }
        }
    }

    /**
     * Lets the main looper run while the stub server's answers arrive, then plays the screen's
     * animations frame by frame as a display would (a drawing pass stamped with the clock's time,
     * then the clock moves on).
     */
    private static void settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) {
            stampFrame(decor);
            decor.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        stampFrame(decor);
    }

    /** The time view animations read while drawing (set by the display's frames on a device). */
    private static void stampFrame(View decor) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
    }

    private void shoot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // the build folder: the parent of test-classes (target/ unless -DbuildDir says otherwise)
        File dir = new File(ClassLoader.getSystemResource("com/android/tools/test_config.properties").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        File png = new File(dir, "start-" + (++mShots) + "-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png.getAbsolutePath());
    }
}

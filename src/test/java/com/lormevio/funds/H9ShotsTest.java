package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class H9ShotsTest {
    @Test
    public void shots() throws Exception {
        com.lormevio.stub.Store.User u = MineScreens.loggedIn("13800000999");
        AccountFixture.bind(u, "021", "sh001", "111111");
        Utility.setSpData(MineScreens.app(), Config.PARAMS_USER_CITYCODE, "010");
        Utility.setSpData(MineScreens.app(), Config.PARAMS_USER_CITY, "北京");
        HomeScreens.loanTabOn();
        FundHomeActivity home = HomeScreens.home();
        settle();
        shoot(home, "home");
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.gjj_entry);
        System.out.println("H9 grid children=" + grid.getChildCount() + " vis=" + grid.getVisibility() + " h=" + grid.getHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c0 = grid.getChildAt(i);
            android.widget.TextView t = (android.widget.TextView) c0.findViewById(R.id.home_entry_title);
            System.out.println("H9 child " + i + " text=" + t.getText() + " anim=" + c0.getAnimation() + " ty=" + c0.getTranslationY() + " a=" + c0.getAlpha() + " top=" + c0.getTop()+" h="+c0.getHeight()+" tw="+t.getWidth()+" tv="+t.getVisibility());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("H9 drawingTime=" + grid.getDrawingTime() + " now=" + android.os.SystemClock.uptimeMillis()
            + " started=" + grid.getChildAt(0).getAnimation().hasStarted() + " ended=" + grid.getChildAt(0).getAnimation().hasEnded()
            + " start=" + grid.getChildAt(0).getAnimation().getStartTime() + " off=" + grid.getChildAt(0).getAnimation().getStartOffset());
        android.widget.TextView bal = (android.widget.TextView) home.findViewById(R.id.gjj_home_balance);
        System.out.println("H9 bal anim=" + bal.getAnimation());
        shoot(home, "home2");
        home.findViewById(R.id.gjj_loan_layout).performClick();
        settle();
        shoot(home, "loan");
        home.findViewById(R.id.gjj_payment_layout).performClick();
        settle();
        shoot(home, "payment");
        Activity c = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
        settle();
        shoot(c, "city");
        Activity g = Robolectric.buildActivity(LoanGuideActivity.class).setup().get();
        settle();
        shoot(g, "guide");
        Utility.setSpData(MineScreens.app(), Config.PARAMS_USER_CITYCODE, "0574");
        Activity g2 = Robolectric.buildActivity(ExtractGuideActivity.class).setup().get();
        settle();
        shoot(g2, "guide2");
        Activity s = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        settle();
        shoot(s, "services");
        Activity p = Robolectric.buildActivity(PolicyNewsActivity.class, PolicyNewsActivity.getStartIntent(MineScreens.app(), "0")).setup().get();
        settle();
        shoot(p, "news");
    }

    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private void shoot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File("/tmp/h9/shot-" + name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}

/*
 * Covers the balance header and the query button on the fund home screen. The first test binds an
 * account, waits for the header, runs the main looper's clock so the count-up ends, then toggles
 * the masking eye twice. The second walks the query button through three user states: logged out,
 * logged in without an account, and logged in with one after a refresh broadcast. nextOf polls for
 * the screen each tap starts.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.lormevio.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeBalanceTest {

    /** J3: the bound account's balance counts up on Home; the eye masks it and shows it again. */
    @Test
    public void balanceShowsAndEyeHidesIt() throws Exception {
        Store.User u = MineScreens.loggedIn("13800000901");
        AccountFixture.bind(u, "021", "sh001", "111111");
        FundHomeActivity home = HomeScreens.home();
        final View header = home.findViewById(R.id.gjj_home_balance_layout);
        TextView balance = (TextView) home.findViewById(R.id.gjj_home_balance);
        // The header is hidden until the balance arrives, and only then does the number count up.
        until("the balance", new Callable<Boolean>() {
            public Boolean call() {
                return header.getVisibility() == View.VISIBLE;
            }
        });
        // 1500 ms of looper time lets the count-up reach its final value; checking sooner would
        // read an intermediate number.
        HomeScreens.clock(1500);
        assertEquals("¥12,345.60", balance.getText().toString());
        assertEquals("公积金余额/元", ((TextView) home.findViewById(R.id.gjj_home_balance_tip)).getText().toString());
        // While a balance shows, the query button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.gjj_home_querygjj).getVisibility());

        home.findViewById(R.id.gjj_eye).performClick();
        // The eye masks the amount as four asterisks, and a second tap restores the formatted
        // amount without any wait.
        assertEquals("****", balance.getText().toString());
        home.findViewById(R.id.gjj_eye).performClick();
        assertEquals("¥12,345.60", balance.getText().toString());
    }

    /** J4: the query button asks a logged-out user to log in, sends one without an account to binding, one with an account to the details. */
    @Test
    public void queryGoesToLoginBindingOrDetails() throws Exception {
        final FundHomeActivity home = HomeScreens.home();
        home.findViewById(R.id.gjj_home_querygjj).performClick();
        assertEquals("请先登录后再进行查询!", ShadowToast.getTextOfLatestToast());
        // The login box appears only after the looper runs a little past the toast.
        HomeScreens.clock(100);
        assertNotNull(MineScreens.loginBox(home));

        Store.User u = MineScreens.loggedIn("13800000903");
        home.findViewById(R.id.gjj_home_querygjj).performClick();
        assertEquals(AddAccountActivity.class.getName(), nextOf(home));

        AccountFixture.bind(u, "021", "sh002", "222222");
        // The binding is made in the store only, so this broadcast is what makes home load the
        // account and show the details link.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(FundMainFragment.HOME_REFRESH_BCAST));
        final View details = home.findViewById(R.id.gjj_detail_link);
        until("the balance", new Callable<Boolean>() {
            public Boolean call() {
                return details.getVisibility() == View.VISIBLE;
            }
        });
        details.performClick();
        assertEquals(GjjQueryActivity.class.getName(), nextOf(home));
    }

    /** Waits for the screen the home screen opens next. */
    private static String nextOf(final FundHomeActivity home) throws Exception {
        // The one-element array lets the anonymous Callable hand the class name out. The intent is
        // read inside the poll because next consumes the started-activity queue as it reads.
        final String[] name = new String[1];
        until("the next screen", new Callable<Boolean>() {
            public Boolean call() {
                name[0] = HomeScreens.nextName(home);
                return name[0] != null;
            }
        });
        return name[0];
    }
}

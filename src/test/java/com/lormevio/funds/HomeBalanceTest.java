package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lormevio.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        until("the balance", new Callable<Boolean>() {
            public Boolean call() {
                return header.getVisibility() == View.VISIBLE;
            }
        });
        HomeScreens.clock(1500);
        assertEquals("¥12,345.60", balance.getText().toString());
        assertEquals("公积金余额/元", ((TextView) home.findViewById(R.id.gjj_home_balance_tip)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.gjj_home_querygjj).getVisibility());

        home.findViewById(R.id.gjj_eye).performClick();
        assertEquals("****", balance.getText().toString());
        home.findViewById(R.id.gjj_eye).performClick();
        assertEquals("¥12,345.60", balance.getText().toString());
    }
}

/*
 * Exercises the Loans tab of the home screen. homeIn stores a city code, turns the tab on, builds
 * home and taps the tab, and loans returns the LoanFragment's view. The tests check the two
 * product lists and the switch between them, the login gate, and the apply counted by the server's
 * hit counter and shown on a fresh home. A last test checks that banners stop turning once the
 * activity is destroyed. The waits poll view children because products load asynchronously.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoanTabTest {

    /** J10: the Loans tab lists the city's products in its two lists and switches between them. */
    @Test
    public void listsTheCitysProductsInTwoLists() throws Exception {
        // City 010 has one product in each list.
        View loans = loans(homeIn("010"));
        final ViewGroup vip = (ViewGroup) loans.findViewById(R.id.loan_orgs_pro_layout);
        final ViewGroup general = (ViewGroup) loans.findViewById(R.id.loan_orgs_normal_layout);
        until("both lists", new Callable<Boolean>() {
            public Boolean call() {
                return vip.getChildCount() == 1 && general.getChildCount() == 1;
            }
        });
        assertEquals("公积金信用贷", text(vip.getChildAt(0), R.id.loan_orgs_name));
        assertEquals("30.0", text(vip.getChildAt(0), R.id.loan_orgs_high_amount));
        assertEquals("社保贷", text(general.getChildAt(0), R.id.loan_orgs_name));
        // The VIP list shows first, and the general list stays hidden until the second switch
        // title is tapped.
        assertEquals(View.VISIBLE, vip.getVisibility());
        assertEquals(View.GONE, general.getVisibility());

        ((ViewGroup) loans.findViewById(R.id.loan_switch_title)).getChildAt(1).performClick();
        assertEquals(View.GONE, vip.getVisibility());
        assertEquals(View.VISIBLE, general.getVisibility());
    }

    /** J11: logged out a product asks for login; logged in it opens the product page and the apply is counted. */
    @Test
    public void productNeedsLoginThenCountsTheApply() throws Exception {
        FundHomeActivity home = homeIn("021");
        final ViewGroup vip = (ViewGroup) loans(home).findViewById(R.id.loan_orgs_pro_layout);
        until("the product", new Callable<Boolean>() {
            public Boolean call() {
                return vip.getChildCount() == 1;
            }
        });
        // The applicant count read before applying is the base for the +1 checked on a fresh home
        // below.
        final int applicants = Integer.parseInt(text(vip.getChildAt(0), R.id.loan_orgs_user_count));
        vip.getChildAt(0).performClick();
        assertEquals(home.getString(R.string.gjj_oprate_afterlogin), ShadowToast.getTextOfLatestToast());
        // The login box appears only after the looper runs a little past the toast.
        HomeScreens.clock(100);
        assertNotNull(MineScreens.loginBox(home));

        MineScreens.loggedIn("13800000902");
        // The counter is read after login, so only the apply tap's request can raise it by one.
        final int clicks = MineScreens.server().count("/loan/loanApplyClick.go");
        vip.getChildAt(0).performClick();
        Intent page = HomeScreens.next(home);
        assertEquals(LoanWebActivity.class.getName(), page.getComponent().getClassName());
        // The product page address is built from the server's base URL and product id 101.
        assertEquals(MineScreens.server().url() + "/loan/product.html?id=101", page.getStringExtra(WebActivity.WEBPAGE_URL));
        until("the counted apply", new Callable<Boolean>() {
            public Boolean call() {
                return MineScreens.server().count("/loan/loanApplyClick.go") == clicks + 1;
            }
        });
        // A new home reloads the products. text returns null while the row is missing, so equals
        // is false and the poll keeps waiting instead of throwing.
        final View next = loans(homeIn("021")).findViewById(R.id.loan_orgs_pro_layout);
        until("the new count", new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(applicants + 1).equals(text(((ViewGroup) next).getChildAt(0), R.id.loan_orgs_user_count));
            }
        });
    }

    /** Two stored banners turn every 3 s while the tab shows, and stop with its view. */
    @Test
    public void bannersStopTurningWithTheView() {
        Utility.setSpData(MineScreens.app(), Config.PARAMS_USER_CITYCODE, "010");
        HomeScreens.loanTabOn();
        // The version and list are set after loanTabOn, which clears the list, so these two
        // banners are the ones shown.
        Utility.setSpData(MineScreens.app(), LoanFragment.LOAN_BANNER_VERSION, "9");
        Utility.setSpData(MineScreens.app(), LoanFragment.LOAN_BANNER_LIST,
                "[{\"img\":\"res://gjj_banner_loan\"},{\"img\":\"res://gjj_banner_loan\"}]");
        ActivityController<FundHomeActivity> c = Robolectric.buildActivity(FundHomeActivity.class).setup();
        ViewPager banner = (ViewPager) loans(c.get()).findViewById(R.id.loan_banner);
        // One 3 s period moves the pager from item 0 to item 1.
        HomeScreens.clock(3000);
        assertEquals(1, banner.getCurrentItem());
        // After destroy another 3 s leaves it on item 1, showing the turning stopped with the
        // view.
        c.pause().stop().destroy();
        HomeScreens.clock(3000);
        assertEquals(1, banner.getCurrentItem());
    }

    /** The home screen of a user in that city, with the Loans tab on and opened by its button. */
    private static FundHomeActivity homeIn(String city) {
        // The city is stored before home is built, so the tab loads that city's products.
        Utility.setSpData(MineScreens.app(), Config.PARAMS_USER_CITYCODE, city);
        HomeScreens.loanTabOn();
        FundHomeActivity home = HomeScreens.home();
        home.findViewById(R.id.gjj_loan_layout).performClick();
        return home;
    }

    private static View loans(FundHomeActivity home) {
        // Throws NullPointerException when the activity holds no LoanFragment.
        return HomeScreens.fragment(home, LoanFragment.class).getView();
    }

    private static String text(View row, int id) {
        // Returns null for a missing row, which lets polls keep waiting instead of failing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}

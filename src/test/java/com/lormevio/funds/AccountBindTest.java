/*
 * Robolectric tests of binding a housing-fund account through AddAccountActivity against the stub
 * server, where the form is driven by AccountFixture and the outcome is checked both on screen and
 * in the server's own account list. The two open overloads build the page for a city code and wait
 * until the centre name shows, which is taken as the sign that the form has arrived. submit clicks
 * the form's button and waits for a given toast text. Each test logs in its own phone number, so
 * the accounts one test binds are not seen by another.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    /**
     * Builds and sets up the page for the city code and waits for its form;
     * closedWhileTheLoginCounts uses the controller overload instead, because it needs the
     * controller to destroy the page later.
     */
    private static AddAccountActivity open(String city) throws Exception {
        return open(Robolectric.buildActivity(AddAccountActivity.class,
                AddAccountActivity.getIntent(MineScreens.app(), city, 0)).setup());
    }

    private static AddAccountActivity open(ActivityController<AddAccountActivity> controller) throws Exception {
        final AddAccountActivity add = controller.get();
        // An empty centre name means the form has not come yet, so any later lookup of pages or
        // inputs would find nothing.
        MineScreens.until("the form", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) add.findViewById(R.id.add_account_org_name)).getText().length() > 0;
            }
        });
        return add;
    }

    private static void submit(View page, final String toast) throws Exception {
        page.findViewById(R.id.gjj_login_submit).performClick();
        // Matches only the latest toast, so the two submits in bindAccount wait on different
        // texts; a repeated text would pass at once on the earlier toast.
        MineScreens.until(toast, new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** 杭州: a wrong password, then a wrong captcha, are refused with the server's text; the right ones bind and open the details. */
    @Test
    public void bindAccount() throws Exception {
        final Store.User u = MineScreens.loggedIn("13800000051");
        AddAccountActivity add = open("0571");
        View page = AccountFixture.page(add, 0);
        assertEquals("杭州公积金", ((TextView) add.findViewById(R.id.add_account_org_name)).getText().toString());

        AccountFixture.fill(page, "账号", "hz001");
        AccountFixture.fill(page, "密码", "000000");
        // captcha asks the stub server for a fresh code after the page has drawn its own, and the
        // new code replaces the one behind the screen's image.
        AccountFixture.fill(page, "验证码", AccountFixture.captcha(u, "0571"));
        submit(page, "账号或密码错误");
        // The refused password 000000 is corrected here, and a wrong captcha is sent with it, so
        // this refusal can only come from the captcha.
        AccountFixture.fill(page, "密码", "444444");
        AccountFixture.fill(page, "验证码", "x");
        submit(page, "验证码错误");
        assertEquals(0, AccountFixture.accounts(u).size());

        // Only the captcha is drawn again; the right password from the step above stays in the
        // form.
        AccountFixture.fill(page, "验证码", AccountFixture.captcha(u, "0571"));
        page.findViewById(R.id.gjj_login_submit).performClick();
        // Waits on the server's account list rather than a toast, because the success toast comes
        // only after the delay that the clock call below runs off.
        MineScreens.until("bound", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AccountFixture.accounts(u).size() == 1;
            }
        });
        HomeScreens.clock(10000);
        assertEquals(add.getString(R.string.gjj_bind_account_success), ShadowToast.getTextOfLatestToast());
        // The bound account's caccount is the server's number for it, not the "hz001" typed in the
        // form.
        assertEquals("330000001", AccountFixture.accounts(u).get(0).getAsJsonObject().get("caccount").getAsString());
        // The details page is started by the bind page itself, and the bind page is closing by
        // then.
        Intent details = shadowOf(add).getNextStartedActivity();
        assertEquals(GjjQueryActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    /** The centre row opens the chooser; the centre picked there (杭州) replaces 上海's two-tab form by its own, with a captcha. */
    @Test
    public void chooseCentre() throws Exception {
        MineScreens.loggedIn("13800000052");
        AddAccountActivity add = open("021");
        final View page = AccountFixture.page(add, 0);
        // 上海's form shows the type selector and has no captcha row.
        assertEquals(View.VISIBLE, page.findViewById(R.id.gjj_type_linear).getVisibility());
        assertNull(AccountFixture.input(page, "验证码"));

        add.findViewById(R.id.add_account_org_layout).performClick();
        // The centre row starts the chooser for a result; the chooser is built from that same
        // intent so the result can be routed back.
        Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
        final GjjOrgsChooseActivity chooser = Robolectric.buildActivity(GjjOrgsChooseActivity.class, choose).setup().get();
        final ListView list = (ListView) chooser.findViewById(R.id.list);
        MineScreens.until("the centres", new Callable<Boolean>() {
            public Boolean call() {
                // The count is taken through a HeaderViewListAdapter, so it covers the list's
                // header views as well as the centre rows.
                return list.getAdapter().getCount() == 6;
            }
        });
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        View hangzhou = rows.getView(2, null, list);
        assertEquals("H", ((TextView) hangzhou.findViewById(R.id.orgs_catalog)).getText().toString());
        hangzhou.findViewById(R.id.orgs_name).performClick();
        assertTrue(chooser.isFinishing());

        // The chooser's own result intent is handed back to the bind page as the answer to its
        // request.
        shadowOf(add).receiveResult(choose, Activity.RESULT_CANCELED, shadowOf(chooser).getResultIntent());
        final TextView org = (TextView) add.findViewById(R.id.add_account_org_name);
        MineScreens.until("杭州's form", new Callable<Boolean>() {
            public Boolean call() {
                // the name shows at once; the form follows its answer
                return "杭州公积金".equals(org.getText().toString())
                        && page.findViewById(R.id.gjj_type_linear).getVisibility() == View.GONE;
            }
        });
        // 杭州's form, unlike 上海's, has a captcha row.
        assertNotNull(AccountFixture.input(page, "验证码"));
    }

    /** Opened with no network, the centre chooser sends nothing and takes its dialog away. */
    @Test
    public void chooserOfflineDropsItsDialog() {
        HomeScreens.offline();
        Robolectric.buildActivity(GjjOrgsChooseActivity.class).setup();
        // The dialog the chooser opened is no longer showing once setup is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The page closed while the login progress counts: the counter stops and the dialog goes with it. */
    @Test
    public void closedWhileTheLoginCounts() throws Exception {
        MineScreens.loggedIn("13800000059");
        ActivityController<AddAccountActivity> c = Robolectric.buildActivity(AddAccountActivity.class,
                AddAccountActivity.getIntent(MineScreens.app(), "021", 0)).setup();
        final GjjAddAccountFragment account = HomeScreens.fragment(open(c), GjjAddAccountFragment.class);
        AccountFixture.fill(account.getView(), "账号", "sh001");
        AccountFixture.fill(account.getView(), "密码", "111111");
        account.getView().findViewById(R.id.gjj_login_submit).performClick();
        // The progress dialog shown by the submit, kept so it can be checked after the page is
        // gone.
        Dialog progress = ShadowDialog.getLatestDialog();
        MineScreens.until("the answer", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The private flag turns true once the login's answer has been handled, and the
                // progress count starts from there.
                return (Boolean) HomeScreens.field(account, "isToJumpDetail");
            }
        });
        HomeScreens.clock(1000);
        c.pause().stop().destroy();
        // The clock is run far past any count, so a counter left running would have had its chance
        // to act on the dialog.
        HomeScreens.clock(100000);
        assertFalse(progress.isShowing());
    }
}

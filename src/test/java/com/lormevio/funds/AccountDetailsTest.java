/*
 * Robolectric tests of GjjQueryActivity, the account details page, covering its header, its
 * records grouped by year, and refreshes with and without a captcha. Accounts are bound straight
 * on the stub server through AccountFixture, so the page finds them on its first load. details and
 * waitForName wait until the header shows the default account's holder name, and captchaAsked
 * waits until the latest dialog is a showing captcha dialog. One test holds the page's requests to
 * make a list answer arrive before the worker waits on its token.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lormevio.nets.AsyncToken;
import com.lormevio.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {

    /** Opens the details and waits for the default account's name in the header. */
    static GjjQueryActivity details(final String name) throws Exception {
        // The page takes no extras and loads whatever account the logged-in user has as default.
        final GjjQueryActivity query = Robolectric.buildActivity(GjjQueryActivity.class).setup().get();
        waitForName(query, name);
        return query;
    }

    static void waitForName(GjjQueryActivity query, final String name) throws Exception {
        final TextView info = (TextView) query.findViewById(R.id.gjj_detail_info);
        MineScreens.until(name, new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(info.getText().toString());
            }
        });
    }

    /** The bound 上海 account: header, and its records grouped by year, newest year open. */
    @Test
    public void recordsByYear() throws Exception {
        Store.User u = MineScreens.loggedIn("13800000053");
        AccountFixture.bind(u, "021", "sh001", "111111");
        GjjQueryActivity query = details("张三");
        assertEquals("公积金明细", ((android.support.v7.widget.Toolbar) query.findViewById(R.id.toolbar)).getTitle());

        ExpandableListView list = (ExpandableListView) query.findViewById(R.id.list);
        ExpandableListAdapter years = list.getExpandableListAdapter();
        // Groups are years, newest first, and only the newest one starts expanded.
        assertEquals(2, years.getGroupCount());
        assertEquals("2017", years.getGroup(0));
        assertEquals("2016", years.getGroup(1));
        assertTrue(list.isGroupExpanded(0));
        assertEquals(2, years.getChildrenCount(0));
        // Asks for the second record of the 2016 group, a withdrawal, whose date is shown as month
        // and day and whose amount is shown negative with 元.
        View row = years.getChildView(1, 1, true, null, list);
        assertEquals("08月10日", ((TextView) row.findViewById(R.id.item_time)).getText().toString());
        assertEquals("提取", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("-5000元", ((TextView) row.findViewById(R.id.item_money)).getText().toString());
    }

    /** 杭州 asks a captcha: "refresh" brings the captcha dialog, and the right code refreshes the account. */
    @Test
    public void refreshThroughCaptcha() throws Exception {
        final Store.User u = MineScreens.loggedIn("13800000054");
        // 杭州 needs a captcha on each login, so the refresh below has to go through the captcha
        // dialog.
        AccountFixture.bind(u, "0571", "hz001", "444444");
        final GjjQueryActivity query = details("王五");

        query.findViewById(R.id.gjj_detail_refresh).performClick();
        captchaAsked();
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.input_edittxt)).setText(AccountFixture.captcha(u, "0571"));
        captcha.findViewById(R.id.gjj_login_submit).performClick();
        String done = query.getString(R.string.gjj_refresh_successs);
        // Waits at most 40 rounds, each sleeping 50 ms of real time and then running 1 s of the
        // clock; the assert after the loop reports a run that never got the toast.
        for (int i = 0; i < 40 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            HomeScreens.clock(1000);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        // The captcha dialog has closed once the refresh succeeds.
        assertTrue(!captcha.isShowing());
    }

    /** A list answer that comes before the worker waits on its token still ends the refresh. */
    @Test
    public void earlyListAnswerEndsTheRefresh() throws Exception {
        AccountFixture.bind(MineScreens.loggedIn("13800000055"), "021", "sh001", "111111");
        GjjQueryActivity query = details("张三");
        Callable<Boolean> idle = HomeScreens.stillFor((SwipeRefreshLayout) query.findViewById(R.id.refresh_layout));
        // The refresh layout must be still after the first load, or the second idle wait below
        // could pass on that load instead of on the refresh.
        MineScreens.until("the first load", idle);
        CountDownLatch go = HomeScreens.holdRequests();
        query.updateQueryData();
        // The page's private query token is the one the held answer is delivered to, ahead of the
        // worker waiting on it.
        HomeScreens.answerBeforeWait(go, (AsyncToken<?>) HomeScreens.field(query, "mQueryAsyncToken"));
        // Passing shows that the early answer still ended the refresh; if it were lost, the layout
        // would keep refreshing.
        MineScreens.until("the refresh's end", idle);
    }

    /** The default account came to ask a captcha after the list: the refresh's progress gives way to the captcha dialog. */
    @Test
    public void captchaAskedForARefreshWithout() throws Exception {
        Store.User u = MineScreens.loggedIn("13800000056");
        AccountFixture.bind(u, "021", "sh001", "111111");
        GjjQueryActivity query = details("张三");
        // The page still shows 上海, but the account it refreshes is now 杭州, which asks for a
        // captcha.
        AccountFixture.bind(u, "0571", "hz001", "444444"); // bound elsewhere, now the default
        query.findViewById(R.id.gjj_detail_refresh).performClick();
        captchaAsked();
        // The progress dialog of the refresh must be gone once the captcha dialog is up.
        assertFalse(((Dialog) HomeScreens.field(query, "mLoginDialog")).isShowing());
    }

    private static void captchaAsked() throws Exception {
        MineScreens.until("the captcha dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The input_yzm view tells the captcha dialog apart from other dialogs, such as
                // the progress dialog.
                return d != null && d.isShowing() && d.findViewById(R.id.input_yzm) != null;
            }
        });
    }
}

/*
 * Follows a pending housing-fund order through its detail screen. PaymentFixture submits the order
 * to the stub server, then the detail activity opens on its id and is reloaded by pull-to-refresh
 * after each step. The continue-paying intent is posted by hand to show that the pay page alone
 * leaves the order unpaid. Only PaymentFixture.partnerPays, which sends the pay WebView to the
 * success address, moves the order to paid and awaiting processing, and that hides
 * continue-paying.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.stub.Store;
import com.lormevio.ui.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentDetailTest {

    /**
     * A pending order offers continue-paying; the partner's stand-in pay page leaves it unpaid; once
     * the partner sends the pay screen to the success address the order shows as paid, awaiting processing.
     */
    @Test
    public void pendingOrderOffersContinuePaying() throws Exception {
        Store.User u = MineScreens.loggedIn("13800000014");
        String id = PaymentFixture.submitOrder(u);
        // The detail screen is opened from its own start intent for the new order id.
        final PaymentDetailActivity detail = Robolectric.buildActivity(PaymentDetailActivity.class,
                PaymentDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        // First load: nothing is pulled, and the test only waits for the refresh to settle.
        reload(detail, false);
        // The amount shown is the one the server worked out from the submitted order.
        assertEquals("3630.00", text(detail, R.id.gjj_payment_amount));
        assertEquals("(城镇户口)", text(detail, R.id.gjj_payment_census_type));
        assertEquals(View.GONE, detail.findViewById(R.id.ss_payment_layout).getVisibility());
        assertPending(detail, "待支付");

        detail.findViewById(R.id.gjj_payment_continue_pay).performClick();
        Intent payIntent = shadowOf(detail).getNextStartedActivity();
        // The form from the continue-paying intent is posted as a browser would, without any
        // payment step.
        String page = PaymentFixture.post(payIntent.getStringExtra(WebActivity.WEBPAGE_URL),
                payIntent.getStringExtra(WebActivity.WEBPAGE_POST_DATA));
        assertTrue(page, page.contains("未支付"));
        // After the pay page alone, a fresh load must still show the order pending.
        reload(detail, true);
        assertPending(detail, "待支付");

        // The pay screen is built from the same intent, so the partner step acts on the order's
        // own page.
        WebActivity pay = Robolectric.buildActivity(WebActivity.class, payIntent).setup().get();
        PaymentFixture.partnerPays(pay, id);
        reload(detail, true);
        assertEquals("支付完成待处理", text(detail, R.id.gjj_payment_status));
        assertEquals(View.GONE, detail.findViewById(R.id.gjj_payment_continue_pay).getVisibility());
    }

    /**
     * A pending order shows the given status and keeps continue-paying visible.
     */
    private static void assertPending(PaymentDetailActivity detail, String status) {
        assertEquals(status, text(detail, R.id.gjj_payment_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gjj_payment_continue_pay).getVisibility());
    }

    /** Pulls to refresh (or waits for the first load) until the answer is shown. */
    private static void reload(PaymentDetailActivity detail, boolean pull) throws Exception {
        final RefreshLayout refresh = (RefreshLayout) detail.findViewById(R.id.gjj_payment_refresh_layout);
        // Only a pull starts a refresh; otherwise the test waits for the load the activity starts
        // itself.
        if (pull) {
            refresh.autoRefresh();
        }
        // Polls until HomeScreens.stillFor reports the refresh layout settled; the visible content
        // block then shows an answer was displayed.
        MineScreens.until("the answer", HomeScreens.stillFor(refresh));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gjj_payment_detail_content_layout).getVisibility());
    }

    private static String text(PaymentDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}

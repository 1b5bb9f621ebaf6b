/*
 * Tests the payment records list against the stub server: paging by fifteen rows with a
 * tap-to-load footer, opening an order's detail, and answers whose page counters are missing or
 * blank. Orders are created through PaymentFixture before the screen opens. The second test swaps
 * the order-list route for its own endpoint and reinstalls the payment endpoints afterwards.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormevio.stub.Call;
import com.lormevio.stub.Endpoint;
import com.lormevio.stub.PaymentEndpoints;
import com.lormevio.stub.Reply;
import com.lormevio.stub.Store;
import com.lormevio.ui.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PaymentRecordsTest {

    /** 17 orders: the first page shows 15, newest first; the footer loads the last 2; the row opens the detail. */
    @Test
    public void recordsPageBy15() throws Exception {
        Store.User u = MineScreens.loggedIn("13800000013");
        // Holds the last submitted order, expected at the top because the list shows the newest
        // first.
        String newest = null;
        for (int i = 0; i < 17; i++) {
            newest = PaymentFixture.submitOrder(u);
        }
        PaymentRecordsActivity records = Robolectric.setupActivity(PaymentRecordsActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.list);
        final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Fifteen rows make the first page; the footer is not counted, as waitForRows reads the
        // wrapped adapter.
        waitForRows(adapter, 15);
        // Position 15 is the footer, right after the fifteen rows.
        TextView footerDesc = (TextView) adapter.getView(15, null, list).findViewById(R.id.load_more_footer_desc);
        assertEquals("点击加载更多", footerDesc.getText().toString());

        // Clicking the footer loads the next page, which holds the remaining two orders.
        adapter.getView(15, null, list).performClick();
        waitForRows(adapter, 17);

        // The click target is the row's content view, not the row itself.
        list.getAdapter().getView(0, null, list).findViewById(R.id.payment_record_content).performClick();
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(PaymentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the newest order's id as its extra.
        assertEquals(newest, detail.getStringExtra("PAYMENT_RECORD_ID_PARAM"));
    }

    /** An answer without its page object, then one with blank page counters: the spinner stops, no crash. */
    @Test
    public void answerWithoutPageCountersStopsTheSpinner() throws Exception {
        MineScreens.loggedIn("13800000013");
        final JsonObject[] page = new JsonObject[1];
        // Replaces the order-list route so each answer carries an empty data list and whatever
        // page object the test has set.
        MineScreens.server().route("/gjj/getOrderList.go", new Endpoint() {
            public Object handle(Call call) {
                JsonObject results = new JsonObject();
                results.add("data", new JsonArray());
                // Starts as null, which Gson's add stores as a JSON null, so the first answer has
                // no usable page object.
                results.add("page", page[0]);
                return Reply.ok(results);
            }
        });
        try {
            PaymentRecordsActivity records = Robolectric.setupActivity(PaymentRecordsActivity.class);
            RefreshLayout refresh = (RefreshLayout) records.findViewById(R.id.refresh_layout);
            Callable<Boolean> answered = HomeScreens.stillFor(refresh);
            MineScreens.until("the answer", answered);
            // For the second answer the page object exists, but all three counters are empty
            // strings.
            page[0] = JsonParser.parseString("{\"pn\":\"\",\"tp\":\"\",\"tr\":\"\"}").getAsJsonObject();
            // autoRefresh starts another load on the same screen.
            refresh.autoRefresh();
            MineScreens.until("the answer", answered);
            // The blank counters end in the network-error toast rather than a crash.
            assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the normal payment routes for later tests, even when an assertion fails.
            PaymentEndpoints.install(MineScreens.server());
        }
    }

    private static void waitForRows(final HeaderViewListAdapter adapter, final int rows) throws Exception {
        MineScreens.until(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // Exact equality, so a page appended twice would not pass.
                return adapter.getWrappedAdapter().getCount() == rows;
            }
        });
    }
}

/*
 * Drives the whole fund-payment flow through Robolectric against the stub server: step 1 is filled
 * through its city and census pickers, step 2 checks the base range and computes the amount,
 * submitting opens the pay page, and the records list then shows the new order at its top.
 * Asynchronous answers are awaited by polling conditions with MineScreens.until. Each activity is
 * built by hand from the intent the previous screen started, so it receives whatever extras that
 * screen put in. pickCity and pickFromLatestDialog act for the user on the picker screens and list
 * dialogs.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {

    /** Step 1 → step 2 → the order is submitted, step 1 closes, the pay page opens, and the order heads "我的缴存". */
    @Test
    public void submittedOrderHeadsTheRecords() throws Exception {
        MineScreens.loggedIn("13800000012");
        final PaymentStep1Activity step1 = Robolectric.setupActivity(PaymentStep1Activity.class);
        // Indices are positions in the picker lists: province 0, then city 0 within that province.
        pickCity(step1, R.id.payment_city_layout, 0, 0);         // 浙江 杭州
        pickCity(step1, R.id.payment_census_area_layout, 0, 0);
        step1.findViewById(R.id.payment_census_type_layout).performClick();
        // The census-type row opens a list dialog rather than a screen, so the choice is tapped in
        // that dialog.
        pickFromLatestDialog(0);                                   // 城镇户口
        ((EditText) step1.findViewById(R.id.payment_name)).setText("张三");
        ((EditText) step1.findViewById(R.id.payment_idcard)).setText("110101199001011234");
        ((EditText) step1.findViewById(R.id.payment_mobile_number)).setText("13800000012");
        ((EditText) step1.findViewById(R.id.payment_company_name)).setText("ACME");
        step1.findViewById(R.id.payment_next_btn).performClick();
        // A one-element array lets the anonymous Callable hand the found intent back to the test.
        final Intent[] next = new Intent[1];
        MineScreens.until("step 2", new Callable<Boolean>() {
            public Boolean call() {
                // Each call pops one started intent, so earlier ones such as the picker screens
                // are used up until step 2's intent appears; polling also allows for step 2 being
                // started only after an asynchronous answer.
                next[0] = shadowOf(step1).getNextStartedActivity();   // the city pickers come first
                return next[0] != null && next[0].getComponent().getClassName().equals(PaymentStep2Activity.class.getName());
            }
        });

        // Built from step 1's intent so that step 2 receives whatever step 1 put into it.
        final PaymentStep2Activity step2 = Robolectric.buildActivity(PaymentStep2Activity.class, next[0]).setup().get();
        ((EditText) step2.findViewById(R.id.payment_af_base)).setText("100");    // below 杭州's range
        ((TextView) step2.findViewById(R.id.payment_si_check)).performClick();   // housing fund only
        step2.findViewById(R.id.payment_calc_btn).performClick();
        // The toast is checked with no wait, so the range check runs within the click, before any
        // request.
        assertEquals("公积金缴存基数需在1860至24311之间", ShadowToast.getTextOfLatestToast());
        ((EditText) step2.findViewById(R.id.payment_af_base)).setText("5000");
        step2.findViewById(R.id.payment_af_start_month).performClick();
        // Picks the first start month offered by the month dialog.
        pickFromLatestDialog(0);
        ((EditText) step2.findViewById(R.id.payment_af_months)).setText("3");
        step2.findViewById(R.id.payment_calc_btn).performClick();
        final TextView amount = (TextView) step2.findViewById(R.id.payment_amount);
        // The amount is filled only after an answer, so the test waits for non-empty text.
        MineScreens.until("the amount", new Callable<Boolean>() {
            public Boolean call() {
                return amount.length() > 0;
            }
        });
        // 3600 of contribution plus the 30 fee gives 3630.00, and the fee is also shown on its
        // own.
        assertEquals("3630.00", amount.getText().toString());   // 5000 × 24% × 3 + fee 10 × 3
        assertEquals("30.00", ((TextView) step2.findViewById(R.id.payment_fee)).getText().toString());

        step2.findViewById(R.id.payment_submit_btn).performClick();
        MineScreens.until("the order submitted", new Callable<Boolean>() {
            public Boolean call() {
                // Step 2 finishing shows that the submit answer has been handled.
                return step2.isFinishing();
            }
        });
        // Submitting closes step 1 as well as step 2.
        assertTrue(step1.isFinishing());
        Intent pay = shadowOf(step2).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(StubServer.start().url() + "/mobile/fivefund/pay.jsp", pay.getStringExtra(WebActivity.WEBPAGE_URL));
        // The post data carries the new order's number, of which only the prefix is checked.
        assertTrue(pay.getStringExtra(WebActivity.WEBPAGE_POST_DATA).startsWith("docNo=QQXB"));

        PaymentRecordsActivity records = Robolectric.setupActivity(PaymentRecordsActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.list);
        MineScreens.until("the records", new Callable<Boolean>() {
            public Boolean call() {
                // The list has footer views, so the count comes from the wrapped adapter; the
                // header adapter would count the footers too.
                return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        // Row 0 is the newest order, as the list puts no header above the rows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("公积金缴存", ((TextView) row.findViewById(R.id.gjj_payment_record_desc)).getText().toString());
        assertEquals("3630.00", ((TextView) row.findViewById(R.id.gjj_payment_record_amount)).getText().toString());
        // A freshly submitted order is still waiting for payment.
        assertEquals("待支付", ((TextView) row.findViewById(R.id.gjj_payment_record_status)).getText().toString());
    }

    /** Opens the city picker from step 1, taps a province and a city, and hands the choice back. */
    private static void pickCity(Activity step1, int rowId, int province, int city) throws Exception {
        // The row starts the picker for a result; the shadow records the request instead of
        // launching it.
        step1.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(step1).getNextStartedActivityForResult();
        // The picker is built from the recorded intent so it gets the request's extras.
        final PaymentCitiesActivity cities = Robolectric.buildActivity(PaymentCitiesActivity.class, request.intent).setup().get();
        final RecyclerView rv = (RecyclerView) cities.findViewById(R.id.city_list);
        MineScreens.until("the cities", new Callable<Boolean>() {
            public Boolean call() {
                // The city list loads asynchronously, so the first tap waits until it has rows.
                return rv.getAdapter().getItemCount() > 0;
            }
        });
        tapRow(rv, province);
        // The second tap goes to the same list, which by then shows the chosen province's cities.
        tapRow(rv, city);
        assertTrue(cities.isFinishing());
        // Results are not passed between separately built activities, so the picker's result code
        // and data are delivered to step 1 by hand, matched by the request intent.
        shadowOf(step1).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    private static void tapRow(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Instead of relying on laid-out children, a holder of the row's own view type is created
        // and bound, giving a row view with its click handling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /** Taps a row of the list picker that is showing. */
    static void pickFromLatestDialog(int position) {
        // Only the most recently shown dialog is searched, so this must run right after the dialog
        // opens.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // A freshly built row with no recycled view is clicked, which reaches only a click
        // listener the adapter set on the row itself.
        adapter.getView(position, null, list).performClick();
    }
}

/*
 * Drives the account-management screen under Robolectric. A logged-in user with two bound accounts
 * opens the details screen and taps its manage button, and the list screen is built from the
 * intent that tap started. The test checks the row texts and which row carries the default marker,
 * makes the first row the default and waits for both the details and the marker to follow, then
 * unbinds the second row through its confirm dialog. The helpers poll the adapter through
 * MineScreens.until because rows arrive asynchronously.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountListTest {

    /**
     * Polls until the adapter holds exactly rows entries, so an extra row keeps the condition
     * false just as a missing one does.
     */
    private static void waitForRows(final ListView list, final int rows) throws Exception {
        MineScreens.until(rows + " accounts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    /**
     * A missing id fails with a NullPointerException and a view that is not a TextView with a
     * ClassCastException, rather than returning null.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Two accounts: making the other one the default moves the open details to it; unbinding leaves one. */
    @Test
    public void manageAccounts() throws Exception {
        Store.User u = MineScreens.loggedIn("13800000055");
        AccountFixture.bind(u, "021", "sh001", "111111");
        AccountFixture.bind(u, "021", "sh002", "222222");
        // The details screen starts on 李四, the account that row 1 shows as default below.
        GjjQueryActivity query = AccountDetailsTest.details("李四");

        query.findViewById(R.id.gjj_account_manage).performClick();
        // The manage tap only records the started intent; building the list activity from it gives
        // the list the same extras the details screen sent.
        AccountListActivity accounts = Robolectric.buildActivity(AccountListActivity.class,
                shadowOf(query).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) accounts.findViewById(R.id.list);
        waitForRows(list, 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("上海公积金", text(first, R.id.account_item_org));
        assertEquals("张三  310000001", text(first, R.id.account_item_name));
        // Before any change the marker is hidden on row 0 (张三) and shown on row 1, so exactly one
        // row is the default.
        assertEquals(View.GONE, first.findViewById(R.id.account_item_default).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list)
                .findViewById(R.id.account_item_default).getVisibility());

        // Tapping row 0 makes it the default; the open details screen and the list marker both
        // change asynchronously, hence the two waits.
        first.performClick();
        AccountDetailsTest.waitForName(query, "张三");
        MineScreens.until("张三 the default", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.account_item_default).getVisibility() == View.VISIBLE;
            }
        });

        // Unbinding needs the dialog's positive button; after the list shrinks to one row, the
        // store is read directly so the removal is confirmed beyond the view.
        list.getAdapter().getView(1, null, list).findViewById(R.id.account_item_unbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(list, 1);
        assertEquals("310000001", AccountFixture.accounts(u).get(0).getAsJsonObject().get("caccount").getAsString());
    }
}

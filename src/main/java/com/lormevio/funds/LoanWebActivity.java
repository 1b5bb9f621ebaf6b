package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

/**
 * The in-app browser for the loan pages (loan products and "my loans").
 */
public class LoanWebActivity extends WebActivity {

    /**
     * Opens url in the loan browser with the given toolbar title.
     */
    public static void startWebActivity(Context context, String title, String url) {
        startPage(context, new Intent(context, LoanWebActivity.class), title, url);
    }
}

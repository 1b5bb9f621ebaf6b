/*
 * Shows the calculator page through WebActivity. The URL and title go into this activity's own
 * intent under WebActivity's keys, and this happens before super.onCreate runs.
 */
package com.lormevio.funds;

import android.os.Bundle;

import com.lormevio.utils.Config;

/**
 * 房贷计算器：在内置浏览器中打开服务器的计算器页面（Config.URL_CACULATOR）。
 */
public class LoanCalculatorActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(WEBPAGE_URL, Config.URL_CACULATOR);
        getIntent().putExtra(WEBPAGE_TITLE, getString(R.string.gjj_loan_calculator_title));
        super.onCreate(savedInstanceState);
    }
}

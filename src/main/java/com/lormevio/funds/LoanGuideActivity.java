/*
 * Shows a city's guide pages in one WebView. onCreate gets one URL per page from getGuideUrls,
 * using the saved city code, and each tap on the switch title loads the URL at that index.
 * Subclasses override only the title, the page-title array and the URLs, which must line up index
 * for index. When the first URL is empty, the empty notice replaces the whole guide; otherwise
 * page 0 is selected at start.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.nets.CalcGuideService;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.utils.Utility;

import java.util.Arrays;

/**
 * 贷款指南：用户所在城市的贷款条件、所需材料、办理流程页面，由标题栏切换。
 * The pages come from CalcGuideService for the chosen city; a city it has no pages for (its getters
 * give "") shows a notice instead.
 */
public class LoanGuideActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_guide);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getGuideTitle());

        // final because the title callback reads it. The callback indexes it with pos directly, so
        // the page-title array must not be longer than this array.
        final String[] urls = getGuideUrls(Utility.getCityCode(this));
        mWebView = (WebView) findViewById(R.id.web_view);
        // links of the guide pages stay on this screen
        mWebView.setWebViewClient(new WebViewClient());
        LormevioSwitchTitle switchTitle = (LormevioSwitchTitle) findViewById(R.id.guide_switch_title);
        switchTitle.setParams(Arrays.asList(getResources().getStringArray(getGuidePageTitles())),
                new LormevioSwitchTitle.OnClickCallback() {
                    @Override
                    public void onTitleClick(int pos) {
                        mWebView.loadUrl(urls[pos]);
                    }
                });
        // Only the first URL is checked: if it is empty, the city is treated as having no guide,
        // and every page is hidden.
        if (TextUtils.isEmpty(urls[0])) {
            switchTitle.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            findViewById(R.id.guide_empty).setVisibility(View.VISIBLE);
        } else {
            switchTitle.refreshPos(0);
        }
    }

    protected int getGuideTitle() {
        return R.string.gjj_loan_guide_title;
    }

    /**
     * The titles of the pages, one per URL of {@link #getGuideUrls(String)}.
     */
    protected int getGuidePageTitles() {
        return R.array.gjj_loan_guide_pages;
    }

    protected String[] getGuideUrls(String cityCode) {
        return new String[]{CalcGuideService.getLoanPremiseUrl(cityCode),
                CalcGuideService.getLoanRequiredUrl(cityCode), CalcGuideService.getLoanProcessUrl(cityCode)};
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, so links followed inside a guide page
        // are undone before the screen closes.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

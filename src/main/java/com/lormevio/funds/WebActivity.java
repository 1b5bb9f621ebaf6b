package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.Utility;

/**
 * The in-app browser. It opens WEBPAGE_URL under a toolbar titled WEBPAGE_TITLE (or the page's own
 * title when that is empty); with WEBPAGE_IS_SHARE the toolbar offers to share the page. Links stay
 * inside, and Back goes back through the pages before it closes the screen.
 * <p>
 * Payment mode ({@link #startQQXBWebActivity}): the address is opened by posting the given form to
 * it, as the partner's pay page expects.
 */
public class WebActivity extends BaseActivity {

    public static final String WEBPAGE_URL = "WEBPAGE_URL";
    public static final String WEBPAGE_TITLE = "WEBPAGE_TITLE";
    public static final String WEBPAGE_IS_SHARE = "WEBPAGE_IS_SHARE";
    /**
     * The urlencoded form posted to WEBPAGE_URL in payment mode.
     */
    public static final String WEBPAGE_POST_DATA = "WEBPAGE_POST_DATA";

    private static final int MENU_SHARE = 1;

    protected WebView mWebView;
    private Toolbar mToolbar;
    private ProgressBar mProgress;
    private String mUrl;
    private String mTitle;
    private boolean mIsShare;

    /**
     * Opens url in the in-app browser with the given toolbar title.
     */
    public static void startWebActivity(Context context, String title, String url) {
        startPage(context, new Intent(context, WebActivity.class), title, url);
    }

    /**
     * Opens the partner's pay page at url by posting postData (an urlencoded form) to it.
     */
    public static void startQQXBWebActivity(Context context, String title, String url, String postData) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WEBPAGE_POST_DATA, postData);
        startPage(context, intent, title, url);
    }

    protected static void startPage(Context context, Intent intent, String title, String url) {
        intent.putExtra(WEBPAGE_TITLE, title);
        intent.putExtra(WEBPAGE_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(WEBPAGE_URL);
        mTitle = intent.getStringExtra(WEBPAGE_TITLE);
        mIsShare = intent.getBooleanExtra(WEBPAGE_IS_SHARE, false);
        String postData = intent.getStringExtra(WEBPAGE_POST_DATA);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(mTitle == null ? "" : mTitle);
        mProgress = (ProgressBar) findViewById(R.id.web_progress);
        mWebView = (WebView) findViewById(R.id.web_view);
        initWebView();

        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (postData != null) {
            mWebView.postUrl(mUrl, postData.getBytes());
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // every link opens here, not in another browser
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgress.setVisibility(View.VISIBLE);
                // 支付页跳转到成功地址（succ）时记下该订单已在本机支付成功，缴存详情和列表据此显示"支付完成待处理"
                if (getIntent().getStringExtra(WEBPAGE_POST_DATA) != null && url != null && url.contains("/user/qqxb_success.go")) {
                    String recordId = Uri.parse(url).getQueryParameter("recordId");
                    if (!TextUtils.isEmpty(recordId)) {
                        Utility.setSpData(WebActivity.this, PaymentDetailActivity.LOCAL_SUCCESS_RECORD_ID_ + recordId, "1");
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // an empty title given by the caller is filled with the page's own
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mIsShare) {
            MenuItem share = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.widget_share_menu);
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            CharSequence title = mToolbar.getTitle();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.setShareContent(title == null ? null : title.toString(),
                    mWebView.getUrl() == null ? mUrl : mWebView.getUrl());
            shareDialog.show(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}

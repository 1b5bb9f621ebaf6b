package com.lormevio.ui.WebView;

import android.webkit.WebResourceError;
import android.webkit.WebView;

/**
 * Told once per load when the page has finished; isFailed says whether the main page failed to
 * load, error is the failure when the system reports one (may be null).
 */
public interface OnInvokeWebViewCompletedListener {

    void onPageFinished(WebView view, String url, boolean isFailed, WebResourceError error);
}

package com.lormevio.ui.WebView;

import android.graphics.Bitmap;

/**
 * Told what the page's script reports; both calls arrive on the main thread.
 */
public interface OnInvokeWebViewScriptNotifyListener {

    /**
     * The page answered the function func with json.
     */
    void onJsCallbackJson(String func, String json);

    /**
     * The page delivered a captcha image; null when it could not be read.
     */
    void onVerifyCodeCallback(Bitmap bitmap);
}

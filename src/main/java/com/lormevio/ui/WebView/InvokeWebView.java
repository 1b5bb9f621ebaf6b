package com.lormevio.ui.WebView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.funds.LormevioFund;

/**
 * A WebView that runs a login page out of sight and talks with its script. The app calls the
 * page's functions with {@link #invokeScript(String)}; the page answers through the bridge object
 * {@value #JS_BRIDGE_NAME}, whose calls reach the listeners on the main thread. The completed
 * listener is told once per {@link #loadUrl(String)}.
 */
public class InvokeWebView extends WebView {

    private static final String TAG = "InvokeWebView";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * The name the page's script calls the app by: {@code jsCallbackJson(func, json)} and
     * {@code verifyCodeCallback(base64Image)}.
     */
    public static final String JS_BRIDGE_NAME = "lormevioApp";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnInvokeWebViewCompletedListener mCompletedListener;
    private OnInvokeWebViewScriptNotifyListener mScriptNotifyListener;

    private boolean mLoading;
    private boolean mHasError;
    private WebResourceError mLastError;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public InvokeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    mHasError = true;
                    mLastError = error;
                }
            }

            /**
             * Before Android 6 only this form is called; it gives no error object.
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mHasError = true;
                mLastError = null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (DEBUG) {
                    Log.i(TAG, "onPageFinished " + url + " error=" + mHasError);
                }
                if (!mLoading) {
                    return;
                }
                mLoading = false;
                if (mCompletedListener != null) {
                    mCompletedListener.onPageFinished(view, url, mHasError, mLastError);
                }
            }
        });
    }

    public void setOnInvokeWebViewCompletedListener(OnInvokeWebViewCompletedListener listener) {
        mCompletedListener = listener;
    }

    public void setOnInvokeWebViewScriptNotifyListener(OnInvokeWebViewScriptNotifyListener listener) {
        mScriptNotifyListener = listener;
    }

    /**
     * Loads url and reports its end once. null clears the page instead: any load is stopped and
     * its outcome will not be reported.
     */
    @Override
    public void loadUrl(String url) {
        mHasError = false;
        mLastError = null;
        if (url == null) {
            mLoading = false;
            stopLoading();
            return;
        }
        mLoading = true;
        super.loadUrl(url);
    }

    /**
     * Runs js in the page.
     */
    public void invokeScript(String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            super.loadUrl("javascript:" + js);
        }
    }

    /**
     * Called by the page's script on the bridge thread; every call is handed to the main thread.
     * Public, as the bridge calls its methods by reflection.
     */
    public class JsBridge {

        @JavascriptInterface
        public void jsCallbackJson(final String func, final String json) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScriptNotifyListener != null) {
                        mScriptNotifyListener.onJsCallbackJson(func, json);
                    }
                }
            });
        }

        /**
         * image is the captcha in base64, with or without a "data:image/...;base64," prefix.
         */
        @JavascriptInterface
        public void verifyCodeCallback(String image) {
            final Bitmap bitmap = decodeImage(image);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mScriptNotifyListener != null) {
                        mScriptNotifyListener.onVerifyCodeCallback(bitmap);
                    }
                }
            });
        }
    }

    private static Bitmap decodeImage(String image) {
        if (image == null) {
            return null;
        }
        try {
            int comma = image.indexOf(',');
            byte[] bytes = Base64.decode(comma >= 0 ? image.substring(comma + 1) : image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

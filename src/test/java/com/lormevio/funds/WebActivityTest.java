package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.lormevio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app browser opens the page it is given under the given title; in payment mode it posts
 * the given form to the pay page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.PostRecordingWebView.class)
public class WebActivityTest {

    @Test
    public void loadsUrlUnderTitle() {
        String url = StubServer.start().url() + "/app/agreement.html";
        WebActivity activity = start("用户协议", url, null);

        WebView web = (WebView) activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("用户协议", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void paymentModePostsTheForm() {
        String url = StubServer.start().url() + "/pay/index.html";
        String form = "docNo=D1&notify=n&fail=f&succ=s";
        WebActivity activity = start("继续支付", url, form);

        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.web_view));
        assertEquals(url, web.mPostedUrl);
        assertEquals(form, new String(web.mPostedData));
        assertEquals("继续支付", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Starts the page the way the app does and brings up the activity it asked for.
     */
    private WebActivity start(String title, String url, String form) {
        Application app = RuntimeEnvironment.getApplication();
        if (form == null) {
            WebActivity.startWebActivity(app, title, url);
        } else {
            WebActivity.startQQXBWebActivity(app, title, url, form);
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, started).setup().get();
    }

    /**
     * Keeps what was posted, which the plain WebView shadow does not record.
     */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        String mPostedUrl;
        byte[] mPostedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            mPostedUrl = url;
            mPostedData = postData;
        }
    }
}

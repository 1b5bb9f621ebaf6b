package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormevio.stub.Store;
import com.lormevio.stub.StubServer;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Test side of the payment tests: a logged-in user, orders put straight into the stub backend,
 * waiting for answers, and the partner's part (only here may an order be paid).
 */
final class PaymentFixture {

    interface Check {
        boolean done() throws Exception;
    }

    private PaymentFixture() {
    }

    /** Logs the number in at the stub backend and stores the session as the app does. */
    static Store.User login(String mobile) {
        Store.User u = StubServer.start().store().login(mobile);
        Context ctx = RuntimeEnvironment.getApplication();
        Utility.setSpData(ctx, Config.PARAMS_APPID, u.appId);
        Utility.setSpData(ctx, Config.PARAMS_TOKEN, u.accessToken);
        return u;
    }

    /** Runs the main looper until the check holds (answers arrive from the stub server's threads). */
    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** POSTs a form to the stub server and returns the body. */
    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    /** Submits a housing-fund order of 杭州 (base 5000, this month, 3 months) for the user; returns its id. */
    static String submitOrder(Store.User u) throws Exception {
        String form = "tocity=330100&regResidenceCityId=330100&regResidenceProperty=1&isPayAF=1&afBaseNumber=5000"
                + "&afStartMonth=" + new SimpleDateFormat("yyyy-MM").format(new Date()) + "&afExcuteMonths=3&isPaySI=0"
                + "&personalName=" + URLEncoder.encode("张三", "UTF-8") + "&personalIdCardNo=110101199001011234"
                + "&personalMobile=" + u.mobile + "&personalCompany=ACME&appId=" + u.appId + "&accessToken=" + u.accessToken;
        JsonObject r = JsonParser.parseString(post(StubServer.start().url() + "/gjj/submitOrder.go", form)).getAsJsonObject();
        return r.getAsJsonObject("results").get("RECORDID").getAsString();
    }

    /** The partner takes the money: its pay page sends the pay screen on to the order's success address. */
    static void partnerPays(WebActivity pay, String recordId) {
        WebView web = (WebView) pay.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "http://gjj.payment.example/user/qqxb_success.go?recordId=" + recordId, null);
    }
}

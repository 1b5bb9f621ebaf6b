package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormevio.stub.Store;
import com.lormevio.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Test side of the payment tests: forms posted to the stub backend, orders put straight into it,
 * and the partner's part (only here may an order be paid).
 */
final class PaymentFixture {

    private PaymentFixture() {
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
                + "&personalMobile=" + u.mobile + "&personalCompany=ACME&" + AccountFixture.session(u);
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

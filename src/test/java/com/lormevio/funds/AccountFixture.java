package com.lormevio.funds;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lormevio.stub.AccountEndpoints;
import com.lormevio.stub.Store;

import java.io.InputStream;
import java.net.URL;

/**
 * What the fund-account tests share: accounts bound straight on the stub server, the captcha the
 * server drew last, and the bind form's pages and inputs.
 */
final class AccountFixture {

    private AccountFixture() {
    }

    /** The user's session as request fields. */
    static String session(Store.User u) {
        return "appId=" + u.appId + "&accessToken=" + u.accessToken;
    }

    /** Draws a captcha for the user, city and housing fund as the form's image does; returns its code. */
    static String captcha(Store.User u, String city) throws Exception {
        Thread.sleep(300); // the screen's own image request lands first; this one replaces its code
        InputStream in = new URL(MineScreens.server().url() + "/user/getLoginYzm.go?city=" + city
                + "&" + session(u) + "&businessType=0").openStream();
        while (in.read() >= 0) {
            // the image itself is not needed
        }
        in.close();
        return AccountEndpoints.captcha(u.appId, city, 0);
    }

    /** Binds a housing-fund account with the "账号" form: 上海 (021) or 杭州 (0571, with its captcha). */
    static void bind(Store.User u, String city, String username, String password) throws Exception {
        String form = "clogintype=1&city=" + city + "&businessType=0&cusername=" + username
                + "&cpassword=" + password + "&" + session(u);
        if ("0571".equals(city)) {
            form += "&cyzm=" + captcha(u, city);
        }
        PaymentFixture.post(MineScreens.server().url() + "/user/gjjlogin.go", form);
    }

    /** The user's bound accounts as the server lists them. */
    static JsonArray accounts(Store.User u) throws Exception {
        return JsonParser.parseString(PaymentFixture.post(MineScreens.server().url() + "/user/queryqccountlist.go",
                session(u))).getAsJsonObject().getAsJsonObject("results").getAsJsonArray("list");
    }

    /** The add-account page of a business type (0 公积金, 1 社保). */
    static View page(AddAccountActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GjjAddAccountFragment && f.getArguments().getInt("ADDACCOUNT_TYPE") == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The input row of the form whose label is name, or null. */
    static View input(View page, String name) {
        ViewGroup inputs = (ViewGroup) page.findViewById(R.id.gjj_login_inputs);
        for (int i = 0; i < inputs.getChildCount(); i++) {
            TextView label = (TextView) inputs.getChildAt(i).findViewById(R.id.input_name);
            if (label != null && name.equals(label.getText().toString())) {
                return inputs.getChildAt(i);
            }
        }
        return null;
    }

    static void fill(View page, String name, String value) {
        ((EditText) input(page, name).findViewById(R.id.input_edittxt)).setText(value);
    }
}

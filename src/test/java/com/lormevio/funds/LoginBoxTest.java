package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.app;
import static com.lormevio.funds.MineScreens.server;
import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * J16: from the Mine tab a logged-out user opens the login box, gives the phone number, gets the
 * SMS code and types it into the six boxes; a wrong code is refused and nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBoxTest {

    private static final String PHONE = "13800000011";

    @Test
    public void logsInWithPhoneAndSmsCode() throws Exception {
        final UserCenterFragment tab = MineScreens.mineTab();
        final FragmentActivity host = tab.getActivity();
        tab.getView().findViewById(R.id.usercenter_head_layout).performClick();
        until("the login box", new Callable<Boolean>() {
            public Boolean call() {
                return MineScreens.loginBox(host) != null;
            }
        });
        LoginFirstFragment box = MineScreens.loginBox(host);
        ((EditText) box.getView().findViewById(R.id.login_phone)).setText(PHONE);
        box.getView().findViewById(R.id.login_next).performClick();
        until("the SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return server().store().smsCode(PHONE) != null
                        && host.getSupportFragmentManager().findFragmentByTag("LoginYzmFragment") != null;
            }
        });
        String code = server().store().smsCode(PHONE);
        LoginYzmFragment yzm = (LoginYzmFragment) host.getSupportFragmentManager().findFragmentByTag("LoginYzmFragment");

        type(yzm, code.equals("000000") ? "111111" : "000000");
        until("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("验证码错误");
            }
        });
        assertEquals("", Utility.getSpData(app(), Config.PARAMS_APPID));

        type(yzm, code);
        until("the login and the box closed", new Callable<Boolean>() {
            public Boolean call() {
                return !Utility.getSpData(app(), Config.PARAMS_APPID).isEmpty()
                        && host.getSupportFragmentManager().findFragmentByTag("LoginYzmFragment") == null;
            }
        });
        assertEquals(server().store().byMobile(PHONE).appId, Utility.getSpData(app(), Config.PARAMS_APPID));
        assertEquals(server().store().byMobile(PHONE).accessToken, Utility.getSpData(app(), Config.PARAMS_TOKEN));
        assertEquals(PHONE, Utility.getSpData(app(), LoginYzmFragment.LOCAL_USER_MOBILENO_KEY));
    }

    private static void type(LoginYzmFragment yzm, String code) {
        LinearLayout boxes = (LinearLayout) yzm.getView().findViewById(R.id.phone_yzm_linear);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}

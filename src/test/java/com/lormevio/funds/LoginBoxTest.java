/*
 * Drives the phone and SMS-code login end to end against the shared stub server. In the first
 * test, the Mine tab's header opens the phone box, and the server's store supplies the issued
 * code. The code dialog is found by its fragment tag, a wrong code is refused, and then the right
 * code stores the server's session. The second test reroutes the code-send and code-check
 * endpoints so that they block on a latch until the dialog is closed. This shows their late
 * replies still take effect, and the routes are reinstalled afterwards for the tests that follow.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.app;
import static com.lormevio.funds.MineScreens.server;
import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.lormevio.stub.Call;
import com.lormevio.stub.Endpoint;
import com.lormevio.stub.LoginEndpoints;
import com.lormevio.stub.Reply;
import com.lormevio.stub.Store;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * J16: from the Mine tab a logged-out user opens the login box, gives the phone number, gets the
 * SMS code and types it into the six boxes; a wrong code is refused and nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBoxTest {

    /**
     * Number typed into the login box; the server's store is later asked for the code it issued
     * and for the user it made for this number.
     */
    private static final String PHONE = "13800000011";
    /**
     * Path of the code check: counting server hits on it shows how often the dialog submitted, and
     * the second test reroutes it.
     */
    private static final String CHECK = "/user/mobRegisterOrLogin.go";

    @Test
    public void logsInWithPhoneAndSmsCode() throws Exception {
        final UserCenterFragment tab = MineScreens.mineTab();
        final FragmentActivity host = tab.getActivity();
        // For a logged-out user, a tap on the header opens the login box; it appears only after a
        // looper pass, so it is polled for.
        tab.getView().findViewById(R.id.usercenter_head_layout).performClick();
        until("the login box", new Callable<Boolean>() {
            public Boolean call() {
                return MineScreens.loginBox(host) != null;
            }
        });
        LoginFirstFragment box = MineScreens.loginBox(host);
        ((EditText) box.getView().findViewById(R.id.login_phone)).setText(PHONE);
        box.getView().findViewById(R.id.login_next).performClick();
        // The issued code and the code dialog arrive separately, so both must be present before
        // going on.
        until("the SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return server().store().smsCode(PHONE) != null
                        && host.getSupportFragmentManager().findFragmentByTag("LoginYzmFragment") != null;
            }
        });
        String code = server().store().smsCode(PHONE);
        LoginYzmFragment yzm = (LoginYzmFragment) host.getSupportFragmentManager().findFragmentByTag("LoginYzmFragment");

        // Chooses a wrong code that cannot match the issued one: if the server issued 000000 the
        // test types 111111, otherwise 000000.
        type(yzm, code.equals("000000") ? "111111" : "000000");
        until("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("验证码错误");
            }
        });
        // An empty app id after the refusal shows that a failed check stores no session.
        assertEquals("", Utility.getSpData(app(), Config.PARAMS_APPID));

        // A second digit typed into the full last box checks once more, not twice.
        final int checks = server().count(CHECK);
        // Box 5 is the last of the six and is already full, so this appends a second character to
        // it.
        box(yzm, 5).append("1");
        until("the next check", new Callable<Boolean>() {
            public Boolean call() {
                return server().count(CHECK) > checks;
            }
        });
        // The pause gives a duplicate check time to reach the server before the count must have
        // risen by exactly one.
        Thread.sleep(500);
        assertEquals(checks + 1, server().count(CHECK));
        // One press of delete in the last box clears it and the one before, no more.
        KeyEvent del = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        // A down and then an up event through the dialog make one full press of delete.
        yzm.getDialog().dispatchKeyEvent(del);
        yzm.getDialog().dispatchKeyEvent(KeyEvent.changeAction(del, KeyEvent.ACTION_UP));
        assertEquals("", box(yzm, 4).getText().toString());
        // Box 3 keeps its one digit, so the press cleared only the last two boxes.
        assertEquals(1, box(yzm, 3).length());

        // The right code overwrites boxes 0 to 5, one character each.
        type(yzm, code);
        until("the login and the box closed", new Callable<Boolean>() {
            public Boolean call() {
                return !Utility.getSpData(app(), Config.PARAMS_APPID).isEmpty()
                        && host.getSupportFragmentManager().findFragmentByTag("LoginYzmFragment") == null;
            }
        });
        // The stored app id and token must be the ones the server made for this number, not just
        // any non-empty values.
        assertEquals(server().store().byMobile(PHONE).appId, Utility.getSpData(app(), Config.PARAMS_APPID));
        assertEquals(server().store().byMobile(PHONE).accessToken, Utility.getSpData(app(), Config.PARAMS_TOKEN));
        assertEquals(PHONE, Utility.getSpData(app(), LoginYzmFragment.LOCAL_USER_MOBILENO_KEY));
    }

    /** The send refusal (no text) and the login both answer after the user closed the box. */
    @Test
    public void repliesAfterTheBoxIsClosedStillTakeEffect() throws Exception {
        // One latch holds both endpoints until the dialog is closed, so each reply arrives after
        // the close.
        final CountDownLatch reply = new CountDownLatch(1);
        server().route("/user/mobgetYzm.go", new Endpoint() {
            public Object handle(Call call) throws Exception {
                reply.await();
                // A failure with an empty message; the assertion below expects the app to show its
                // generic network toast instead.
                return Reply.fail(1002, "");
            }
        });
        server().route(CHECK, new Endpoint() {
            public Object handle(Call call) throws Exception {
                reply.await();
                Store.User u = server().store().login(call.param("mobileNo"));
                JsonObject r = new JsonObject();
                r.addProperty("appId", u.appId);
                r.addProperty("accessToken", u.accessToken);
                return Reply.ok(r);
            }
        });
        try {
            FragmentActivity host = HomeScreens.home();
            LoginYzmFragment.showDialog(host.getSupportFragmentManager(), PHONE, null, false);
            shadowOf(Looper.getMainLooper()).idle();
            LoginYzmFragment yzm = HomeScreens.fragment(host, LoginYzmFragment.class);
            // Six digits make the dialog send the check, which then waits in the endpoint above.
            type(yzm, "123456");
            yzm.getView().findViewById(R.id.dialog_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Released only after the close and a looper pass, so both answers meet a closed
            // dialog.
            reply.countDown();
            until("the error toast and the login", new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.showedToast("网络不给力，请稍后重试")
                            && !Utility.getSpData(app(), Config.PARAMS_APPID).isEmpty();
                }
            });
        } finally {
            // Counting down again frees the server threads if the test failed before the release;
            // on a latch already at zero it has no effect.
            reply.countDown();
            // The server outlives this test, so the standard login routes replace the two blocking
            // ones.
            LoginEndpoints.install(server());
        }
    }

    private static EditText box(LoginYzmFragment yzm, int i) {
        // Each child of the code row is one single-character box, indexed from 0.
        return (EditText) ((LinearLayout) yzm.getView().findViewById(R.id.phone_yzm_linear)).getChildAt(i);
    }

    private static void type(LoginYzmFragment yzm, String code) {
        // Sets the boxes from index 0 one character at a time; boxes past the code's length keep
        // their text.
        LinearLayout boxes = (LinearLayout) yzm.getView().findViewById(R.id.phone_yzm_linear);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}

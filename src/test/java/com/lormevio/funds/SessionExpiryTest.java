/*
 * Checks that a session the stub server refuses logs the user out: the stored app id and token
 * become empty, a toast asks for a new login, and the login box opens. One case is a screen's own
 * request with an unknown session. The other is the avatar upload after the user's session has
 * expired, which also checks the Mine tab header.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.app;
import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lormevio.stub.Store;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * J19: an answer with the expired-session code logs the user out and opens the login box, for a
 * screen's own request and for one sent with the application context (the avatar upload); the
 * Mine tab then shows its logged-out header.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Test
    public void unknownSessionOnAScreenRequestOpensTheLoginBox() throws Exception {
        // An unknown app id and token with no login, so the profile's first request is refused.
        Utility.setSpData(app(), Config.PARAMS_APPID, "gone");
        Utility.setSpData(app(), Config.PARAMS_TOKEN, "gone");
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        loggedOutWithLoginBox(profile);
    }

    @Test
    public void expiredSessionOnAnApplicationContextRequestOpensTheLoginBox() throws Exception {
        Store.User me = MineScreens.loggedIn("13800000041");
        me.nickname = "公积金小李";
        // The header view is captured now so the final assertion sees this same view change.
        final TextView header = (TextView) MineScreens.mineTab().getView().findViewById(R.id.user_nickname);
        until("the Mine header", new Callable<Boolean>() {
            public Boolean call() {
                return "公积金小李".equals(header.getText().toString());
            }
        });
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The profile's data being saved proves the session still worked before it is expired.
        until("the profile", new Callable<Boolean>() {
            public Boolean call() {
                return "13800000041".equals(Utility.getSpData(app(), UserInfoActivity.LOCAL_USER_INFO_MOBILENO_KEY));
            }
        });
        // An expiry of zero makes the session already expired for the next request.
        me.expiresAt = 0;
        MineScreens.pickAlbumPhoto(profile);
        loggedOutWithLoginBox(profile);
        // The Mine header goes back to its logged-out text.
        assertEquals("登录后享受更多服务", header.getText().toString());
    }

    private static void loggedOutWithLoginBox(final UserInfoActivity profile) throws Exception {
        until("the login box", new Callable<Boolean>() {
            public Boolean call() {
                return MineScreens.loginBox(profile) != null;
            }
        });
        assertTrue(ShadowToast.showedToast("您长时间未登录，请重新登录"));
        // Both session values are cleared to empty strings.
        assertEquals("", Utility.getSpData(app(), Config.PARAMS_APPID));
        assertEquals("", Utility.getSpData(app(), Config.PARAMS_TOKEN));
    }
}

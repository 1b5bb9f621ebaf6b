package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lormevio.stub.Store;
import com.lormevio.ui.PullZoomRefreshLayout;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * J21: the Mine tab of a logged-in user fetches the profile the first time it gets the focus and
 * shows the server's nickname; offline, a pull ends the refresh at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Test
    public void showsTheProfileAfterLogin() throws Exception {
        final Store.User me = MineScreens.loggedIn("13800000012");
        me.nickname = "公积金小王";
        final UserCenterFragment tab = MineScreens.mineTab();
        final TextView name = (TextView) tab.getView().findViewById(R.id.user_nickname);

        until("the nickname", new Callable<Boolean>() {
            public Boolean call() {
                return "公积金小王".equals(name.getText().toString());
            }
        });
        assertEquals("公积金小王", Utility.getSpData(MineScreens.app(), UserInfoActivity.LOCAL_USER_NICKNAME));

        // Offline, a pull ends at once instead of spinning on.
        HomeScreens.offline();
        PullZoomRefreshLayout refresh = (PullZoomRefreshLayout) tab.getView().findViewById(R.id.refresh_layout);
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());
    }
}

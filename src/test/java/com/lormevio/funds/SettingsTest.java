/*
 * Tests logout and the upgrade and About screens against the stub's start data. The release test
 * edits the shared start-up answer, so it copies the original first and the @After method puts it
 * back. Launching the home screen stores the announced version and the contact QQ numbers, which
 * Settings and About then show. upgradeDialogShowing recognises the upgrade dialog by its notes.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.app;
import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.nets.AppStart;
import com.lormevio.stub.LoginEndpoints;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * J20 and J9 in Settings: log out; the release announced by start.go is stored at start-up and
 * shown in Settings, the manual check offers it, About shows the contact QQ numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Copy of the start data's app object, set only by the test that edits it.
     */
    private JsonObject mRelease;

    @After
    public void restoreRelease() {
        if (mRelease != null) {
            // Adding the copy under the same key replaces the edited object for later tests.
            LoginEndpoints.startData().add("app", mRelease);
        }
    }

    /** The upgrade dialog is up with the release notes, one line per ';'-separated part. */
    private static boolean upgradeDialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Any other kind of latest dialog, or a dismissed one, does not count.
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            return false;
        }
        TextView notes = (TextView) d.findViewById(android.R.id.message);
        // The two notes, split at ';' in the announced content, must appear on separate lines.
        return "新增公积金提取指南\n修复已知问题".equals(notes.getText().toString());
    }

    @Test
    public void logOutClearsTheStoredSession() throws Exception {
        MineScreens.loggedIn("13800000031");
        // Stored so the test can see logout clear it.
        Utility.setSpData(app(), LoginYzmFragment.LOCAL_USER_MOBILENO_KEY, "13800000031");
        final UserCenterFragment tab = MineScreens.mineTab();
        tab.getView().findViewById(R.id.usercenter_more_layout).performClick();
        UserMoreActivity settings = Robolectric.buildActivity(UserMoreActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        View logout = settings.findViewById(R.id.usercenter_loginout);
        // The logout row shows for this logged-in user.
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // The session is cleared within the click, with no wait.
        assertEquals("", Utility.getSpData(app(), Config.PARAMS_APPID));
        assertEquals("", Utility.getSpData(app(), Config.PARAMS_TOKEN));
        assertEquals("", Utility.getSpData(app(), LoginYzmFragment.LOCAL_USER_MOBILENO_KEY));
        assertTrue(settings.isFinishing());
        // The tab updates later, so its header text is polled.
        until("the tab logged out", new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) tab.getView().findViewById(R.id.user_nickname);
                return "登录后享受更多服务".equals(name.getText().toString());
            }
        });
    }

    @Test
    public void startUpAndManualChecksShowTheAnnouncedRelease() throws Exception {
        // Deep copy before editing, since app below is the live object the stub answers with.
        mRelease = LoginEndpoints.startData().getAsJsonObject("app").deepCopy();
        JsonObject app = LoginEndpoints.startData().getAsJsonObject("app");
        app.addProperty("appversion", "1.0.1");
        app.addProperty("content", "新增公积金提取指南;修复已知问题");

        // Launching the home screen runs start-up, which reads start.go and prompts for the newer
        // release.
        Robolectric.buildActivity(FundHomeActivity.class).setup();
        until("the start-up upgrade prompt", new Callable<Boolean>() {
            public Boolean call() {
                return upgradeDialogShowing();
            }
        });
        assertEquals("1.0.1", Utility.getSpData(app(), AppStart.UPGRADE_VERSION));
        // The QQ numbers are stored joined by commas, with a trailing one.
        assertEquals("800012345,800067890,", Utility.getSpData(app(), AppStart.SP_CONTACT_QQ));
        // Dismissed so that the next check finds the dialog opened by the manual check.
        ShadowDialog.getLatestDialog().dismiss();

        UserMoreActivity settings = Robolectric.buildActivity(UserMoreActivity.class).setup().get();
        // Settings shows the version stored at start-up.
        assertEquals("最新版本:1.0.1", ((TextView) settings.findViewById(R.id.gjj_version_server)).getText().toString());
        settings.findViewById(R.id.usercenter_version_layout).performClick();
        until("the upgrade dialog", new Callable<Boolean>() {
            public Boolean call() {
                return upgradeDialogShowing();
            }
        });
        // Fewer segments than the installed 1.0.0, and still newer.
        ShadowDialog.getLatestDialog().dismiss();
        // The version changes while Settings stays open, and the manual check must still offer the
        // upgrade.
        app.addProperty("appversion", "1.1");
        settings.findViewById(R.id.usercenter_version_layout).performClick();
        until("the upgrade dialog for 1.1", new Callable<Boolean>() {
            public Boolean call() {
                return upgradeDialogShowing();
            }
        });

        settings.findViewById(R.id.usercenter_about_layout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // About shows the stored numbers one per line, without the trailing comma.
        assertEquals("800012345\n800067890", ((TextView) about.findViewById(R.id.about_qq)).getText().toString());
    }
}

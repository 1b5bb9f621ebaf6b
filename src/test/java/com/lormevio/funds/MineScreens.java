package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.lormevio.stub.Store;
import com.lormevio.stub.StubServer;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * What the tests share: waiting for the stub server's answers (they arrive on okhttp's threads and
 * are posted to the main looper), a logged-in user, the Mine tab, the login box, and picking an
 * album photo on the profile screen.
 */
final class MineScreens {

    private MineScreens() {
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        until(what, 0, condition);
    }

    /**
     * Runs the main looper, moving its clock on by stepMillis each time, until the condition holds
     * (10 s at most); the server's and the sockets' threads work in between.
     */
    static void until(String what, long stepMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (last toast: "
                        + ShadowToast.getTextOfLatestToast() + ")");
            }
            Thread.sleep(10);
        }
    }

    static StubServer server() {
        return StubServer.start();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user logged in on the server whose session the app has stored. */
    static Store.User loggedIn(String mobile) {
        Store.User u = server().store().login(mobile);
        Utility.setSpData(app(), Config.PARAMS_APPID, u.appId);
        Utility.setSpData(app(), Config.PARAMS_TOKEN, u.accessToken);
        return u;
    }

    /** The home screen with its Mine tab chosen. */
    static UserCenterFragment mineTab() {
        FundHomeActivity home = HomeScreens.home();
        home.findViewById(R.id.gjj_mine_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return HomeScreens.fragment(home, UserCenterFragment.class);
    }

    /** The login box (phone number step) shown in that activity, or null. */
    static LoginFirstFragment loginBox(FragmentActivity activity) {
        return HomeScreens.fragment(activity, LoginFirstFragment.class);
    }

    /**
     * On the profile screen: change photo, album, and the album app answers with a small JPEG
     * file (below the upload limit, so it is sent as it is). Returns the file's bytes.
     */
    static byte[] pickAlbumPhoto(UserInfoActivity activity) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "com.example.album";
        album.activityInfo.name = "com.example.album.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, album);

        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        byte[] jpeg = bytes.toByteArray();
        File photo = new File(activity.getCacheDir(), "album.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(jpeg);
        out.close();

        activity.findViewById(R.id.usercenter_changeheadphoto).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.choose_photo_pic).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return jpeg;
    }
}

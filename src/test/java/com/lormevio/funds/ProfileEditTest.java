/*
 * Exercises the nickname editor and the avatar upload from the profile screen against the stub
 * server's user store. The nickname goes from a local length refusal, shown by the request count
 * staying put, to a server refusal of a taken name, to a success that updates both the stored user
 * and the profile label. The avatar test uploads an album photo, reads it back from the URL the
 * store records, and opens a fresh profile to see that URL saved in preferences.
 */
package com.lormevio.funds;

import static com.lormevio.funds.MineScreens.app;
import static com.lormevio.funds.MineScreens.server;
import static com.lormevio.funds.MineScreens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.stub.Store;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * J22, J23 on the profile screen: a new nickname (taken names and names breaking the rules are
 * refused) and a new avatar from the album.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void changesTheNickname() throws Exception {
        // Another user holds this name first, so the store can later refuse it as already used.
        server().store().login("13800000021").nickname = "小红同学";
        final Store.User me = MineScreens.loggedIn("13800000022");
        me.nickname = "用户0022";
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView shown = (TextView) profile.findViewById(R.id.usercenter_nickname);
        // The profile loads the user asynchronously, and the stored name showing proves it has
        // arrived.
        until("the profile", new Callable<Boolean>() {
            public Boolean call() {
                return "用户0022".equals(shown.getText().toString());
            }
        });
        profile.findViewById(R.id.usercenter_nickname_layout).performClick();
        // The editor is built from the intent the profile started.
        final UserNicknameActivity editor = Robolectric.buildActivity(UserNicknameActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        EditText input = (EditText) editor.findViewById(R.id.nickname);

        // Counting requests before and after shows that the short name is refused locally.
        int requests = server().count("/user/updateUgcNickName.go");
        // Three Latin characters: fewer than four characters and no Chinese ones, so the name is
        // refused.
        input.setText("abc");
        editor.findViewById(R.id.confirm).performClick();
        assertEquals("请至少输入2个汉字或4个字符!", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server().count("/user/updateUgcNickName.go"));

        input.setText("小红同学");
        editor.findViewById(R.id.confirm).performClick();
        until("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("该昵称已被使用，请换一个");
            }
        });
        // A refused name keeps the editor open.
        assertFalse(editor.isFinishing());

        input.setText("小明同学");
        editor.findViewById(R.id.confirm).performClick();
        until("the editor to close", new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // The store holds the new name, and the open profile shows it without being reopened.
        assertEquals("小明同学", me.nickname);
        assertEquals("小明同学", shown.getText().toString());
    }

    @Test
    public void changesTheAvatar() throws Exception {
        final Store.User me = MineScreens.loggedIn("13800000023");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // pickAlbumPhoto returns the bytes of the picked photo, compared below with what the
        // server serves.
        byte[] photo = MineScreens.pickAlbumPhoto(profile);
        until("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return me.icon != null && ShadowToast.showedToast("头像上传成功!");
            }
        });
        InputStream in = new URL(me.icon).openStream();
        // A single read must return as many bytes as were sent.
        byte[] served = new byte[photo.length];
        assertEquals(photo.length, in.read(served));
        in.close();
        assertArrayEquals(photo, served);

        // A fresh profile screen reloads the user and saves the icon URL in preferences.
        Robolectric.buildActivity(UserInfoActivity.class).setup();
        until("the profile with the new avatar", new Callable<Boolean>() {
            public Boolean call() {
                return me.icon.equals(Utility.getSpData(app(), UserInfoActivity.LOCAL_USER_INFO_PHOTO_KEY));
            }
        });
        // The icon URL points at the stub server that stored the upload.
        assertTrue(me.icon.startsWith(server().url()));
    }
}

/*
 * Shows the phone-number login box, first removing every login fragment already in the chosen
 * FragmentManager in the same transaction, so only one box is shown at a time. Callers without a
 * FragmentManager fall back to the resumed FragmentActivity, which init records through lifecycle
 * callbacks; without init that fallback is never set. The activity is held weakly so the record
 * does not keep a finished screen alive. Login states other than the phone box leave the screen as
 * it is.
 */
package com.lormevio.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lormevio.funds.BaseLoginFragment;
import com.lormevio.funds.LoginFirstFragment;
import com.lormevio.funds.LormevioFund;

import java.lang.ref.WeakReference;

/**
 * 登录框切换：按登录状态显示对应的登录页面，同一时间只显示一个登录框。
 */
public class LoginHelper {

    private static final String TAG = "LoginHelper";
    /**
     * And-ing with true leaves the global flag unchanged; the log below prints only when it is
     * set.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * 手机号登录框的标签
     */
    private static final String TAG_LOGIN_BOX = "LoginFirstFragment";

    /**
     * 当前在前台的页面，没有 FragmentManager 的调用方（如只持有应用上下文的请求）在它上面显示登录框
     */
    private static WeakReference<FragmentActivity> sResumedActivity;

    /**
     * 登录状态
     */
    public enum LoginState {
        /** 手机号登录框 */
        NORMAL_LOGIN_BOX,
        /** 短信登录后提示设置密码 */
        SMS_HINT_PWD,
        /** 图形验证码 */
        IMG_YZM,
        /** 图形验证码，之后提示设置密码 */
        IMGYZM_AND_HINT_PWD,
        /** 忘记密码 */
        FORGET_PWD,
        /** 设置密码 */
        SET_PWD
    }

    /**
     * Only static members; no instance is made.
     */
    private LoginHelper() {
    }

    /**
     * 记录前台页面，由应用启动时调用一次。
     */
    public static void init(Application app) {
        // Every activity's lifecycle reports here; only resume and pause change the record.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof FragmentActivity) {
                    // Only a FragmentActivity is recorded, since the fallback needs its support
                    // FragmentManager; another kind of activity leaves the previous record in
                    // place.
                    sResumedActivity = new WeakReference<FragmentActivity>((FragmentActivity) activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the recorded one, so a pause of some
                // other screen does not wipe the current record.
                if (sResumedActivity != null && sResumedActivity.get() == activity) {
                    sResumedActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 切换到 state 对应的登录页面，先移除已显示的登录框。
     * NORMAL_LOGIN_BOX 显示手机号登录框（下一步进入短信验证码框）；密码、图形验证码和找回密码的页面不在本应用中，这些状态不显示页面。
     *
     * @param fm            显示登录框的 FragmentManager；为空时使用前台页面的
     * @param state         要显示的登录状态
     * @param phone         预先填入的手机号，可为空
     * @param formerState   之前的登录状态
     * @param isFromImgYzm  是否从图形验证码过来
     */
    public static void switchLoginPage(FragmentManager fm, LoginState state, String phone,
                                       LoginState formerState, boolean isFromImgYzm) {
        if (DEBUG) {
            Log.i(TAG, "switchLoginPage:" + state + ", former:" + formerState);
        }
        // Returns before anything is removed, so for these states any box already shown stays.
        if (state != LoginState.NORMAL_LOGIN_BOX) {
            return;
        }
        // A cleared or collected reference leaves fm null, and the call then does nothing.
        if (fm == null && sResumedActivity != null && sResumedActivity.get() != null) {
            fm = sResumedActivity.get().getSupportFragmentManager();
        }
        // A destroyed manager cannot take a transaction, so the switch is dropped.
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // Removing the old boxes and adding the new one in a single transaction means no frame
        // shows two boxes or none.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof BaseLoginFragment) {
                transaction.remove(f);
            }
        }
        LoginFirstFragment box = new LoginFirstFragment();
        Bundle args = new Bundle();
        // phone may be null; the box then opens with no number filled in.
        args.putString(Config.PARAM_PHONE, phone);
        box.setArguments(args);
        // 请求结果可能在页面停止后到达，允许状态丢失
        transaction.add(box, TAG_LOGIN_BOX);
        // The commit runs asynchronously: the box appears when the manager runs its pending
        // transactions, not when this method returns.
        transaction.commitAllowingStateLoss();
    }
}

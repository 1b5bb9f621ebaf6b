// Stand-in for the backend's user and session database (shared by every area of the stub server).
package com.lormevio.stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, sessions and the SMS codes "delivered" to phone numbers.
 * A user's appId is its stable id (issued on first login); each login issues a new accessToken.
 */
public final class Store {

    /** How long a session lasts. */
    public static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;

    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static final class User {
        public String appId, accessToken, mobile, nickname, icon;
        public long expiresAt;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, User> mByMobile = new HashMap<String, User>();
    private final Map<String, User> mByAppId = new HashMap<String, User>();
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, Long> mSmsSentAt = new HashMap<String, Long>();

    /** Creates the user on first login, issues a new accessToken (and appId for a new user). */
    public synchronized User login(String mobile) {
        User u = mByMobile.get(mobile);
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            u.appId = random(16);
            mByMobile.put(mobile, u);
            mByAppId.put(u.appId, u);
        }
        u.accessToken = random(32);
        u.expiresAt = System.currentTimeMillis() + SESSION_MILLIS;
        return u;
    }

    /** The user whose session is appId+accessToken and not expired, or null. */
    public synchronized User find(String appId, String accessToken) {
        if (appId == null || accessToken == null) {
            return null;
        }
        User u = mByAppId.get(appId);
        if (u == null || !accessToken.equals(u.accessToken)
                || u.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return u;
    }

    /** The user of that phone number, or null. */
    public synchronized User byMobile(String mobile) {
        return mByMobile.get(mobile);
    }

    /** All users (a copy). */
    public synchronized List<User> users() {
        return new ArrayList<User>(mByMobile.values());
    }

    /** Makes a new 6-digit code for the number, "delivers" it (stdout) and returns it. */
    public synchronized String sendSmsCode(String mobile) {
        String code = String.valueOf(100000 + mRandom.nextInt(900000));
        mSmsCodes.put(mobile, code);
        mSmsSentAt.put(mobile, System.currentTimeMillis());
        System.out.println("[stub] SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last SMS code "delivered" to that number, or null. */
    public synchronized String smsCode(String mobile) {
        return mSmsCodes.get(mobile);
    }

    /** When the number's last code was sent (epoch ms), or 0. */
    public synchronized long smsSentAt(String mobile) {
        Long t = mSmsSentAt.get(mobile);
        return t == null ? 0 : t;
    }

    /** Forgets the number's SMS code (used once). */
    public synchronized void consumeSmsCode(String mobile) {
        mSmsCodes.remove(mobile);
    }

    private String random(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(ALNUM.charAt(mRandom.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }
}

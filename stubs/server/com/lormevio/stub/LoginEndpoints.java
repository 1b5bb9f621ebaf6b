// Stand-in for the backend's login, profile and start-up endpoints (/gjj/start.go, /user/* of the login area).
package com.lormevio.stub;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * start.go (release, entry/banner lists, contact QQ list from seed.json "login"), the SMS-code
 * login (mobgetYzm, mobRegisterOrLogin, checkYzm) and the profile (queryuserinfo,
 * updateUgcNickName, uploadIcon; the stored avatars are served by /user/icon.go).
 */
public final class LoginEndpoints {

    /** A code may be sent again to the same number after this long. */
    static final long RESEND_MILLIS = 60 * 1000L;
    /** A delivered code stays valid this long. */
    static final long CODE_MILLIS = 10 * 60 * 1000L;
    /** Wrong tries after which the code is void. */
    static final int MAX_TRIES = 5;
    /** Accepted distance between the request's timestamp and the server clock. */
    static final long SKEW_MILLIS = 24 * 3600 * 1000L;

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

    /** The start.go answer (results): app, config, qqlist; operator data, tests may change it. */
    private static JsonObject sStart;

    private static final Map<String, Integer> sTries = new HashMap<String, Integer>();
    private static final Map<String, byte[]> sIcons = new HashMap<String, byte[]>();
    private static int sIconVersion;

    private LoginEndpoints() {
    }

    /** The start.go results object (release "app", lists "config", "qqlist"); changes show at once. */
    public static synchronized JsonObject startData() {
        if (sStart == null) {
            sStart = Seed.get("login");
        }
        return sStart;
    }

    public static void install(final StubServer s) {
        s.route("/gjj/start.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return Reply.ok(startData().deepCopy());
            }
        });
        s.route("/user/mobgetYzm.go", new Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return sendCode(s.store(), call);
            }
        });
        s.route("/user/mobRegisterOrLogin.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                String mobile = call.param("mobileNo");
                JsonObject refused = checkCode(s.store(), mobile, call.param("yzm"));
                if (refused != null) {
                    return refused;
                }
                s.store().consumeSmsCode(mobile);
                Store.User u;
                synchronized (s.store()) {
                    u = s.store().login(mobile);
                    if (u.nickname == null) {
                        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("appId", u.appId);
                r.addProperty("accessToken", u.accessToken);
                return Reply.ok(r);
            }
        });
        s.route("/user/checkYzm.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                String mobile = call.param("mobileNo");
                JsonObject refused = checkCode(s.store(), mobile, call.param("yzm"));
                if (refused != null) {
                    return refused;
                }
                return Reply.ok(null);
            }
        });
        s.route("/user/queryuserinfo.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                Store.User u = call.requireUser();
                JsonObject r = new JsonObject();
                r.addProperty("CICON", u.icon == null ? "" : u.icon);
                r.addProperty("CNICKNAME", u.nickname == null ? "" : u.nickname);
                r.addProperty("CMOBILENO", u.mobile);
                r.addProperty("CREALNAME", "");
                return Reply.ok(r);
            }
        });
        s.route("/user/updateUgcNickName.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                Store.User u = call.requireUser();
                String name = call.param("ugccnickid");
                name = name == null ? "" : name.trim();
                int len = actualLength(name);
                if (!NICKNAME.matcher(name).matches() || len < 4 || len > 20) {
                    return Reply.fail(2001, "昵称格式不正确");
                }
                synchronized (s.store()) {
                    for (Store.User other : s.store().users()) {
                        if (other != u && name.equals(other.nickname)) {
                            return Reply.fail(-2230, "该昵称已被使用，请换一个");
                        }
                    }
                    u.nickname = name;
                }
                return Reply.ok(null);
            }
        });
        s.route("/user/uploadIcon.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                Store.User u = call.requireUser();
                byte[] icon = call.file("icon");
                if (icon == null || icon.length == 0) {
                    return Reply.fail(2002, "请选择头像图片");
                }
                synchronized (LoginEndpoints.class) {
                    sIcons.put(u.appId, icon);
                    u.icon = s.url() + "/user/icon.go?id=" + u.appId + "&v=" + (++sIconVersion);
                }
                return Reply.ok(null);
            }
        });
        s.route("/user/icon.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                synchronized (LoginEndpoints.class) {
                    byte[] icon = sIcons.get(call.param("id"));
                    return icon != null ? icon : Reply.fail(404, "no such icon");
                }
            }
        });
    }

    /** mobgetYzm.go: signature, number, one send per RESEND_MILLIS, then a new 6-digit code. */
    private static JsonObject sendCode(Store store, Call call) throws Exception {
        String mobile = call.param("mobileNo");
        String key = call.param("key");
        String stamp = call.param("timestamp");
        String sign = call.param("signMsg");
        if (mobile == null || key == null || stamp == null || sign == null) {
            return Reply.fail(1001, "参数错误");
        }
        long time;
        try {
            time = Long.parseLong(stamp);
        } catch (NumberFormatException e) {
            return Reply.fail(1001, "参数错误");
        }
        String source = "mobileNo=" + mobile + "&timestamp=" + stamp + "&key=" + key;
        if (!md5Hex(source).equalsIgnoreCase(sign)
                || Math.abs(System.currentTimeMillis() - time) > SKEW_MILLIS) {
            return Reply.fail(1002, "签名错误");
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return Reply.fail(1003, "手机号码格式不正确");
        }
        synchronized (store) {
            if (System.currentTimeMillis() - store.smsSentAt(mobile) < RESEND_MILLIS) {
                return Reply.fail(1004, "验证码发送太频繁，请稍后再试");
            }
            store.sendSmsCode(mobile);
        }
        synchronized (LoginEndpoints.class) {
            sTries.put(mobile, 0);
        }
        return Reply.ok(null);
    }

    /** null when yzm is the number's valid code; otherwise the refusal (a wrong try is counted). */
    private static JsonObject checkCode(Store store, String mobile, String yzm) {
        String code = mobile == null ? null : store.smsCode(mobile);
        synchronized (LoginEndpoints.class) {
            if (code == null || System.currentTimeMillis() - store.smsSentAt(mobile) > CODE_MILLIS) {
                return Reply.fail(1005, "验证码已失效，请重新获取");
            }
            if (!code.equals(yzm)) {
                int tries = sTries.containsKey(mobile) ? sTries.get(mobile) + 1 : 1;
                sTries.put(mobile, tries);
                if (tries >= MAX_TRIES) {
                    store.consumeSmsCode(mobile);
                }
                return Reply.fail(1006, "验证码错误");
            }
        }
        return null;
    }

    /** A Chinese character counts 2, any other character 1 (the app's rule). */
    static int actualLength(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            n += c >= '\u4e00' && c <= '\u9fa5' ? 2 : 1;
        }
        return n;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes (the signs of mobgetYzm.go and the partner API). */
    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

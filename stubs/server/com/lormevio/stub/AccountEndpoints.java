// Stand-in for the backend's fund-account endpoints: bind form, captcha, bind, balance, details, account list, centres, branches.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * The fund centres of seed.json "accounts" (each: city code, business type, name, bind form,
 * questions, regards, error guide, and its accounts with their credentials and detail pages),
 * the centre list "orgs" and the branches per city "branches". Keeps per user the bound accounts
 * (one of them the default, which index.go and queryPayRecordDetails.go answer for) and the last
 * captcha drawn per user, city and business type.
 */
public final class AccountEndpoints {

    /** The paramname that marks the captcha input (the app's string gjj_account_yzm). */
    static final String CAPTCHA_NAME = "验证码";
    /** Wrong credentials in a row after which gjjlogin.go answers -1150 with the error guide. */
    static final int GUIDE_AFTER_FAILURES = 3;

    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    /** One account a user has bound. */
    private static final class Bound {
        int id;
        JsonObject centre;
        JsonObject account;
        String clogintype;
        long lastUpdated;
    }

    private static final JsonObject sSeed = Seed.get("accounts");
    private static final SecureRandom sRandom = new SecureRandom();
    private static final Map<String, List<Bound>> sBound = new HashMap<String, List<Bound>>();
    private static final Map<String, Bound> sDefault = new HashMap<String, Bound>();
    private static final Map<String, String> sCaptchas = new HashMap<String, String>();
    private static final Map<String, Integer> sFailures = new HashMap<String, Integer>();
    private static int sNextId = 1;

    private AccountEndpoints() {
    }

    /** The code of the last captcha drawn for this user (appId), city and business type, or null. */
    public static synchronized String captcha(String appId, String city, int businessType) {
        return sCaptchas.get(appId + "|" + city + "|" + businessType);
    }

    public static void install(final StubServer s) {
        s.route("/gjj/logInPageUiConfig.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return loginConfig(s, call.param("addressCode"), call.number("businessType", 0));
            }
        });
        s.route("/user/getLoginYzm.go", new Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                Store.User u = call.user();
                return drawCaptcha(key(u, call.param("city"), call.number("businessType", 0)));
            }
        });
        s.route("/user/gjjlogin.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return bind(s, call, call.requireUser());
            }
        });
        s.route("/gjj/index.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                if (call.param("appId") == null || call.param("accessToken") == null) {
                    return Reply.fail(9009, "");
                }
                return balance(call, call.requireUser());
            }
        });
        s.route("/user/queryPayRecordDetails.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return details(call.requireUser());
            }
        });
        s.route("/user/queryqccountlist.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return accountList(call.requireUser());
            }
        });
        s.route("/user/updatedefaultaccount.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return setDefault(call.requireUser(), call.param("accountId"));
            }
        });
        s.route("/user/unbindAccount.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return unbind(call.requireUser(), call.param("accountId"));
            }
        });
        s.route("/gjj/getOrderedOrgs.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return orgs(call.param("addressCode"));
            }
        });
        s.route("/gjj/getAgentInfos.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return branches(call.param("ccitycode"), call.param("clongitude"), call.param("clatitude"));
            }
        });
        s.route("/gjj/help.html", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return "公积金账户帮助";
            }
        });
    }

    private static String key(Store.User u, String city, int businessType) {
        return (u == null ? "" : u.appId) + "|" + city + "|" + businessType;
    }

    private static JsonObject centre(String city, int businessType) {
        for (JsonElement e : sSeed.getAsJsonArray("centres")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("addressCode").getAsString().equals(city) && c.get("businessType").getAsInt() == businessType) {
                return c;
            }
        }
        return null;
    }

    private static boolean needsCaptcha(JsonObject centre) {
        for (JsonElement config : centre.getAsJsonArray("config")) {
            for (JsonElement input : config.getAsJsonObject().getAsJsonArray("input")) {
                if (CAPTCHA_NAME.equals(input.getAsJsonObject().get("paramname").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Links of the seed that start with "/" point at this server. */
    private static JsonElement withLinks(StubServer s, JsonElement e) {
        String json = e.toString().replace("\"/gjj/help.html", "\"" + s.url() + "/gjj/help.html");
        return JsonParser.parseString(json);
    }

    private static JsonObject loginConfig(StubServer s, String city, int businessType) {
        JsonObject c = centre(city, businessType);
        if (c == null) {
            return Reply.fail(-3000, "该城市暂不支持");
        }
        JsonObject r = new JsonObject();
        r.add("locname", c.get("locname"));
        r.addProperty("maintainflag", "false");
        r.addProperty("confighint", "");
        r.addProperty("confighintlink", "");
        r.addProperty("addressCode", city);
        r.addProperty("invokeurl", "");
        JsonArray configs = c.getAsJsonArray("config").deepCopy();
        for (JsonElement config : configs) {
            for (JsonElement input : config.getAsJsonObject().getAsJsonArray("input")) {
                input.getAsJsonObject().addProperty("value", "");
            }
        }
        r.add("config", configs);
        r.add("questions", withLinks(s, c.getAsJsonArray("questions")));
        r.add("regards", withLinks(s, c.getAsJsonArray("regards")));
        return Reply.ok(r);
    }

    /** Seven-segment digits (bits a..g), drawn without fonts. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** Draws a new 4-digit code into a PNG; it replaces the code of the key. */
    private static byte[] drawCaptcha(String key) throws Exception {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(sRandom.nextInt(10));
        }
        synchronized (AccountEndpoints.class) {
            sCaptchas.put(key, code.toString());
        }
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF3FA));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0xB0BEC5));
        for (int i = 0; i < 6; i++) {
            g.drawLine(sRandom.nextInt(100), sRandom.nextInt(40), sRandom.nextInt(100), sRandom.nextInt(40));
        }
        g.setColor(new Color(0x1565C0));
        for (int i = 0; i < 4; i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 10 + i * 22, y = 6 + sRandom.nextInt(5), w = 14, h = 12, t = 3;
            int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h}, {x + w - t, y + h, t, h}, {x, y + 2 * h - t, w, t},
                    {x, y + h, t, h}, {x, y, t, h}, {x, y + h - 1, w, t}};
            for (int b = 0; b < 7; b++) {
                if ((bits & (1 << b)) != 0) {
                    g.fillRect(seg[b][0], seg[b][1], seg[b][2], seg[b][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Checks and uses up the captcha of the key; null when it is right. */
    private static synchronized JsonObject checkCaptcha(String key, String given) {
        String expected = sCaptchas.remove(key);
        if (expected == null || given == null || !expected.equals(given.trim())) {
            return Reply.fail(-1002, "验证码错误");
        }
        return null;
    }

    private static synchronized JsonObject bind(StubServer s, Call call, Store.User u) {
        String city = call.param("city");
        int businessType = call.number("businessType", 0);
        JsonObject c = centre(city, businessType);
        if (c == null) {
            return Reply.fail(-3000, "该城市暂不支持");
        }
        JsonObject config = null;
        for (JsonElement e : c.getAsJsonArray("config")) {
            if (e.getAsJsonObject().get("lparam").getAsString().equals(call.param("clogintype"))) {
                config = e.getAsJsonObject();
            }
        }
        if (config == null) {
            return Reply.fail(-1001, "请选择登录方式");
        }
        Map<String, String> given = new HashMap<String, String>();
        String captcha = null;
        for (JsonElement e : config.getAsJsonArray("input")) {
            JsonObject input = e.getAsJsonObject();
            String value = call.param(input.get("paramsubmit").getAsString());
            if (value == null || value.trim().isEmpty()) {
                return Reply.fail(-1001, "请输入" + input.get("paramname").getAsString());
            }
            if (CAPTCHA_NAME.equals(input.get("paramname").getAsString())) {
                captcha = value;
            } else {
                given.put(input.get("paramsubmit").getAsString(), value.trim());
            }
        }
        String key = key(u, city, businessType);
        if (captcha != null) {
            JsonObject refused = checkCaptcha(key, captcha);
            if (refused != null) {
                return refused;
            }
        }
        JsonObject found = null;
        for (JsonElement e : c.getAsJsonArray("accounts")) {
            JsonObject credentials = e.getAsJsonObject().getAsJsonObject("credentials");
            boolean match = true;
            for (Map.Entry<String, String> g : given.entrySet()) {
                JsonElement v = credentials.get(g.getKey());
                match &= v != null && v.getAsString().equals(g.getValue());
            }
            if (match) {
                found = e.getAsJsonObject();
                break;
            }
        }
        if (found == null) {
            Integer failures = sFailures.get(key);
            failures = failures == null ? 1 : failures + 1;
            sFailures.put(key, failures);
            JsonObject r = new JsonObject();
            r.add("errorguide", withLinks(s, c.get("errorguide")));
            return failures >= GUIDE_AFTER_FAILURES
                    ? Reply.fail(-1150, "密码错误次数过多，请按提示处理", r)
                    : Reply.fail(-1003, "账号或密码错误", r);
        }
        sFailures.remove(key);
        List<Bound> accounts = accounts(u);
        Bound b = null;
        for (Bound old : accounts) {
            if (old.centre == c && old.account == found) {
                b = old;
            }
        }
        if (b == null) {
            b = new Bound();
            b.id = sNextId++;
            b.centre = c;
            b.account = found;
            accounts.add(b);
        }
        b.clogintype = call.param("clogintype");
        b.lastUpdated = System.currentTimeMillis();
        sDefault.put(u.appId, b);
        return Reply.ok(accountJson(u, b));
    }

    private static List<Bound> accounts(Store.User u) {
        List<Bound> list = sBound.get(u.appId);
        if (list == null) {
            list = new ArrayList<Bound>();
            sBound.put(u.appId, list);
        }
        return list;
    }

    private static JsonObject firstPage(Bound b) {
        return b.account.getAsJsonArray("list").get(0).getAsJsonObject();
    }

    private static JsonObject accountJson(Store.User u, Bound b) {
        JsonObject page = firstPage(b);
        JsonObject o = new JsonObject();
        o.addProperty("accountId", String.valueOf(b.id));
        o.add("addressCode", b.centre.get("addressCode"));
        o.add("locname", b.centre.get("locname"));
        o.addProperty("businessType", b.centre.get("businessType").getAsInt());
        o.addProperty("clogintype", b.clogintype);
        o.add("caccount", b.account.get("caccount"));
        o.add("crealname", page.get("crealname"));
        o.add("cbalance", page.get("cbalance"));
        o.addProperty("isdefault", sDefault.get(u.appId) == b ? 1 : 0);
        return o;
    }

    private static synchronized JsonObject balance(Call call, Store.User u) {
        Bound b = sDefault.get(u.appId);
        if ("1".equals(call.param("flush"))) {
            if (b == null) {
                return Reply.fail(-1004, "您还没有绑定账户");
            }
            if (needsCaptcha(b.centre)) {
                String city = b.centre.get("addressCode").getAsString();
                int businessType = b.centre.get("businessType").getAsInt();
                String yzm = call.param("yzm");
                if (yzm == null || yzm.trim().isEmpty()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("addressCode", city);
                    r.addProperty("businessType", businessType);
                    return Reply.fail(-2222, "请输入验证码", r);
                }
                JsonObject refused = checkCaptcha(key(u, city, businessType), yzm);
                if (refused != null) {
                    return refused;
                }
            }
            b.lastUpdated = System.currentTimeMillis();
        }
        JsonObject r = new JsonObject();
        r.addProperty("cbalance", b == null ? "" : firstPage(b).get("cbalance").getAsString());
        r.addProperty("icon", u.icon == null ? "" : u.icon);
        r.addProperty("businessType", b == null ? "0" : b.centre.get("businessType").getAsString());
        r.addProperty("updateddays", b == null ? "0"
                : String.valueOf((System.currentTimeMillis() - b.lastUpdated) / DAY_MILLIS));
        return Reply.ok(r);
    }

    private static synchronized JsonObject details(Store.User u) {
        Bound b = sDefault.get(u.appId);
        JsonObject r = new JsonObject();
        r.addProperty("businessType", b == null ? 0 : b.centre.get("businessType").getAsInt());
        r.addProperty("needYzm", b != null && needsCaptcha(b.centre));
        r.add("list", b == null ? new JsonArray() : b.account.getAsJsonArray("list").deepCopy());
        return Reply.ok(r);
    }

    private static synchronized JsonObject accountList(Store.User u) {
        JsonArray list = new JsonArray();
        for (Bound b : accounts(u)) {
            list.add(accountJson(u, b));
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return Reply.ok(r);
    }

    private static Bound find(Store.User u, String accountId) {
        for (Bound b : accounts(u)) {
            if (String.valueOf(b.id).equals(accountId)) {
                return b;
            }
        }
        return null;
    }

    private static synchronized JsonObject setDefault(Store.User u, String accountId) {
        Bound b = find(u, accountId);
        if (b == null) {
            return Reply.fail(-1005, "账户不存在");
        }
        sDefault.put(u.appId, b);
        return Reply.ok(new JsonObject());
    }

    /** Another account (the first bound) becomes the default when the default is unbound. */
    private static synchronized JsonObject unbind(Store.User u, String accountId) {
        Bound b = find(u, accountId);
        if (b == null) {
            return Reply.fail(-1005, "账户不存在");
        }
        List<Bound> accounts = accounts(u);
        accounts.remove(b);
        if (sDefault.get(u.appId) == b) {
            if (accounts.isEmpty()) {
                sDefault.remove(u.appId);
            } else {
                sDefault.put(u.appId, accounts.get(0));
            }
        }
        return Reply.ok(new JsonObject());
    }

    /** Sections by first letter; nearby: the centres of the user's city and its province. */
    private static JsonObject orgs(String city) {
        Map<String, JsonArray> sections = new TreeMap<String, JsonArray>();
        String province = null;
        for (JsonElement e : sSeed.getAsJsonArray("orgs")) {
            if (e.getAsJsonObject().get("ccitycode").getAsString().equals(city)) {
                province = e.getAsJsonObject().get("province").getAsString();
            }
        }
        JsonArray nearby = new JsonArray();
        for (JsonElement e : sSeed.getAsJsonArray("orgs")) {
            JsonObject org = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("corgname", org.get("corgname"));
            item.add("ccitycode", org.get("ccitycode"));
            String letter = org.get("letter").getAsString();
            if (!sections.containsKey(letter)) {
                sections.put(letter, new JsonArray());
            }
            sections.get(letter).add(item);
            if (org.get("province").getAsString().equals(province)) {
                nearby.add(item);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> section : sections.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("sectiontitle", section.getKey());
            group.add("sectionorgs", section.getValue());
            list.add(group);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.add("nearbyOrgList", nearby);
        return Reply.ok(r);
    }

    /** "120.1234567" as the app formats it (grouping commas, maybe a decimal comma); NaN if absent. */
    private static double coordinate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return Double.NaN;
        }
        s = s.trim();
        s = s.indexOf('.') < 0 && s.indexOf(',') == s.lastIndexOf(',') ? s.replace(',', '.') : s.replace(",", "");
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Metres between two points (haversine). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The city's branches; with coordinates each gets its distance and the list is sorted by it. */
    private static JsonObject branches(String city, String longitude, String latitude) {
        JsonObject all = sSeed.getAsJsonObject("branches");
        JsonArray seed = city != null && all.has(city) ? all.getAsJsonArray(city) : new JsonArray();
        final double lng = coordinate(longitude), lat = coordinate(latitude);
        final boolean located = !Double.isNaN(lng) && !Double.isNaN(lat);
        List<JsonObject> items = new ArrayList<JsonObject>();
        final Map<JsonObject, Double> distance = new IdentityHashMap<JsonObject, Double>();
        for (JsonElement e : seed) {
            JsonObject b = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("title", b.get("title"));
            item.add("addr", b.get("addr"));
            item.add("phone", b.get("phone"));
            String text = "";
            if (located) {
                double m = metres(lat, lng, b.get("lat").getAsDouble(), b.get("lng").getAsDouble());
                distance.put(item, m);
                text = m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000);
            }
            item.addProperty("distance", text);
            items.add(item);
        }
        if (located) {
            Collections.sort(items, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(distance.get(a), distance.get(b));
                }
            });
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return Reply.ok(r);
    }
}

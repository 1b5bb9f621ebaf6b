// Stand-in for the payment ("安心缴") backend and its partner: cities, rules, fee calculation, orders, the partner API and pay page.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 缴存业务的替代服务端。
 * Rules, rates and cities come from the "payments" key of seed.json; orders are kept per user,
 * newest first. The pay page stands in for a billing service: it never takes money, so an order it
 * is shown stays "待支付".
 */
public final class PaymentEndpoints {

    /** Partner API key, the same placeholder PaymentOkHttpUtils signs with. */
    static final String PARTNER_KEY = "YOUR_PRIVATE_KEY";
    /** Path of the partner pay page (as in Config.URL_ORDER_CONTINUE_PAY_PAYMENT), served by this host. */
    static final String PAY_PAGE_PATH = "/mobile/fivefund/pay.jsp";
    /** Path the partner would notify on payment; the stand-in partner never pays, so nothing calls it. */
    static final String NOTIFY_PATH = "/gjj/qqxbNotify.go";
    static final String STATUS_PENDING = "待支付";

    private static final Map<String, LinkedList<JsonObject>> ORDERS = new HashMap<>();
    private static long sNextId = 1001;

    private final StubServer mServer;
    private final JsonObject mSeed;

    private PaymentEndpoints(StubServer server) {
        mServer = server;
        mSeed = Seed.get("payments");
    }

    /** A request the rules refuse; its message is the reply's desc. */
    private static final class Refused extends Exception {
        Refused(String desc) {
            super(desc);
        }
    }

    public static void install(StubServer s) {
        final PaymentEndpoints p = new PaymentEndpoints(s);
        s.route("/gjj/getAllQQXBCitys.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return Reply.ok(p.mSeed.getAsJsonArray("provinces").deepCopy());
            }
        });
        s.route("/gjj/checkUserMobileNo.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                if (!p.mobileSupported(call.param("personalMobile"))) {
                    return Reply.fail(2, "该手机号码不支持代缴业务");
                }
                return Reply.ok(new JsonObject());
            }
        });
        s.route("/gjj/getQQXBBasicServiceInfo.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return p.basicInfo(call);
            }
        });
        s.route("/gjj/calculateAllFee.go", new Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                call.requireUser();
                try {
                    JsonObject order = p.compute(call);
                    JsonObject r = new JsonObject();
                    r.addProperty("AMOUNT", order.get("AMOUNT").getAsString());
                    r.addProperty("FEE", order.get("FEE").getAsString());
                    return Reply.ok(r);
                } catch (Refused e) {
                    return Reply.fail(2, e.getMessage());
                }
            }
        });
        s.route("/gjj/submitOrder.go", new Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return p.submit(call);
            }
        });
        s.route("/gjj/getOrderList.go", new Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return p.list(call);
            }
        });
        s.route("/gjj/getOrderDetail.go", new Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                JsonObject order = find(call.requireUser(), call.param("recordId"));
                return order == null ? Reply.fail(2, "订单不存在") : Reply.ok(order);
            }
        });
        s.route(PAY_PAGE_PATH, new Endpoint() {
            @Override
            public Object handle(Call call) {
                return p.payPage(call.param("docNo"));
            }
        });
        s.route("/api.axd", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return partnerApi(call);
            }
        });
    }

    /** The eligibility rule: a mainland mobile number (11 digits from 1) outside the unsupported number ranges. */
    private boolean mobileSupported(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return false;
        }
        for (JsonElement prefix : mSeed.getAsJsonArray("unsupportedMobilePrefixes")) {
            if (mobile.startsWith(prefix.getAsString())) {
                return false;
            }
        }
        return true;
    }

    private JsonObject rules(String cityId) {
        JsonObject all = mSeed.getAsJsonObject("rules");
        return cityId != null && all.has(cityId) ? all.getAsJsonObject(cityId) : null;
    }

    /** The rules of one side ("si" or "af") for this census, or null when that side is not offered. */
    private JsonObject side(String name, String tocity, String censusCityId, String property) {
        JsonObject rules = rules(tocity);
        if (rules == null || !rules.has(name) || cityName(censusCityId) == null
                || !("1".equals(property) || "2".equals(property))) {
            return null;
        }
        JsonObject side = rules.getAsJsonObject(name);
        if (side.has("localCensusOnly") && side.get("localCensusOnly").getAsBoolean()
                && !tocity.equals(censusCityId)) {
            return null;
        }
        return side;
    }

    /** Allowed start months ("yyyy-MM"), counted from the current month by the city's offsets. */
    private static List<String> allowedMonths(JsonObject rules) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM", Locale.US);
        List<String> months = new ArrayList<>();
        for (JsonElement offset : rules.getAsJsonArray("startMonthOffsets")) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, offset.getAsInt());
            months.add(fmt.format(c.getTime()));
        }
        return months;
    }

    private JsonObject basicInfo(Call call) {
        String tocity = call.param("tocity");
        String census = call.param("regResidenceCityId");
        String property = call.param("regResidenceProperty");
        JsonObject r = new JsonObject();
        addSide(r, "si", side("si", tocity, census, property), rules(tocity));
        addSide(r, "af", side("af", tocity, census, property), rules(tocity));
        return Reply.ok(r);
    }

    private static void addSide(JsonObject r, String name, JsonObject side, JsonObject rules) {
        String key = name.toUpperCase(Locale.US);
        r.addProperty("is" + key + "Available", side == null ? 0 : 1);
        if (side != null) {
            r.addProperty(name + "MinNumber", side.get("min").getAsDouble());
            r.addProperty(name + "MaxNumber", side.get("max").getAsDouble());
            JsonArray months = new JsonArray();
            for (String m : allowedMonths(rules)) {
                months.add(m);
            }
            r.add(name + "AllowStartMonth", months);
        }
    }

    /**
     * Checks the chosen sides against the rules and works out the order's money fields: each side
     * costs base × rate × months, the service fee is the city's fee per month of each side.
     */
    private JsonObject compute(Call call) throws Refused {
        String tocity = call.param("tocity");
        JsonObject rules = rules(tocity);
        if (rules == null) {
            throw new Refused("暂不支持该城市的代缴业务");
        }
        String census = call.param("regResidenceCityId");
        String property = call.param("regResidenceProperty");
        if (cityName(census) == null || !("1".equals(property) || "2".equals(property))) {
            throw new Refused("户口信息不正确");
        }
        JsonObject order = new JsonObject();
        double amount = 0;
        int feeMonths = 0;
        boolean any = false;
        String[][] sides = {{"af", "AF", "公积金"}, {"si", "SI", "社保"}};
        for (String[] s : sides) {
            boolean pay = "1".equals(call.param("isPay" + s[1]));
            order.addProperty("ISPAY" + s[1], pay ? "1" : "0");
            if (!pay) {
                continue;
            }
            any = true;
            JsonObject side = side(s[0], tocity, census, property);
            if (side == null) {
                throw new Refused("暂不支持" + s[2] + "代缴");
            }
            double base;
            try {
                base = Double.parseDouble(call.param(s[0] + "BaseNumber"));
            } catch (RuntimeException e) {
                base = -1;
            }
            double min = side.get("min").getAsDouble();
            double max = side.get("max").getAsDouble();
            if (base < min || base > max) {
                throw new Refused(s[2] + "缴存基数需在" + money(min) + "至" + money(max) + "之间");
            }
            String month = call.param(s[0] + "StartMonth");
            if (!allowedMonths(rules).contains(month)) {
                throw new Refused(s[2] + "起缴月份不在可选范围内");
            }
            int maxMonths = rules.get("maxMonths").getAsInt();
            int months;
            try {
                months = Integer.parseInt(call.param(s[0] + "ExcuteMonths"));
            } catch (RuntimeException e) {
                months = 0;
            }
            if (months < 1 || months > maxMonths) {
                throw new Refused(s[2] + "缴存月数需在1至" + maxMonths + "之间");
            }
            JsonElement rate = side.get("rate");
            double r = rate.isJsonObject() ? rate.getAsJsonObject().get(property).getAsDouble() : rate.getAsDouble();
            amount += base * r * months;
            feeMonths += months;
            order.addProperty(s[1] + "STARTMONTY", month);
            order.addProperty(s[1] + "EXCUTEMONTHS", String.valueOf(months));
            order.addProperty(s[1] + "BASENUMBER", money(base));
        }
        if (!any) {
            throw new Refused("请选择缴存项目");
        }
        double fee = rules.get("feePerMonth").getAsDouble() * feeMonths;
        order.addProperty("AMOUNT", money(amount + fee));
        order.addProperty("FEE", money(fee));
        order.addProperty("TOCITYNAME", cityName(tocity));
        order.addProperty("REGRESIDENCECITYNAME", cityName(census));
        order.addProperty("REGRESIDENCEPROPERTY", property);
        return order;
    }

    private Object submit(Call call) throws Exception {
        Store.User user = call.requireUser();
        JsonObject order;
        try {
            order = compute(call);
            String name = call.param("personalName");
            String idCard = call.param("personalIdCardNo");
            String mobile = call.param("personalMobile");
            if (name == null || name.trim().isEmpty() || idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
                throw new Refused("缴存人信息不完整");
            }
            if (!mobileSupported(mobile)) {
                throw new Refused("该手机号码不支持代缴业务");
            }
            order.addProperty("PERSONALNAME", name.trim());
            order.addProperty("PERSONALIDCARDNO", idCard);
            order.addProperty("PERSONALMOBILE", mobile);
            String company = call.param("personalCompany");
            order.addProperty("PERSONALCOMPANY", company == null ? "" : company);
        } catch (Refused e) {
            return Reply.fail(2, e.getMessage());
        }
        synchronized (PaymentEndpoints.class) {
            String id = String.valueOf(sNextId++);
            long now = System.currentTimeMillis();
            order.addProperty("RECORDID", id);
            order.addProperty("DOCNO", "QQXB" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now)) + id);
            order.addProperty("ADDDATE", String.valueOf(now));
            order.addProperty("CURRENTSTATUSNAME", STATUS_PENDING);
            order.addProperty("PAYPAGEURL", mServer.url() + PAY_PAGE_PATH);
            order.addProperty("NOTIFY", mServer.url() + NOTIFY_PATH);
            LinkedList<JsonObject> mine = ORDERS.get(user.appId);
            if (mine == null) {
                mine = new LinkedList<>();
                ORDERS.put(user.appId, mine);
            }
            mine.addFirst(order);
            return Reply.ok(order.deepCopy());
        }
    }

    private Object list(Call call) throws Exception {
        Store.User user = call.requireUser();
        int pn = call.number("pn", 1);
        int ps = call.number("ps", 15);
        JsonArray data = new JsonArray();
        int tr;
        synchronized (PaymentEndpoints.class) {
            List<JsonObject> mine = ORDERS.containsKey(user.appId) ? ORDERS.get(user.appId) : new LinkedList<JsonObject>();
            tr = mine.size();
            for (int i = (pn - 1) * ps; i < Math.min(tr, pn * ps); i++) {
                JsonObject o = mine.get(i);
                JsonObject row = new JsonObject();
                for (String k : new String[]{"RECORDID", "ISPAYAF", "ISPAYSI", "ADDDATE", "AMOUNT", "CURRENTSTATUSNAME"}) {
                    row.add(k, o.get(k));
                }
                data.add(row);
            }
        }
        return Reply.ok(Reply.page(data, pn, ps, tr));
    }

    /** The partner's pay page stand-in: a billing service cannot be reached here, so it never pays. */
    private String payPage(String docNo) {
        String state = "未找到订单";
        synchronized (PaymentEndpoints.class) {
            for (List<JsonObject> orders : ORDERS.values()) {
                for (JsonObject o : orders) {
                    if (o.get("DOCNO").getAsString().equals(docNo)) {
                        state = "订单 " + docNo + " 未支付：本地替代页不能收款";
                    }
                }
            }
        }
        return state;
    }

    /** Partner API: checks the sign PaymentOkHttpUtils makes and echoes what it was asked. */
    private static Object partnerApi(Call call) {
        String api = nz(call.param("api"));
        String t = nz(call.param("t"));
        String sign = LoginEndpoints.md5Hex(PARTNER_KEY + api + nz(call.param("imsi")) + nz(call.param("imei")) + nz(call.param("qd")) + t);
        if (api.isEmpty() || !sign.equalsIgnoreCase(nz(call.param("sign")))) {
            return Reply.fail(2, "签名错误");
        }
        JsonObject r = new JsonObject();
        r.addProperty("api", api);
        r.addProperty("t", t);
        return Reply.ok(r);
    }

    /** A copy of the user's order of that id, or null. */
    private static JsonObject find(Store.User user, String recordId) {
        synchronized (PaymentEndpoints.class) {
            if (ORDERS.containsKey(user.appId)) {
                for (JsonObject o : ORDERS.get(user.appId)) {
                    if (o.get("RECORDID").getAsString().equals(recordId)) {
                        return o.deepCopy();
                    }
                }
            }
            return null;
        }
    }

    private String cityName(String cityId) {
        for (JsonElement p : mSeed.getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("city")) {
                if (c.getAsJsonObject().get("cityId").getAsString().equals(cityId)) {
                    return c.getAsJsonObject().get("cityName").getAsString();
                }
            }
        }
        return null;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}

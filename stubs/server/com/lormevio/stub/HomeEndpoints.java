// Stand-in for the home part of the app's backend: cities, news, all services, the remote config file and the calculator page.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The supported cities of seed.json "home" ("cities": code, name, id, index letter, hot or not),
 * the articles ("articles": city, type, title, date, image, page; a city of "" is news for every
 * city), the service groups of the all-services page ("services"; "${server}" in a target stands
 * for this server's address) and the remote config file the home screen fetches (cfg).
 */
public final class HomeEndpoints {

    /** The config file's default body: the loan tab and the home tiles on. */
    public static final String DEFAULT_CONFIG = "{\"cfg\":1}";

    private static final JsonObject sSeed = Seed.get("home");
    private static String sConfig = DEFAULT_CONFIG;

    private HomeEndpoints() {
    }

    /** Replaces the body of the remote config file (any text; tests set e.g. {"cfg":0}). */
    public static synchronized void setConfig(String body) {
        sConfig = body;
    }

    private static synchronized String config() {
        return sConfig;
    }

    public static void install(final StubServer s) {
        s.route("/app/android/jz/gjj/cfg/cfg_sbgjjgj.json", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return config();
            }
        });
        s.route("/gjj/getCityCodes.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                JsonObject r = new JsonObject();
                r.add("list", cities(false));
                return Reply.ok(r);
            }
        });
        s.route("/gjj/getOrderedCitys.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return orderedCities();
            }
        });
        s.route("/gjj/gonggao.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return news(call.param("addressCode"), call.param("articleType"),
                        call.number("pn", 1), call.number("ps", 15));
            }
        });
        s.route("/gjj/getAllServicesUiConfig.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                JsonObject r = new JsonObject();
                r.add("entrys", JsonParser.parseString(
                        sSeed.get("services").toString().replace("${server}", s.url())));
                return Reply.ok(r);
            }
        });
        s.route("/tools/daikuan.html", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return "<html><body><h3>房贷计算器</h3></body></html>";
            }
        });
        s.route("/app/material/changjianwenti.html", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return "<html><body><h3>常见问题</h3></body></html>";
            }
        });
    }

    /** The cities as the app's SupportCity.ListEntity (code, name, id); only the hot ones if asked. */
    private static JsonArray cities(boolean hotOnly) {
        JsonArray list = new JsonArray();
        for (JsonElement e : sSeed.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (!hotOnly || c.get("hot").getAsBoolean()) {
                list.add(entity(c));
            }
        }
        return list;
    }

    private static JsonObject entity(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("ccitycode", c.get("ccitycode"));
        o.add("ccityname", c.get("ccityname"));
        o.add("icityid", c.get("icityid"));
        return o;
    }

    /** Hot cities, then all cities grouped under their index letters in letter order. */
    private static JsonObject orderedCities() {
        Map<String, JsonArray> groups = new TreeMap<String, JsonArray>();
        for (JsonElement e : sSeed.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            String letter = c.get("letter").getAsString();
            if (!groups.containsKey(letter)) {
                groups.put(letter, new JsonArray());
            }
            groups.get(letter).add(entity(c));
        }
        JsonArray all = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject section = new JsonObject();
            section.addProperty("sectiontitle", g.getKey());
            section.add("sectioncitys", g.getValue());
            all.add(section);
        }
        JsonObject r = new JsonObject();
        r.add("hotcity", cities(true));
        r.add("allcitys", all);
        return Reply.ok(r);
    }

    /** One page of the articles of a type for the city (and those for every city), newest first. */
    private static JsonObject news(String city, String type, int pn, int ps) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : sSeed.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            String at = a.get("city").getAsString();
            if (a.get("articleType").getAsString().equals(type) && (at.isEmpty() || at.equals(city))) {
                found.add(a);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject l, JsonObject r) {
                return r.get("ndate").getAsString().compareTo(l.get("ndate").getAsString());
            }
        });
        JsonArray data = new JsonArray();
        for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
            JsonObject a = found.get(i);
            JsonObject row = new JsonObject();
            for (String k : new String[]{"ntitle", "ndate", "img", "arcUrl"}) {
                row.add(k, a.get(k));
            }
            data.add(row);
        }
        return Reply.ok(Reply.page(data, pn, ps, found.size()));
    }
}

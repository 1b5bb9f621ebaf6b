// Stand-in for the backend's JSON answer envelope {"code","desc","results"}.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds the answer envelope the app reads: code as a string of digits, desc, results.
 */
public final class Reply {

    private Reply() {
    }

    /** {"code":"1","desc":"","results":results} (results left out when null). */
    public static JsonObject ok(JsonElement results) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("desc", "");
        if (results != null) {
            o.add("results", results);
        }
        return o;
    }

    /**
     * The results of one page of a list: {"data":data,"page":{"pn","tp","tr"}} for page pn of ps
     * rows out of tr.
     */
    public static JsonObject page(JsonArray data, int pn, int ps, int tr) {
        JsonObject page = new JsonObject();
        page.addProperty("pn", String.valueOf(pn));
        page.addProperty("tp", String.valueOf((tr + ps - 1) / ps));
        page.addProperty("tr", String.valueOf(tr));
        JsonObject r = new JsonObject();
        r.add("data", data);
        r.add("page", page);
        return r;
    }

    /** {"code":"code","desc":desc} */
    public static JsonObject fail(int code, String desc) {
        return fail(code, desc, null);
    }

    /** {"code":"code","desc":desc,"results":results} (results left out when null). */
    public static JsonObject fail(int code, String desc, JsonElement results) {
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(code));
        o.addProperty("desc", desc == null ? "" : desc);
        if (results != null) {
            o.add("results", results);
        }
        return o;
    }
}

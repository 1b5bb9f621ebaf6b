// Stand-in for the backend's operator-managed data: reads stubs/server/seed.json.
package com.lormevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The seed data of each area: the top-level key of seed.json named after the area. Read from
 * stubs/server/seed.json in the project folder (where Maven and the standalone command run).
 */
public final class Seed {

    private static JsonObject sRoot;

    private Seed() {
    }

    /** A fresh copy of the area's object, or an empty object. */
    public static synchronized JsonObject get(String area) {
        if (sRoot == null) {
            sRoot = load();
        }
        JsonElement e = sRoot.get(area);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private static JsonObject load() {
        try {
            Reader r = new InputStreamReader(new FileInputStream("stubs/server/seed.json"), "UTF-8");
            try {
                return JsonParser.parseReader(r).getAsJsonObject();
            } finally {
                r.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad or missing stubs/server/seed.json", e);
        }
    }
}

// Stand-in for the backend's operator-managed data: reads stubs/server/seed.json.
package com.lormevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The seed data of each area: the top-level key of seed.json named after the area.
 * Looked up on the class path (/seed.json), then as a file (system property funds.seed,
 * stubs/server/seed.json, seed.json).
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
            InputStream in = Seed.class.getResourceAsStream("/seed.json");
            if (in == null) {
                String[] paths = {System.getProperty("funds.seed"), "stubs/server/seed.json", "seed.json"};
                for (String p : paths) {
                    if (p != null && new File(p).isFile()) {
                        in = new FileInputStream(p);
                        break;
                    }
                }
            }
            if (in == null) {
                System.out.println("[stub] seed.json not found, areas start empty");
                return new JsonObject();
            }
            Reader r = new InputStreamReader(in, "UTF-8");
            try {
                return JsonParser.parseReader(r).getAsJsonObject();
            } finally {
                r.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }
}

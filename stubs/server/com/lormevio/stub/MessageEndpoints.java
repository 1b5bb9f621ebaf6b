// Stand-in for the backend's system-message endpoint (querySystemMessage.go) and the files it names.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * System messages. Every user's inbox is the seed's "messages" list (newest first), sent by the
 * sender the seed names (icon, nickname). Paths in the seed that start with "/" (the sender's icon,
 * the pages of type 0 messages) are served here and answered as full URLs of this server.
 */
public final class MessageEndpoints {

    private static final int DEFAULT_PAGE_SIZE = 15;

    private MessageEndpoints() {
    }

    public static void install(final StubServer s) {
        final JsonObject seed = Seed.get("messages");
        s.route("/user/querySystemMessage.go", new Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                call.requireUser();
                JsonArray inbox = seed.getAsJsonArray("inbox");
                int pn = call.number("pn", 1);
                int ps = call.number("ps", DEFAULT_PAGE_SIZE);
                int tr = inbox.size();

                JsonArray data = new JsonArray();
                for (int i = (pn - 1) * ps; i < Math.min(tr, pn * ps); i++) {
                    JsonObject msg = inbox.get(i).getAsJsonObject().deepCopy();
                    msg.addProperty("target", full(s, msg.get("target").getAsString()));
                    data.add(msg);
                }
                JsonObject results = Reply.page(data, pn, ps, tr);
                results.addProperty("icon", full(s, seed.get("icon").getAsString()));
                results.addProperty("nickname", seed.get("nickname").getAsString());
                return Reply.ok(results);
            }
        });

        s.route(seed.get("icon").getAsString(), new Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                return icon();
            }
        });
        for (JsonElement e : seed.getAsJsonArray("inbox")) {
            final JsonObject msg = e.getAsJsonObject();
            String target = msg.get("target").getAsString();
            if (msg.get("type").getAsInt() == 0 && target.startsWith("/")) {
                s.route(target, new Endpoint() {
                    @Override
                    public Object handle(Call call) throws Exception {
                        return "<html><head><meta charset=\"utf-8\"><title>" + msg.get("title").getAsString()
                                + "</title></head><body><p>" + msg.get("content").getAsString()
                                + "</p></body></html>";
                    }
                });
            }
        }
    }

    /** A path of this server as a full URL; anything else unchanged. */
    private static String full(StubServer s, String path) {
        return path.startsWith("/") ? s.url() + path : path;
    }

    /** The sender's icon: a plain coloured square. */
    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

// Stand-in for the loan part of the app's backend: loanPageConfig.go and loanApplyClick.go.
package com.lormevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Loan products from the seed's "loans" key, filtered by the caller's city; every apply click is
 * counted and shows in the next page config.
 */
public final class LoanEndpoints {

    /** Product type of the VIP list; every other type goes to the general list. */
    private static final int TYPE_VIP = 1;

    private final Map<String, Integer> mApplyCounts = new HashMap<String, Integer>();

    public static void install(final StubServer s) {
        final LoanEndpoints loans = new LoanEndpoints();
        s.route("/gjj/loanPageConfig.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return loans.pageConfig(s.url(), call.param("addressCode"));
            }
        });
        s.route("/loan/loanApplyClick.go", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return loans.applyClick(call.param("loanProductId"));
            }
        });
        s.route("/loan/product.html", new Endpoint() {
            @Override
            public Object handle(Call call) {
                return "<html><body><h3>" + call.param("id") + "</h3></body></html>";
            }
        });
    }

    /** The data sits at the top level; code 0 when the city has no product (banner only). */
    private synchronized JsonObject pageConfig(String url, String cityCode) {
        JsonObject seed = Seed.get("loans");
        JsonArray vip = new JsonArray();
        JsonArray general = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject().deepCopy();
            String id = product.get("cloanProId").getAsString();
            if (cityCode == null
                    || !Arrays.asList(product.get("ccityCodes").getAsString().split(";")).contains(cityCode)) {
                continue;
            }
            Integer clicks = mApplyCounts.get(id);
            product.addProperty("iapplyNum", product.get("iapplyNum").getAsInt() + (clicks == null ? 0 : clicks));
            product.addProperty("chref", url + "/loan/product.html?id=" + id);
            (product.get("iloanType").getAsInt() == TYPE_VIP ? vip : general).add(product);
        }
        JsonObject reply = Reply.ok(null);
        reply.add("banner", seed.get("banner"));
        if (vip.size() == 0 && general.size() == 0) {
            reply.addProperty("code", "0");
        } else {
            reply.add("vipLoanPro", vip);
            reply.add("generalLoanPro", general);
        }
        return reply;
    }

    private synchronized JsonObject applyClick(String productId) {
        for (JsonElement e : Seed.get("loans").getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("cloanProId").getAsString().equals(productId)) {
                Integer clicks = mApplyCounts.get(productId);
                mApplyCounts.put(productId, clicks == null ? 1 : clicks + 1);
                return Reply.ok(new JsonObject());
            }
        }
        return Reply.fail(-1001, "贷款产品不存在");
    }
}

/*
 * Holds one bound account read from JSON with the opt getters, so missing keys never throw.
 * fromJson overwrites the fields in place and the getters return them. Every field is a String or
 * an int, so all of them travel with the Serializable object.
 */
package com.lormevio.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 绑定的公积金/社保账户。
 * Passed between account screens as the Serializable extra "PARAM_GJJDATA". fromJson takes either
 * the whole response of the bind request (it descends into "results") or one account object.
 */
public class GjjAccountData implements Serializable {

    private String accountId;
    private String locname; /*公积金中心名称*/
    private String caccount;
    private String crealname;
    private String cbalance;
    private int isdefault; /*1为当前默认账户*/

    /**
     * Missing string keys become "". A null argument leaves the previous values. If "results"
     * exists but is not an object, optJSONObject returns null and the root object is read instead.
     */
    public void fromJson(JSONObject jobj) {
        if (jobj != null) {
            JSONObject results = jobj.optJSONObject("results");
            if (results != null) {
                jobj = results;
            }
            accountId = jobj.optString("accountId");
            locname = jobj.optString("locname");
            caccount = jobj.optString("caccount");
            crealname = jobj.optString("crealname");
            cbalance = jobj.optString("cbalance");
            // A missing or non-numeric value gives 0. A string "1" is coerced by optInt, so it
            // still reads as the default account.
            isdefault = jobj.optInt("isdefault");
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public String getLocname() {
        return locname;
    }

    public String getCaccount() {
        return caccount;
    }

    public String getCrealname() {
        return crealname;
    }

    public String getCbalance() {
        return cbalance;
    }

    public int getIsdefault() {
        return isdefault;
    }

    @Override
    public String toString() {
        // The output includes the real name and the account number.
        return "GjjAccountData{" +
                "accountId='" + accountId + '\'' +
                ", locname='" + locname + '\'' +
                ", caccount='" + caccount + '\'' +
                ", crealname='" + crealname + '\'' +
                ", cbalance='" + cbalance + '\'' +
                ", isdefault=" + isdefault +
                '}';
    }
}

/*
 * User profile read from a JSON object whose keys are the upper-case field names. fromJson
 * overwrites the four fields in place, so calling it again with a newer object refreshes the same
 * instance.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * 用户资料。
 */
public class GjjUserInfo {

    private String CICON; /*头像地址*/
    private String CNICKNAME;
    private String CMOBILENO;
    private String CREALNAME;

    /**
     * A null object leaves every field unchanged. Missing keys give "", never null.
     */
    public void fromJson(JSONObject jobj) {
        if (jobj != null) {
            CICON = jobj.optString("CICON");
            CNICKNAME = jobj.optString("CNICKNAME");
            CMOBILENO = jobj.optString("CMOBILENO");
            CREALNAME = jobj.optString("CREALNAME");
        }
    }

    public String getCICON() {
        return CICON;
    }

    /**
     * The nickname, sent under the key CNICKNAME.
     */
    public String getUserNickName() {
        return CNICKNAME;
    }

    public String getCMOBILENO() {
        return CMOBILENO;
    }

    public String getCREALNAME() {
        return CREALNAME;
    }

    @Override
    public String toString() {
        // Prints all four fields exactly as parsed, including the mobile number and real name.
        return "GjjUserInfo{" +
                "CICON='" + CICON + '\'' +
                ", CNICKNAME='" + CNICKNAME + '\'' +
                ", CMOBILENO='" + CMOBILENO + '\'' +
                ", CREALNAME='" + CREALNAME + '\'' +
                '}';
    }
}

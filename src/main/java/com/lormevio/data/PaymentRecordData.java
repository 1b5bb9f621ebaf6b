/*
 * Holds one order row: fromJson copies six values from a JSON object and the getters read them
 * back. The status name is the only field that can be changed after parsing. Fields stay null
 * (strings) or 0 (flags) until fromJson gets a non-null object.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * 安心缴订单列表中的一条记录。
 */
public class PaymentRecordData {

    private int ISPAYAF; /*1为缴公积金*/
    private int ISPAYSI; /*1为缴社保*/
    /**
     * Kept as text even though it holds milliseconds, so a reader must turn it into a number
     * before formatting it as a time.
     */
    private String ADDDATE; /*下单时间，毫秒*/
    /**
     * Stored exactly as the server sent it; nothing here converts it to a number or formats it.
     */
    private String AMOUNT;
    private String CURRENTSTATUSNAME;
    private String RECORDID;

    /**
     * A null object leaves every field unchanged. Missing keys give "" for strings and 0 for ints,
     * never null; the flags may come as "1" or 1.
     */
    public void fromJson(JSONObject jobj) {
        if (jobj != null) {
            ISPAYAF = jobj.optInt("ISPAYAF");
            ISPAYSI = jobj.optInt("ISPAYSI");
            ADDDATE = jobj.optString("ADDDATE");
            AMOUNT = jobj.optString("AMOUNT");
            CURRENTSTATUSNAME = jobj.optString("CURRENTSTATUSNAME");
            RECORDID = jobj.optString("RECORDID");
        }
    }

    public int getISPAYAF() {
        return ISPAYAF;
    }

    public int getISPAYSI() {
        return ISPAYSI;
    }

    public String getADDDATE() {
        return ADDDATE;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public String getCURRENTSTATUSNAME() {
        return CURRENTSTATUSNAME;
    }

    /**
     * A later fromJson call overwrites whatever value is set here.
     */
    public void setCURRENTSTATUSNAME(String CURRENTSTATUSNAME) {
        this.CURRENTSTATUSNAME = CURRENTSTATUSNAME;
    }

    public String getRECORDID() {
        return RECORDID;
    }

    /**
     * Strings are quoted, so a field that was never parsed prints as 'null' and a missing key
     * prints as ''.
     */
    @Override
    public String toString() {
        return "PaymentRecordData{" +
                "ISPAYAF=" + ISPAYAF +
                ", ISPAYSI=" + ISPAYSI +
                ", ADDDATE='" + ADDDATE + '\'' +
                ", AMOUNT='" + AMOUNT + '\'' +
                ", CURRENTSTATUSNAME='" + CURRENTSTATUSNAME + '\'' +
                ", RECORDID='" + RECORDID + '\'' +
                '}';
    }
}

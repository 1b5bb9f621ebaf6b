/*
 * One order's details, with a field for each server key, exposed through getters and a single
 * setter. Nothing is parsed or checked here: amounts, flags, months and bases all stay strings.
 * Callers therefore compare flags with "1".equals and must parse numbers themselves, handling
 * empty or missing values. Unlike the record and city types, this class is not Serializable, so it
 * cannot go into an intent extra as a Serializable.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 安心缴订单详情。
 * Every value is the server's string, flags included ("1".equals(...)). AFSTARTMONTY and
 * SISTARTMONTY are the keys as the server spells them.
 */
@JsonObject
public class PaymentDetailData {

    private String ISPAYAF; /*是否缴公积金，"1"为是*/
    private String ISPAYSI; /*是否缴社保，"1"为是*/
    private String CURRENTSTATUSNAME; /*状态名称*/
    private String AMOUNT; /*总金额*/
    private String FEE; /*服务费*/
    private String RECORDID;
    private String DOCNO; /*合作方订单号*/
    private String PERSONALNAME;
    private String PERSONALMOBILE;
    private String PERSONALIDCARDNO;
    private String PERSONALCOMPANY;
    private String REGRESIDENCECITYNAME; /*户口所在地*/
    private String REGRESIDENCEPROPERTY; /*"1"城镇，"2"农村*/
    private String TOCITYNAME; /*缴存城市*/
    /**
     * These fields share their prefix with ISPAYAF. Nothing here checks them against that flag, so
     * read them together with it.
     */
    private String AFSTARTMONTY;
    private String AFEXCUTEMONTHS;
    private String AFBASENUMBER;
    /**
     * These are the same three values for the SI prefix; read them together with ISPAYSI.
     */
    private String SISTARTMONTY;
    private String SIEXCUTEMONTHS;
    private String SIBASENUMBER;
    private String PAYPAGEURL; /*支付页地址*/
    private String NOTIFY; /*支付结果通知地址*/

    public String getISPAYAF() {
        return ISPAYAF;
    }

    public String getISPAYSI() {
        return ISPAYSI;
    }

    public String getCURRENTSTATUSNAME() {
        return CURRENTSTATUSNAME;
    }

    /**
     * This is the only setter, so the status name is the one value a caller can change after
     * parsing. The other fields stay as the server sent them.
     */
    public void setCURRENTSTATUSNAME(String CURRENTSTATUSNAME) {
        this.CURRENTSTATUSNAME = CURRENTSTATUSNAME;
    }

    /**
     * Returned as sent and possibly empty; parse it before doing any arithmetic.
     */
    public String getAMOUNT() {
        return AMOUNT;
    }

    public String getFEE() {
        return FEE;
    }

    public String getRECORDID() {
        return RECORDID;
    }

    public String getDOCNO() {
        return DOCNO;
    }

    public String getPERSONALNAME() {
        return PERSONALNAME;
    }

    public String getPERSONALMOBILE() {
        return PERSONALMOBILE;
    }

    public String getPERSONALIDCARDNO() {
        return PERSONALIDCARDNO;
    }

    public String getPERSONALCOMPANY() {
        return PERSONALCOMPANY;
    }

    public String getREGRESIDENCECITYNAME() {
        return REGRESIDENCECITYNAME;
    }

    public String getREGRESIDENCEPROPERTY() {
        return REGRESIDENCEPROPERTY;
    }

    public String getTOCITYNAME() {
        return TOCITYNAME;
    }

    public String getAFSTARTMONTY() {
        return AFSTARTMONTY;
    }

    public String getAFEXCUTEMONTHS() {
        return AFEXCUTEMONTHS;
    }

    public String getAFBASENUMBER() {
        return AFBASENUMBER;
    }

    public String getSISTARTMONTY() {
        return SISTARTMONTY;
    }

    public String getSIEXCUTEMONTHS() {
        return SIEXCUTEMONTHS;
    }

    public String getSIBASENUMBER() {
        return SIBASENUMBER;
    }

    public String getPAYPAGEURL() {
        return PAYPAGEURL;
    }

    public String getNOTIFY() {
        return NOTIFY;
    }

    @Override
    public String toString() {
        // Prints every field with its name, including PERSONALIDCARDNO and PERSONALMOBILE; null
        // fields show as null.
        return "PaymentDetailData{" +
                "ISPAYAF='" + ISPAYAF + '\'' +
                ", ISPAYSI='" + ISPAYSI + '\'' +
                ", CURRENTSTATUSNAME='" + CURRENTSTATUSNAME + '\'' +
                ", AMOUNT='" + AMOUNT + '\'' +
                ", FEE='" + FEE + '\'' +
                ", RECORDID='" + RECORDID + '\'' +
                ", DOCNO='" + DOCNO + '\'' +
                ", PERSONALNAME='" + PERSONALNAME + '\'' +
                ", PERSONALMOBILE='" + PERSONALMOBILE + '\'' +
                ", PERSONALIDCARDNO='" + PERSONALIDCARDNO + '\'' +
                ", PERSONALCOMPANY='" + PERSONALCOMPANY + '\'' +
                ", REGRESIDENCECITYNAME='" + REGRESIDENCECITYNAME + '\'' +
                ", REGRESIDENCEPROPERTY='" + REGRESIDENCEPROPERTY + '\'' +
                ", TOCITYNAME='" + TOCITYNAME + '\'' +
                ", AFSTARTMONTY='" + AFSTARTMONTY + '\'' +
                ", AFEXCUTEMONTHS='" + AFEXCUTEMONTHS + '\'' +
                ", AFBASENUMBER='" + AFBASENUMBER + '\'' +
                ", SISTARTMONTY='" + SISTARTMONTY + '\'' +
                ", SIEXCUTEMONTHS='" + SIEXCUTEMONTHS + '\'' +
                ", SIBASENUMBER='" + SIBASENUMBER + '\'' +
                ", PAYPAGEURL='" + PAYPAGEURL + '\'' +
                ", NOTIFY='" + NOTIFY + '\'' +
                '}';
    }
}

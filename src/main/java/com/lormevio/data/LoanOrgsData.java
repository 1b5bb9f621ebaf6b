/*
 * Plain holder for one loan product: city codes, link, product id and name, logo, counts and state
 * numbers, money and rate fields, and a tag. Unlike the other data classes here it carries no
 * @JsonObject marker and is not Serializable. Its fields default to null or 0 until their setters
 * run.
 */
package com.lormevio.data;

public class LoanOrgsData {

    private String ccityCodes;

    private String chref;
    private String cloanProId;
    private String cloanProName;
    /*贷款机构的logo地址*/
    private String clogo;
    /**
     * The int fields iapplyNum, iloanType, iservice and istate read 0 when never set, so a 0
     * cannot be told apart from a value that was never assigned.
     */
    private int iapplyNum;
    private int iloanType;
    /**
     * Despite the i prefix, imaxMoney, imonthMoney and isuccessRate are Strings; callers must
     * parse them before comparing or adding.
     */
    private String imaxMoney;
    private String imonthMoney;
    private int iservice;
    private int istate;
    private String isuccessRate;

    private String ctag;

    public String getCcityCodes() {
        return ccityCodes;
    }

    public void setCcityCodes(String ccityCodes) {
        this.ccityCodes = ccityCodes;
    }

    public String getChref() {
        return chref;
    }

    public void setChref(String chref) {
        this.chref = chref;
    }

    public String getCloanProId() {
        return cloanProId;
    }

    public void setCloanProId(String cloanProId) {
        this.cloanProId = cloanProId;
    }

    public String getCloanProName() {
        return cloanProName;
    }

    public void setCloanProName(String cloanProName) {
        this.cloanProName = cloanProName;
    }

    public String getClogo() {
        return clogo;
    }

    public void setClogo(String clogo) {
        this.clogo = clogo;
    }

    public int getIapplyNum() {
        return iapplyNum;
    }

    public void setIapplyNum(int iapplyNum) {
        this.iapplyNum = iapplyNum;
    }

    public int getIloanType() {
        return iloanType;
    }

    public void setIloanType(int iloanType) {
        this.iloanType = iloanType;
    }

    public String getImaxMoney() {
        return imaxMoney;
    }

    public void setImaxMoney(String imaxMoney) {
        this.imaxMoney = imaxMoney;
    }

    public String getImonthMoney() {
        return imonthMoney;
    }

    public void setImonthMoney(String imonthMoney) {
        this.imonthMoney = imonthMoney;
    }

    public int getIservice() {
        return iservice;
    }

    public void setIservice(int iservice) {
        this.iservice = iservice;
    }

    public int getIstate() {
        return istate;
    }

    public void setIstate(int istate) {
        this.istate = istate;
    }

    public String getIsuccessRate() {
        return isuccessRate;
    }

    public void setIsuccessRate(String isuccessRate) {
        this.isuccessRate = isuccessRate;
    }

    public String getCtag() {
        return ctag;
    }

    public void setCtag(String ctag) {
        this.ctag = ctag;
    }

    /**
     * Lists every field, wrapping the string ones in single quotes while ints print bare, so a
     * null string shows as 'null'.
     */
    @Override
    public String toString() {
        return "LoanOrgsData{" +
                "ccityCodes='" + ccityCodes + '\'' +
                ", chref='" + chref + '\'' +
                ", cloanProId='" + cloanProId + '\'' +
                ", cloanProName='" + cloanProName + '\'' +
                ", clogo='" + clogo + '\'' +
                ", iapplyNum=" + iapplyNum +
                ", iloanType=" + iloanType +
                ", imaxMoney='" + imaxMoney + '\'' +
                ", imonthMoney='" + imonthMoney + '\'' +
                ", iservice=" + iservice +
                ", istate=" + istate +
                ", isuccessRate='" + isuccessRate + '\'' +
                ", ctag='" + ctag + '\'' +
                '}';
    }
}

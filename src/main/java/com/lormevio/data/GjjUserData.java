package com.lormevio.data;

import org.json.JSONObject;

/**
 * 首页头部的账户余额信息。
 */
public class GjjUserData {

    /**
     * Empty when no account is bound. May carry formatting such as "12,345.60元".
     */
    private String cbalance;
    private String icon;
    private String businessType; /*"1"社保，其他为公积金*/
    private String updateddays; /*距上次更新的天数*/

    /**
     * A null object leaves every field unchanged. Missing keys give "", never null; a numeric
     * businessType or updateddays becomes its text.
     */
    public void fromJson(JSONObject jobj) {
        if (jobj != null) {
            cbalance = jobj.optString("cbalance");
            icon = jobj.optString("icon");
            businessType = jobj.optString("businessType");
            updateddays = jobj.optString("updateddays");
        }
    }

    public String getCbalance() {
        return cbalance;
    }

    public void setCbalance(String cbalance) {
        this.cbalance = cbalance;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getUpdateddays() {
        return updateddays;
    }

    public void setUpdateddays(String updateddays) {
        this.updateddays = updateddays;
    }

    @Override
    public String toString() {
        return "GjjUserData{" +
                "cbalance='" + cbalance + '\'' +
                ", icon='" + icon + '\'' +
                ", businessType='" + businessType + '\'' +
                ", updateddays='" + updateddays + '\'' +
                '}';
    }
}

package com.lormevio.data;

import org.json.JSONObject;

/**
 * 附近的公积金服务网点。
 */
public class GjjLocData {

    private String title;
    private String addr;
    /**
     * Shown as sent, e.g. "1.2km". Empty when no position was sent with the request.
     */
    private String distance;
    private String phone;

    /**
     * A null object leaves every field unchanged. Missing keys give "", never null.
     */
    public void fromJson(JSONObject jobj) {
        if (jobj != null) {
            title = jobj.optString("title");
            addr = jobj.optString("addr");
            distance = jobj.optString("distance");
            phone = jobj.optString("phone");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getAddr() {
        return addr;
    }

    public String getDistance() {
        return distance;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        return "GjjLocData{" +
                "title='" + title + '\'' +
                ", addr='" + addr + '\'' +
                ", distance='" + distance + '\'' +
                '}';
    }
}

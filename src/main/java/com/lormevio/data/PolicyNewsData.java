/*
 * Holds one article entry filled only by fromJson and read through getters. There are no setters,
 * so every field stays null until fromJson gets a non-null object.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * 资讯/政策文章。
 */
public class PolicyNewsData {

    /**
     * Stored as received; no base address is joined to this path here.
     */
    private String img; /*图片相对路径*/
    private String ntitle;
    private String ndate;
    private String arcUrl; /*文章相对路径*/

    /**
     * A null object leaves every field unchanged. Missing keys give "", never null.
     */
    public void fromJson(JSONObject jobj) {
        if (jobj != null) {
            img = jobj.optString("img");
            ntitle = jobj.optString("ntitle");
            ndate = jobj.optString("ndate");
            arcUrl = jobj.optString("arcUrl");
        }
    }

    public String getImg() {
        return img;
    }

    public String getNtitle() {
        return ntitle;
    }

    public String getNdate() {
        return ndate;
    }

    public String getArcUrl() {
        return arcUrl;
    }

    /**
     * Strings are quoted, so null prints as 'null' and an empty value prints as ''.
     */
    @Override
    public String toString() {
        return "PolicyNewsData{" +
                "img='" + img + '\'' +
                ", ntitle='" + ntitle + '\'' +
                ", ndate='" + ndate + '\'' +
                ", arcUrl='" + arcUrl + '\'' +
                '}';
    }
}

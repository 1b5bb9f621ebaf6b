/*
 * Parses one system message from JSON into fields that are only read through getters. No setters
 * exist, so fromJson is the only shown code that changes the fields after construction.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * 系统消息。
 */
public class PushMessageData {

    private String pushdate; /*推送时间，原样显示*/
    private String content;
    /**
     * 0: target is a web url; otherwise target is an intent uri ("pkg" stands for the package
     * name).
     */
    private int type;
    private String title;
    private String target;

    /**
     * Missing string keys become "". A missing or non-numeric type becomes 0, which selects the
     * web-url case. A null object leaves every field as it was, which is null or 0 on a fresh
     * instance.
     */
    public void fromJson(JSONObject jobj) {
        if (jobj != null) {
            pushdate = jobj.optString("pushdate");
            content = jobj.optString("content");
            type = jobj.optInt("type");
            title = jobj.optString("title");
            target = jobj.optString("target");
        }
    }

    public String getPushdate() {
        return pushdate;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "PushMessageData{" +
                "pushdate='" + pushdate + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", target='" + target + '\'' +
                '}';
    }
}

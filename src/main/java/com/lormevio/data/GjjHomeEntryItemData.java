package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 首页入口/banner/服务中心的一项。
 */
@JsonObject
public class GjjHomeEntryItemData {

    /**
     * 0: target is a web url; 1: target is an intent uri ("pkg" stands for the package name).
     */
    private int type;
    private String title;
    /**
     * res://drawableName or an http url.
     */
    private String img;
    private String target;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "GjjHomeEntryItemData{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", target='" + target + '\'' +
                '}';
    }
}

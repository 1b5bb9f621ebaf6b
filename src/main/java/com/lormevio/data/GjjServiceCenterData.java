/*
 * A titled group of entry items with getters only. The content list can go straight to
 * HomeEntryAdapter, whose resetData turns a null list into an empty one.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * 全部服务中的一组服务。
 */
@JsonObject
public class GjjServiceCenterData {

    private String firsttitle; /*分组标题*/
    private List<GjjHomeEntryItemData> content;

    public String getFirsttitle() {
        return firsttitle;
    }

    public List<GjjHomeEntryItemData> getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "GjjServiceCenterData{" +
                "firsttitle='" + firsttitle + '\'' +
                ", content=" + content +
                '}';
    }
}

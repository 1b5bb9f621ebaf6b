/*
 * Wraps an ungrouped city list, reusing SupportCity.ListEntity for each entry. The class has no
 * parser or setter, so getList stays null until its private field is filled.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * 支持的城市列表(不分组)。
 */
@JsonObject
public class SupportCityList {

    private List<SupportCity.ListEntity> list;

    public List<SupportCity.ListEntity> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "SupportCityList{" +
                "list=" + list +
                '}';
    }
}

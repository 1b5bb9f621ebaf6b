/*
 * Holds the set of supported cities: a flat list of hot cities and all cities grouped into
 * sections, each section being a title with its ListEntity cities. ListEntity carries a city code,
 * a name, a numeric id and the grouping letter. Both nested classes are Serializable, but
 * SupportCity itself is not.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 封装支持的城市类。
 */
@JsonObject
public class SupportCity {

    /**
     * 该model封装了热门城市和所有城市数据。
     */
    private List<ListEntity> hotcity;
    /**
     * Null until setAllcitys runs; sections keep whatever order the list holds.
     */
    private List<GroupEntity> allcitys;

    public List<ListEntity> getHotcity() {
        return hotcity;
    }

    public void setHotcity(List<ListEntity> hotcity) {
        this.hotcity = hotcity;
    }

    public List<GroupEntity> getAllcitys() {
        return allcitys;
    }

    public void setAllcitys(List<GroupEntity> allcitys) {
        this.allcitys = allcitys;
    }

    @Override
    public String toString() {
        return "SupportCity{" +
                "hotcity=" + hotcity +
                ", allcitys=" + allcitys +
                '}';
    }

    /**
     * 单个城市的数据
     */
    @JsonObject
    public static class ListEntity implements Serializable{
        private String ccitycode;
        private String ccityname;
        private int icityid;

        private String csortletter; /*城市分组标记字母*/

        /**
         * As the only constructor, it removes the implicit no-arg one, so every ListEntity must be
         * built with code, name and id. csortletter stays null until setCsortletter runs.
         */
        public ListEntity(String ccitycode, String ccityname, int icityid) {
            this.ccitycode = ccitycode;
            this.ccityname = ccityname;
            this.icityid = icityid;
        }

        public void setCcitycode(String ccitycode) {
            this.ccitycode = ccitycode;
        }

        public void setCcityname(String ccityname) {
            this.ccityname = ccityname;
        }

        public void setIcityid(int icityid) {
            this.icityid = icityid;
        }

        public void setCsortletter(String csortletter) {
            this.csortletter = csortletter;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCcityname() {
            return ccityname;
        }

        public int getIcityid() {
            return icityid;
        }

        public String getCsortletter() {
            return csortletter;
        }

        /**
         * Leaves csortletter out, so two entries that differ only in sort letter print the same.
         */
        @Override
        public String toString() {
            return "ListEntity{" +
                    "ccitycode='" + ccitycode + '\'' +
                    ", ccityname='" + ccityname + '\'' +
                    ", icityid=" + icityid +
                    '}';
        }
    }

    /**
     * 该实体类用于存放拼音索引和具体的城市名
     */
    @JsonObject
    public static class GroupEntity implements Serializable{
        private String sectiontitle;
        /**
         * Cities in this section; the getter returns the stored list, so changes made through it
         * alter the section.
         */
        private List<ListEntity> sectioncitys;

        public String getSectiontitle() {
            return sectiontitle;
        }

        public void setSectiontitle(String sectiontitle) {
            this.sectiontitle = sectiontitle;
        }

        public List<ListEntity> getSectioncitys() {
            return sectioncitys;
        }

        public void setSectioncitys(List<ListEntity> sectioncitys) {
            this.sectioncitys = sectioncitys;
        }

        @Override
        public String toString() {
            return "GroupEntity{" +
                    "sectiontitle='" + sectiontitle + '\'' +
                    ", sectioncitys=" + sectioncitys +
                    '}';
        }
    }
}

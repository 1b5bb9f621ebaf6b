/*
 * Describes the supported fund centres in two shapes: letter groups (GroupEntity), each holding
 * its ListEntity centres, and a separate flat list of nearby centres. Both nested classes are
 * Serializable, so a single centre can travel in an Intent extra. There is no parsing code here,
 * and csortletter is the only value that can be set locally.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 封装支持的公积金中心。
 */
@JsonObject
public class SupportOrgs {

    /**
     * Grouped by index letter. Either list may be null.
     */
    private List<GroupEntity> list;
    /**
     * Uses the same entry type as the grouped centres, so a nearby centre can be handed on exactly
     * like a grouped one.
     */
    private List<ListEntity> nearbyOrgList; /*附近的中心*/

    public List<GroupEntity> getList() {
        return list;
    }

    public List<ListEntity> getNearbyOrgList() {
        return nearbyOrgList;
    }

    @Override
    public String toString() {
        return "SupportOrgs{" +
                "list=" + list +
                ", nearbyOrgList=" + nearbyOrgList +
                '}';
    }

    /**
     * 单个公积金中心
     */
    @JsonObject
    public static class ListEntity implements Serializable {
        private String corgname;
        /**
         * The city code is the only location value a centre carries.
         */
        private String ccitycode; /*中心所在城市代码*/

        /**
         * Filled locally before grouping by letter; left out of toString.
         */
        private String csortletter; /*分组标记字母*/

        public String getCorgname() {
            return corgname;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCsortletter() {
            return csortletter;
        }

        /**
         * This is the only setter in the file; parsing never fills the letter, so it stays null
         * until it is set.
         */
        public void setCsortletter(String csortletter) {
            this.csortletter = csortletter;
        }

        @Override
        public String toString() {
            return "ListEntity{" +
                    "corgname='" + corgname + '\'' +
                    ", ccitycode='" + ccitycode + '\'' +
                    '}';
        }
    }

    /**
     * 拼音索引及其下的中心
     */
    @JsonObject
    public static class GroupEntity implements Serializable {
        /**
         * The heading and the centres are independent values; nothing here checks that each
         * centre's csortletter matches the heading.
         */
        private String sectiontitle;
        private List<ListEntity> sectionorgs;

        public String getSectiontitle() {
            return sectiontitle;
        }

        /**
         * May be null; callers must check it before iterating.
         */
        public List<ListEntity> getSectionorgs() {
            return sectionorgs;
        }

        @Override
        public String toString() {
            return "GroupEntity{" +
                    "sectiontitle='" + sectiontitle + '\'' +
                    ", sectionorgs=" + sectionorgs +
                    '}';
        }
    }
}

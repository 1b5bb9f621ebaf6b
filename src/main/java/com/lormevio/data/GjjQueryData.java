/*
 * Holds one housing-fund query result: the account holder's basic fields as strings, plus records
 * grouped by year. Each GjjQueryGroupData pairs a year string with an ArrayList of GjjHisData
 * entries. Both classes print their contents through toString, with the year groups nested inside
 * the outer output.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 公积金查询结果数据类的封装
 */
@JsonObject
public class GjjQueryData {

    //用户的基础信息部分字段，当服务器有返回时有用。
    private String crealname; /*用户真实姓名(服务器有用)*/
    private String cstate; /*账户状态*/
    /**
     * Balance is kept as a string like the other account fields, so it must be parsed before any
     * arithmetic.
     */
    private String cbalance;
    private String cusername;  /*账号用户名(服务器有用)*/
    private String cpay; /*月支付金额*/
    private String caccount; /*职工账号*/
    private String cworkunitname; /*所在单位(服务器有用)*/
    private String title;

    /**
     * Null until setRecords runs; the getter returns this same list, so edits made through it
     * change the stored data.
     */
    private List<GjjQueryGroupData> records; /*存放年度记录及每年相关的记录*/

    public String getCrealname() {
        return crealname;
    }

    public void setCrealname(String crealname) {
        this.crealname = crealname;
    }

    public String getCstate() {
        return cstate;
    }

    public void setCstate(String cstate) {
        this.cstate = cstate;
    }

    public String getCbalance() {
        return cbalance;
    }

    public void setCbalance(String cbalance) {
        this.cbalance = cbalance;
    }

    public String getCusername() {
        return cusername;
    }

    public void setCusername(String cusername) {
        this.cusername = cusername;
    }

    public String getCpay() {
        return cpay;
    }

    public void setCpay(String cpay) {
        this.cpay = cpay;
    }

    public String getCaccount() {
        return caccount;
    }

    public void setCaccount(String caccount) {
        this.caccount = caccount;
    }

    public String getCworkunitname() {
        return cworkunitname;
    }

    public void setCworkunitname(String cworkunitname) {
        this.cworkunitname = cworkunitname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<GjjQueryGroupData> getRecords() {
        return records;
    }

    public void setRecords(List<GjjQueryGroupData> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        return "GjjQueryData{" +
                "crealname='" + crealname + '\'' +
                ", cstate='" + cstate + '\'' +
                ", cbalance='" + cbalance + '\'' +
                ", cusername='" + cusername + '\'' +
                ", cpay='" + cpay + '\'' +
                ", caccount='" + caccount + '\'' +
                ", cworkunitname='" + cworkunitname + '\'' +
                ", title='" + title + '\'' +
                ", records=" + records +
                '}';
    }

    /**
     * 一年的查询记录
     */
    @JsonObject
    public static class GjjQueryGroupData {
        private String year;
        /**
         * Declared as ArrayList, not List, so setRecord accepts only ArrayList instances and
         * getRecord hands back that concrete type.
         */
        private ArrayList<GjjHisData> record; /*查询记录的组织*/

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public ArrayList<GjjHisData> getRecord() {
            return record;
        }

        public void setRecord(ArrayList<GjjHisData> record) {
            this.record = record;
        }

        @Override
        public String toString() {
            return "GjjQueryGroupData{" +
                    "year='" + year + '\'' +
                    ", record=" + record +
                    '}';
        }
    }
}

/*
 * One record as the server sends it, with getters only. Every value, amounts and dates included,
 * stays a string; nothing is parsed or checked here.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

/**
 * 公积金/社保的一条缴存记录。
 */
@JsonObject
public class GjjHisData implements Serializable {

    /**
     * yyyy年MM月dd日, yyyyMMdd or yyyyMM, as the server sends it.
     */
    private String cpaydate;
    private String cdesc; /*业务描述(公积金)*/
    private String baseMoney; /*缴费基数(社保)*/
    private String camount; /*金额*/

    public String getCpaydate() {
        return cpaydate;
    }

    public String getCdesc() {
        return cdesc;
    }

    public String getBaseMoney() {
        return baseMoney;
    }

    public String getCamount() {
        return camount;
    }

    @Override
    public String toString() {
        // Prints all four fields with their names and quotes each value; a null field shows as
        // null.
        return "GjjHisData{" +
                "cpaydate='" + cpaydate + '\'' +
                ", cdesc='" + cdesc + '\'' +
                ", baseMoney='" + baseMoney + '\'' +
                ", camount='" + camount + '\'' +
                '}';
    }
}

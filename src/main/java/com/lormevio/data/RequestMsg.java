package com.lormevio.data;

import com.lormevio.nets.INetResultObject;

import org.json.JSONObject;

/**
 * 服务器响应的封装: {"code":"1","desc":"","results":...}.
 * getResult() is the whole root object (callers read "results" themselves, and a few endpoints
 * put their data at the root). It is null on the error path and for the plain GET, which only
 * sets the raw body.
 */
public class RequestMsg implements INetResultObject {

    private int code;
    private String desc;
    private JSONObject result;
    /*原始响应文本*/
    private String resultStr;
    /*响应头Date的原值*/
    private String updateTime;

    public RequestMsg() {
    }

    /**
     * The code may come as a string ("1") or a number. A JSON null desc gives "", not "null".
     */
    public RequestMsg(JSONObject root) {
        if (root != null) {
            result = root;
            code = root.optInt("code");
            desc = root.isNull("desc") ? "" : root.optString("desc");
        }
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public JSONObject getResult() {
        return result;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "RequestMsg{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", result=" + result +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}

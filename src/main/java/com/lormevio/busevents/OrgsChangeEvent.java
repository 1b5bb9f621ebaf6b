/*
 * Event carrying one organisation name, which is set only in the constructor and read through
 * getOrgName.
 */
package com.lormevio.busevents;

/**
 *
 * 当前公积金中心的登录配置加载完成时
 */
public class OrgsChangeEvent {

    private String mOrgName;

    /**
     * @param orgName 当前公积金中心(城市)名称
     */
    public OrgsChangeEvent(String orgName) {
        mOrgName = orgName;
    }

    public String getOrgName() {
        return mOrgName;
    }
}

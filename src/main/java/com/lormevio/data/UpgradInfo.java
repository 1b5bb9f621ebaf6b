/*
 * Holds two kinds of server data, each filled by its own parser. fromJson sets the app version,
 * content text, type and upgrade URL; fromConfigJson sets the entry and banner versions and their
 * lists. Each parser touches only its own four fields, so both can run on one instance in either
 * order.
 */
package com.lormevio.data;

import org.json.JSONObject;

public class UpgradInfo {
    private String mContent;
    private String mAppVersion;
    private int mType;
    private String mUpgradeUrl;

    //配置信息。
    private int mEntryVersion;
    private String mEntryList;
    private int mBannerVersion;
    private String mBannerList;

    /**
     * A null object leaves every field as it was. With org.json's opt calls, an absent key gives
     * an empty string for text fields and 0 for the type, rather than throwing.
     */
    public void fromJson(JSONObject jobj) {

        if (jobj != null) {
            setmAppVersion(jobj.optString("appversion"));
            setmContent(jobj.optString("content"));
            setmType(jobj.optInt("type"));
            setmUpgradeUrl(jobj.optString("url"));

        }

    }

    public void fromConfigJson(JSONObject jobj) {

        if (jobj != null) {
            // Reads the key quickverson exactly as spelled; a reply that uses any other spelling
            // leaves the entry version at 0.
            setmEntryVersion(jobj.optInt("quickverson"));
            setmEntryList(jobj.optString("quickentry"));

            setmBannerVersion(jobj.optInt("bannerversion"));
            // Kept as a string from optString; if the value is a nested array or object it arrives
            // as its JSON text and is not parsed here.
            setmBannerList(jobj.optString("banner"));
        }

    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public void setmAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmUpgradeUrl() {
        return mUpgradeUrl;
    }

    public void setmUpgradeUrl(String mUpgradeUrl) {
        this.mUpgradeUrl = mUpgradeUrl;
    }

    public int getmEntryVersion() {
        return mEntryVersion;
    }

    public void setmEntryVersion(int mEntryVersion) {
        this.mEntryVersion = mEntryVersion;
    }

    public String getmEntryList() {
        return mEntryList;
    }

    public void setmEntryList(String mEntryList) {
        this.mEntryList = mEntryList;
    }

    public int getmBannerVersion() {
        return mBannerVersion;
    }

    public void setmBannerVersion(int mBannerVersion) {
        this.mBannerVersion = mBannerVersion;
    }

    public String getmBannerList() {
        return mBannerList;
    }

    public void setmBannerList(String mBannerList) {
        this.mBannerList = mBannerList;
    }

    @Override
    public String toString() {
        return "UpgradInfo{" +
                "mContent='" + mContent + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mType=" + mType +
                ", mUpgradeUrl='" + mUpgradeUrl + '\'' +
                ", mEntryVersion=" + mEntryVersion +
                ", mEntryList='" + mEntryList + '\'' +
                ", mBannerVersion=" + mBannerVersion +
                ", mBannerList='" + mBannerList + '\'' +
                '}';
    }
}

/*
 * Maps a city code to the guide-page URLs for loan conditions, loan materials, loan process,
 * extraction materials and extraction process. Four cities are handled. Config.CITYCODE_SH uses
 * the unsuffixed URLs, while HZ, BJ and SZ use their suffixed sets. isSupportLocalCalc tests
 * membership in the same four codes. Each getter switches over those codes and returns an empty
 * string for any other code.
 */
package com.lormevio.nets;

import com.lormevio.utils.Config;

/**
 * 贷款/提取指南 获取URL接口
 *
 */
public class CalcGuideService {

    /**
     * The five unsuffixed URLs serve Config.CITYCODE_SH, not a generic fallback. Unknown cities
     * get "" rather than these.
     */
    public final static String URL_LOAN_PREMISE = "http://funds-app.example/app/daikuan_tiaojian.html";
    public final static String URL_LOAN_REQUIRED = "http://funds-app.example/app/daikuan_cailiao.html";
    public final static String URL_LOAN_PROCESS = "http://funds-app.example/app/daikuan_liucheng.html";
    public final static String URL_EXTRACT_REQUIRED = "http://funds-app.example/app/tiqu_cailiao.html";
    public final static String URL_EXTRACT_PROCESS = "http://funds-app.example/app/tiqu_liucheng.html";
    public final static String URL_LOAN_PREMISE_HZ = "http://funds-app.example/app/material/daikuan_tiaojian_hangzhou.html";
    public final static String URL_LOAN_REQUIRED_HZ = "http://funds-app.example/app/material/daikuan_cailiao_hangzhou.html";
    public final static String URL_LOAN_PROCESS_HZ = "http://funds-app.example/app/material/daikuan_liucheng_hangzhou.html";
    public final static String URL_EXTRACT_REQUIRED_HZ = "http://funds-app.example/app/material/taqu_cailiao_hangzhou.html";
    public final static String URL_EXTRACT_PROCESS_HZ = "http://funds-app.example/app/material/tiqu_liucheng_hangzhou.html";
    public static final String URL_LOAN_PREMISE_BJ = "http://funds-app.example/app/material/bj/daikuantiaojian_beijing.html";
    public static final String URL_LOAN_REQUIRED_BJ = "http://funds-app.example/app/material/bj/daikuancailiao_beijing.html";
    public static final String URL_LOAN_PROCESS_BJ = "http://funds-app.example/app/material/bj/daikuanliucheng_beijing.html";
    public static final String URL_EXTRACT_REQUIRED_BJ = "http://funds-app.example/app/material/bj/tiqucailiao_beijing.html";
    public static final String URL_EXTRACT_PROCESS_BJ = "http://funds-app.example/app/material/bj/tiquliucheng_beijing.html";
    public static final String URL_LOAN_PREMISE_SZ = "http://funds-app.example/app/material/sz/daikuantiaojian_shenzhen.html";
    public static final String URL_LOAN_REQUIRED_SZ = "http://funds-app.example/app/material/sz/daikuancailiao_shenzhen.html";
    public static final String URL_LOAN_PROCESS_SZ = "http://funds-app.example/app/material/sz/daikuanliucheng_shenzhen.html";
    public static final String URL_EXTRACT_REQUIRED_SZ = "http://funds-app.example/app/material/sz/tiqucailiao_shenzhen.html";
    public static final String URL_EXTRACT_PROCESS_SZ = "http://funds-app.example/app/material/sz/tiquliucheng_shenzhen.html";

    /**
     * Must list the same codes as the case labels in every getter. Adding a city means updating
     * this array and all five switches, or isSupportLocalCalc and the getters will disagree.
     */
    private final static String[] SUPPORT_LOCAL_CITYCODES = new String[]{Config.CITYCODE_SH, Config.CITYCODE_HZ, Config.CITYCODE_BJ, Config.CITYCODE_SZ};

    /*
    * 该城市是否支持本地计算
    * */
    public static boolean isSupportLocalCalc(String cityCode) {
        // Linear scan over four codes. The Config codes are usable as switch case labels, so they
        // are non-null constants; equals therefore handles a null cityCode and returns false for
        // it.
        boolean result = false;
        for (String code : SUPPORT_LOCAL_CITYCODES) {
            if (code.equals(cityCode)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * cityCode must be non-null, because switching on a null String throws NullPointerException.
     * For example, Config.CITYCODE_BJ yields URL_LOAN_PREMISE_BJ, and any code outside the four
     * yields "", so callers should check for an empty result.
     */
    public static String getLoanPremiseUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case Config.CITYCODE_SH:
                url = URL_LOAN_PREMISE;
                break;
            case Config.CITYCODE_HZ:
                url = URL_LOAN_PREMISE_HZ;
                break;
            case Config.CITYCODE_BJ:
                url = URL_LOAN_PREMISE_BJ;
                break;
            case Config.CITYCODE_SZ:
                url = URL_LOAN_PREMISE_SZ;
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Same mapping and null rule as getLoanPremiseUrl, selecting the loan-process page.
     * CITYCODE_SH maps to the unsuffixed URL_LOAN_PROCESS.
     */
    public static String getLoanProcessUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case Config.CITYCODE_SH:
                url = URL_LOAN_PROCESS;
                break;
            case Config.CITYCODE_HZ:
                url = URL_LOAN_PROCESS_HZ;
                break;
            case Config.CITYCODE_BJ:
                url = URL_LOAN_PROCESS_BJ;
                break;
            case Config.CITYCODE_SZ:
                url = URL_LOAN_PROCESS_SZ;
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Selects the loan-materials page. An unlisted city code falls to default and returns "".
     */
    public static String getLoanRequiredUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case Config.CITYCODE_SH:
                url = URL_LOAN_REQUIRED;
                break;
            case Config.CITYCODE_HZ:
                url = URL_LOAN_REQUIRED_HZ;
                break;
            case Config.CITYCODE_BJ:
                url = URL_LOAN_REQUIRED_BJ;
                break;
            case Config.CITYCODE_SZ:
                url = URL_LOAN_REQUIRED_SZ;
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Selects the extraction-process page. For example, Config.CITYCODE_SZ gives
     * URL_EXTRACT_PROCESS_SZ.
     */
    public static String getExtractProcessUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case Config.CITYCODE_SH:
                url = URL_EXTRACT_PROCESS;
                break;
            case Config.CITYCODE_HZ:
                url = URL_EXTRACT_PROCESS_HZ;
                break;
            case Config.CITYCODE_BJ:
                url = URL_EXTRACT_PROCESS_BJ;
                break;
            case Config.CITYCODE_SZ:
                url = URL_EXTRACT_PROCESS_SZ;
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Selects the extraction-materials page, using the same four cases and empty-string default as
     * the other getters.
     */
    public static String getExtractRequiredUrl(String cityCode){
        String url = "";
        switch (cityCode) {
            case Config.CITYCODE_SH:
                url = URL_EXTRACT_REQUIRED;
                break;
            case Config.CITYCODE_HZ:
                url = URL_EXTRACT_REQUIRED_HZ;
                break;
            case Config.CITYCODE_BJ:
                url = URL_EXTRACT_REQUIRED_BJ;
                break;
            case Config.CITYCODE_SZ:
                url = URL_EXTRACT_REQUIRED_SZ;
                break;
            default:
                break;
        }
        return url;
    }
}

/*
 * Seeds shared preferences with default home-screen entry and banner lists on first use, and runs
 * a startup request whose upgrade details, config node and contact numbers are saved before an
 * UpgradInfo is handed to the caller. initEntryInfo uses two "true" flags so each group of
 * defaults is written once. doStartTask posts to Config.URL_START; its response handler fills an
 * UpgradInfo, persists the upgrade fields under the keys declared here, and then calls
 * StartCallBack. The public keys let other code read the same preference entries.
 */
package com.lormevio.nets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.funds.LoanFragment;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用启动接口
 *
 */
public final class AppStart {

    /**
     * 升级内容
     */
    public final static String UPGRADE_CONTENT = "UPGRADE_CONTENT";
    /**
     * 升级版本
     */
    public final static String UPGRADE_VERSION = "UPGRADE_VERSION";
    /**
     * 升级类型
     */
    public final static String UPGREADE_TYPE = "UPGREADE_TYPE";
    /**
     * 升级连接
     */
    public final static String UPGREADE_URL = "UPGREADE_URL";
    /**
     * 联系QQ
     */
    public final static String SP_CONTACT_QQ = "SP_CONTACT_QQ";
    /**
     * 是否本地更新首页数据
     */
    public static final String IS_FIRST_ENTRY_CACHED = "IS_FIRST_ENTRY_CACHED";
    /**
     * 是否本地加载贷款首页数据
     */
    public static final String IS_FIRST_LOAN_CACHED = "IS_FIRST_LOAN_CACHED_1";
    /**
     * 首页功能入口版本
     */
    public static final String ENTRY_VERSION = "ENTRY_VERSION";
    /**
     * 首页功能入口列表
     */
    public static final String ENTRY_LIST = "ENTRY_LIST";
    /**
     * 首页banner列表版本
     */
    public static final String BANNER_VERSION = "BANNER_VERSION";
    /**
     * 首页banner列表
     */
    public static final String BANNER_LIST = "BANNER_LIST";
    /**
     * 检查更新时间
     */
    public static final String CHECK_UPDATE_TIME = "CHECK_UPDATE_TIME";

    /**
     * Log tag for errors swallowed in the startup response handler.
     */
    private static final String TAG = "AppStart";

    /**
     * 初始化首页功能入口列表
     */
    public static void initEntryInfo(Context context) {
        // Only the exact string "true" counts as seeded, so an absent or any other stored value
        // writes the defaults again. The flag is written after the four lists, so a "true" flag
        // means this block has finished its writes.
        if (!"true".equals(Utility.getSpData(context, IS_FIRST_ENTRY_CACHED))) {
            // Six default entries. In these defaults, type 0 items target web pages and type 1
            // items target "intent:" URIs naming an activity component.
            final String default_entry = "[{\"type\":0,\"title\":\"常见问题\",\"img\":\"res://gjj_questions\",\"target\":\"http://funds-app.example/app/material/changjianwenti.html\"},{\"type\":1,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity;end\"},"
                    + "{\"type\":1,\"title\":\"提取指南\",\"img\":\"res://gjj_extract\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"},{\"type\":0,\"title\":\"信用卡办理\",\"img\":\"res://gjj_credit_card\",\"target\":\"http://www.card-portal.example/5/card/bank.html\"},"
                    + "{\"type\":1,\"title\":\"房贷计算器\",\"img\":\"res://gjj_calculator\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanCalculatorActivity;end\"},{\"type\":1,\"title\":\"全部服务\",\"img\":\"res://gjj_externs\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity;end\"}]";
            final String default_banner = "[{\"type\":0,\"img\":\"res://gjj_banner_loan\",\"target\":\"https://openapi.haodai.com/h5tuiguang/aff?ref=YOUR_REF_ID&sid=hsk01banner\"}]";
            // Both the entry list and the banner list start at version "1".
            Utility.setSpData(context, ENTRY_VERSION, "1");
            Utility.setSpData(context, ENTRY_LIST, default_entry);
            Utility.setSpData(context, BANNER_VERSION, "1");
            Utility.setSpData(context, BANNER_LIST, default_banner);
            Utility.setSpData(context, IS_FIRST_ENTRY_CACHED, "true");
        }
        // The loan banner default has its own flag, so it is seeded independently of the entry and
        // banner defaults above. Its stored key string is "IS_FIRST_LOAN_CACHED_1", not the
        // constant's name.
        if (!"true".equals(Utility.getSpData(context, IS_FIRST_LOAN_CACHED))) {
            final String defaultBanner = "[{\"img\":\"http://funds-app.example/image/home/loan_banner.png\",\"type\":\"1\",\"iosTarget\":\"\",\"target\":\"\"}]";
            // Version and list keys are owned by LoanFragment, which reads them back.
            Utility.setSpData(context, LoanFragment.LOAN_BANNER_VERSION, "1");
            Utility.setSpData(context, LoanFragment.LOAN_BANNER_LIST, defaultBanner);
            Utility.setSpData(context, IS_FIRST_LOAN_CACHED, "true");
        }
    }

    /**
     * 检查升级任务
     */

    public static void doStartTask(final Context context, final StartCallBack callback) {
        // The application context is passed so the request does not hold the caller's context, and
        // no parameters are sent.
        OkhttpUtils.postRequest(context.getApplicationContext(), Config.URL_START, null, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg msg) {
                // Only NullPointerException is caught. For example, if the response has no
                // "results" object, result is null, the next dereference throws, the error is
                // logged, and the callback is never called.
                try {
                    JSONObject result = msg.getResult().optJSONObject("results");
                    UpgradInfo info = new UpgradInfo();
                    info.fromJson(result.optJSONObject("app"));
                    Utility.setSpData(context, UPGRADE_CONTENT, info.getmContent());
                    Utility.setSpData(context, UPGRADE_VERSION, info.getmAppVersion());
                    // The type is concatenated with "" because the preferences here store strings.
                    Utility.setSpData(context, UPGREADE_TYPE, info.getmType() + "");
                    Utility.setSpData(context, UPGREADE_URL, info.getmUpgradeUrl());

                    //获取config节点数据
                    JSONObject configObj = result.optJSONObject("config");
                    // The "config" node may be absent, in which case fromConfigJson receives null.
                    info.fromConfigJson(configObj);

                    JSONArray qqlist = result.optJSONArray("qqlist");
                    if (qqlist != null && qqlist.length() > 0) {
                        // Non-empty "cqqnum" values are joined, each followed by a comma. For
                        // example, entries "111", "" and "222" give "111,222,", with the trailing
                        // comma kept.
                        String qq = "";
                        for (int i = 0; i < qqlist.length(); i++) {
                            JSONObject jsonobj = (JSONObject) qqlist.opt(i);
                            String qqString = jsonobj.optString("cqqnum");
                            if (!TextUtils.isEmpty(qqString)) {
                                qq += qqString + ",";
                            }
                        }
                        // Written only when at least one number was found; otherwise any earlier
                        // stored value is left unchanged.
                        if (!TextUtils.isEmpty(qq)) {
                            Utility.setSpData(context, SP_CONTACT_QQ, qq);
                        }
                    }
                    // Reached only after every preference write above has succeeded. The callback
                    // must be non-null, or the resulting exception is caught and logged instead.
                    callback.upgradeCallBack(info);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * 是否需要升级接口
     */
    public interface StartCallBack {
        /**
         * 是否需要升级
         */
        void upgradeCallBack(UpgradInfo info);
    }

}

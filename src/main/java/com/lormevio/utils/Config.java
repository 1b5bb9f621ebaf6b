/*
 * Holds the app's shared constants: key strings, city codes, request parameter names and server
 * endpoints. Most endpoints are built by appending a path to DOMAIN when the class is first
 * loaded, so the base host is fixed from then on. DOMAIN picks a test or a release host from
 * LormevioFund.GLOBAL_DEBUG, unless the funds.server system property is set, in which case the
 * property replaces it. A few URLs are absolute and ignore both the flag and the property.
 */
package com.lormevio.utils;

import com.lormevio.funds.LormevioFund;

public final class Config {

	/**
	 * The value is PARAM_FROMIMGYZM, without the S of the constant name, so both sender and reader
	 * must go through this constant.
	 */
	public static final String PARAMS_FROMIMGYZM = "PARAM_FROMIMGYZM";

	public static final String PARAMS_USER_CITY = "PARAMS_USER_CITY";
	public static final String PARAMS_USER_LOCATED_CITY = "PARAMS_USER_LOCATED_CITY";
	public static final String PARAMS_USER_CITYCODE = "PARAMS_USER_CITYCODE";

	public static final String PARAMS_EYE_CONTROL = "PARAMS_EYE_CONTROL";

	/**
	 * City codes are strings, so a leading zero as in "0571" is kept and comparisons are done as
	 * text.
	 */
	public static final String CITYCODE_BJ = "010";// 北京
	public static final String CITYCODE_SH = "021";// 上海
	public static final String CITYCODE_HZ = "0571";// 杭州
	public static final String CITYCODE_SZ = "0755";// 深圳

	public static final float GJJ_LOAD_SPEED = 1.55f;

	public static final String PARAMS_APPID = "appId";
	public static final String PARAMS_TOKEN = "accessToken";

	public static final String PARAMS_SIGN_KEY = "YOUR_SIGN_KEY"; // 加密

	/**
	 * The success code is the string "1", so it must be compared as a string, not as the number 1.
	 */
	public static final String REQUEST_CODE_SUCCESS = "1";

	/**
	 * The system property is read once, at class initialisation; setting funds.server later
	 * changes neither DOMAIN nor any URL built from it.
	 */
	public static final String DOMAIN = System.getProperty("funds.server", LormevioFund.GLOBAL_DEBUG ? "http://test-server.example"
			: "https://app-server.example");

	/**
	 * DOMAIN_EX reads the same funds.server property, so when it is set, DOMAIN, DOMAIN_EX and
	 * STATIC_FILE_DOMAIN all resolve to one host. With the property unset and GLOBAL_DEBUG false,
	 * DOMAIN_EX uses plain http while DOMAIN uses https.
	 */
	public static final String DOMAIN_EX = System.getProperty("funds.server", LormevioFund.GLOBAL_DEBUG ? "http://192.168.1.155:9007"
			: "http://app-server.example");
	
			
    /**
     * DOMAIN comes from a method call, so these are not compile-time constants; they are built in
     * declaration order at class initialisation, and other classes read them at run time instead
     * of inlining them.
     */
    public static final String URL_START = DOMAIN + "/gjj/start.go";
    
	public static final String URL_EXTRACT_CALC = DOMAIN + "/gjj/tiqucesuan.go";

	public static final String URL_LOAN_CALC = DOMAIN + "/gjj/daikuancesuan.go";

	public static final String URL_GETYZM_CODE = DOMAIN + "/user/mobgetYzm.go";
	
	public static final String URL_LOGIN_CONFIRM = DOMAIN + "/user/mobRegisterOrLogin.go";

	public static final String URL_GJJ_HOME = DOMAIN + "/gjj/getAgentInfos.go";
	
	public static final String URL_SERVICE_ALL = DOMAIN + "/gjj/getAllServicesUiConfig.go";
	
	public static final String URL_GJJ_ACOUNT_LOGIN = DOMAIN + "/user/gjjlogin.go";
	/**
	 * These account pages are absolute URLs on another host, so neither funds.server nor
	 * GLOBAL_DEBUG changes them.
	 */
	public static final String URL_GJJ_ACCOUNT_FIND = "http://m.shgjj.com/verifier/verifier/index";
	public static final String URL_GJJ_ACCOUNT_FORGOT_PWD = "http://m.shgjj.com/gjjwx/jsp/get_pass.jsp";
	public static final String URL_GJJ_ACCOUNT_REGISTER = "http://m.shgjj.com/gjjwx/weixin/toregister";
	
	public static final String URL_GJJ_SH_REGISTER = "http://m.shgjj.com/gjjwx/weixin/toregister";
	
	public static final String URL_USER_INFO = DOMAIN + "/user/queryuserinfo.go";

	public static final String URL_UPLOAD_ICON = DOMAIN + "/user/uploadIcon.go";

	public static final String URL_POLICY_NEWS = DOMAIN + "/gjj/gonggao.go";
	
	public static final String URL_HOME = DOMAIN + "/gjj/index.go";
	
	public static final String URL_QUERY_LIST = DOMAIN + "/user/queryPayRecordDetails.go";
	
	public static final String URL_LOAN_RATE = DOMAIN + "/gjj/gjjRate.go";
	
	public static final String URL_CACULATOR = DOMAIN + "/tools/daikuan.html";
	
	public static final String URL_SUPPORT_CITIES_LIST = DOMAIN + "/gjj/getCityCodes.go";
	
	public static final String URL_SUPPORT_CITIES = DOMAIN + "/gjj/getOrderedCitys.go";
	
	public static final String URL_SUPPORT_ORGS = DOMAIN + "/gjj/getOrderedOrgs.go";
	
	public static final String URL_CITY_CHOSE = DOMAIN + "/gjj/getcitys.go";
	
	public static final String URL_CITY_CHOSE_DATAS = DOMAIN + "/gjj/getOrgnizationsById.go";
	
	public static final String URL_ACCOUNT_LIST = DOMAIN + "/user/queryqccountlist.go";
	
	public static final String URL_ACCOUNT_SETDEFAULT = DOMAIN + "/user/updatedefaultaccount.go";
		
	public static final String URL_LOGIN_CONFIG = DOMAIN + "/gjj/logInPageUiConfig.go";
	
	/**
	 * The URL ends in "?city=", so callers append the city value directly; it is the only endpoint
	 * here that carries a query prefix.
	 */
	public static final String URL_YZM = DOMAIN + "/user/getLoginYzm.go?city=";
	
	public static final String URL_GUIDE_DATAS = DOMAIN + "/gjj/measuresResultPageUiConfig.go";
	
	public static final String URL_ACCOUT_DELETE = DOMAIN + "/user/unbindAccount.go";
	
	public static final String URL_NICKNAME_CHANGE = DOMAIN + "/user/updateUgcNickName.go";
	
	public static final String URL_PUSH_MESSAGE = DOMAIN + "/user/querySystemMessage.go";
	
	public static final String URL_LOAN_ORGS_CONFIG = DOMAIN + "/gjj/loanPageConfig.go";
	
	public static final String URL_LOAN_COUNT_ADD = DOMAIN + "/loan/loanApplyClick.go";
	
	//社保交费
	public static final String URL_CITY_LIST_PAYMENT = DOMAIN + "/gjj/getAllQQXBCitys.go";
	public static final String URL_CHECK_PHONE_SPPORT_PAYMENT = DOMAIN + "/gjj/checkUserMobileNo.go";
	public static final String URL_GET_BASIC_INFO_PAYMENT = DOMAIN + "/gjj/getQQXBBasicServiceInfo.go";
	public static final String URL_CALC_COST_PAYMENT = DOMAIN + "/gjj/calculateAllFee.go";
	public static final String URL_SUBMIT_ORDER_PAYMENT = DOMAIN + "/gjj/submitOrder.go";
	/**
	 * Unlike the rest of this payment group, the continue-pay page is an absolute URL and does not
	 * follow DOMAIN.
	 */
	public static final String URL_ORDER_CONTINUE_PAY_PAYMENT = "http://payment-partner.example/mobile/fivefund/pay.jsp";
	public static final String URL_ORDER_LIST_PAYMENT = DOMAIN + "/gjj/getOrderList.go";
	public static final String URL_ORDER_DETAIL_PAYMENT = DOMAIN + "/gjj/getOrderDetail.go";
	
	/**
	 * This is an absolute URL with a fragment after the #, so it does not follow DOMAIN or
	 * funds.server.
	 */
	public static final String URL_MY_LOAN = "http://app-server.example/loanweb/#/myloan";
	
	public static final String URL_LOGIN_LOGIC = DOMAIN + "/user/loginMobileChk.go";
	public static final String URL_LOGIN_IMGYZM = DOMAIN + "/user/getImageYzm.go";
	public static final String URL_SETPWD = DOMAIN + "/user/loginSetPwd.go";
	public static final String URL_LOGIN_WITHPWD = DOMAIN + "/user/pwdLogin.go";
	public static final String URL_LOGIN_ISSENDEDYZM = DOMAIN + "/user/isLoadImgYzm.go";
	public static final String URL_YZM_CHECK = DOMAIN + "/user/checkYzm.go";
	public static final String URL_SETNEWPWD = DOMAIN + "/user/forgetAlterPwd.go";
	/**
	 * PARAM_PHONE is a key string, not an endpoint, even though it sits among the login URLs.
	 */
	public static final String PARAM_PHONE = "PARAM_PHONE";
	
	public static final String URL_SHARE = "http://app-server.example/";

	public static final String URL_WX_PUBLIC = "http://app-server.example/app/wechat/index.html";
	
	public static final String URL_QUERESTIONS = "http://app-server.example/app/material/changjianwenti.html";
	
	public static final String URL_USER_PROTOCOL = "http://static-content.example/gongjijinwenzhang/2016/0117/673.html";
	
	/**
	 * This also reads funds.server, so setting that property points static files at the same host
	 * as the API; without the property the default is fixed and does not depend on GLOBAL_DEBUG.
	 */
	public static final String STATIC_FILE_DOMAIN = System.getProperty("funds.server", "http://static-content.example");	
}

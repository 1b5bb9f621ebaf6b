package com.lormevio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lormevio.funds.LoginYzmFragment;
import com.lormevio.funds.UserInfoActivity;
import com.lormevio.funds.WebActivity;
import com.lormevio.push.service.CyPushService;
import com.lormevio.security.MD5Utill;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类: local storage, login state, input checks, formatting and small system actions.
 */
public final class Utility {

    private static final String TAG = "Utility";

    /**
     * The one SharedPreferences file of the app; every value in it is a String.
     */
    private static final String SP_NAME = "lormevio_funds";

    /**
     * A Chinese mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    /**
     * A resident ID card number: 15 digits, or 17 digits and a check character (digit or X).
     */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    /**
     * A nickname: Chinese characters, letters, digits and underscores only.
     */
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

    /**
     * A URL that already has a scheme (http:, https:, res:, file:, intent:, ...).
     */
    private static final Pattern HAS_SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.\\-]*:.*", Pattern.DOTALL);

    /**
     * Application meta-data naming the distribution channel sent as "source".
     */
    private static final String META_CHANNEL = "UMENG_CHANNEL";

    private Utility() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取本地存储的值
     *
     * @return the stored value, or "" when the key is missing
     */
    public static String getSpData(Context context, String key) {
        return getSpData(context, key, "");
    }

    /**
     * 读取本地存储的值
     *
     * @return the stored value, or defValue when the key is missing
     */
    public static String getSpData(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * 保存值到本地存储. A null value removes the key.
     */
    public static void setSpData(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * @return true when both the appId and the accessToken of a login are stored
     */
    public static boolean isLogined(Context context) {
        return !TextUtils.isEmpty(getSpData(context, Config.PARAMS_APPID))
                && !TextUtils.isEmpty(getSpData(context, Config.PARAMS_TOKEN));
    }

    /**
     * @return true when a network connection is available
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return the name of the city the user chose, "" before any choice
     */
    public static String getCity(Context context) {
        return getSpData(context, Config.PARAMS_USER_CITY);
    }

    /**
     * @return the code of the city the user chose, "" before any choice (never null: it goes into
     * every request)
     */
    public static String getCityCode(Context context) {
        return getSpData(context, Config.PARAMS_USER_CITYCODE);
    }

    /**
     * @return the distribution channel from the application meta-data, "" when there is none
     */
    public static String getSource(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_CHANNEL) != null) {
                return String.valueOf(info.metaData.get(META_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return "";
    }

    /**
     * @return the versionName of the app, "" when it cannot be read
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    /**
     * Compares two dotted version names segment by segment, e.g. "1.2.10" is newer than "1.2.9";
     * a missing segment counts as 0 and a segment's non-digit suffix ("3-beta") is ignored.
     *
     * @return a positive number when version is newer than other, 0 when equal, else negative
     */
    public static int compareVersion(String version, String other) {
        String[] a = version.trim().split("\\.");
        String[] b = other.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Long.compare(versionSegment(a, i), versionSegment(b, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionSegment(String[] segments, int index) {
        String digits = index < segments.length ? segments[index].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * @param pattern a SimpleDateFormat pattern
     * @return the current time in that pattern
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "20160115" from "yyyyMMdd" to "MM月dd日".
     *
     * @return the rewritten date, or the value unchanged when it does not match fromPattern
     */
    public static String dateExchange(String fromPattern, String toPattern, String value) {
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(value);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            Log.e(TAG, e.toString());
            return value;
        }
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Formats an amount with two decimals, rounded half up.
     *
     * @param amount a number as text
     * @param mode   0 groups the thousands ("12,345.60"); any other value does not ("12345.60")
     * @return the formatted amount, or the text unchanged when it is not a number
     */
    public static String getMoneyString(String amount, int mode) {
        try {
            DecimalFormat format = new DecimalFormat(mode == 0 ? "#,##0.00" : "0.00");
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(new BigDecimal(amount.trim()));
        } catch (NumberFormatException e) {
            Log.e(TAG, e.toString());
            return amount;
        }
    }

    /**
     * @param out out[0] receives the number on success
     * @return true when the text is an int
     */
    public static boolean tryParseInt(String value, int[] out) {
        if (value == null) {
            return false;
        }
        try {
            out[0] = Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @param out out[0] receives the number on success
     * @return true when the text is a number
     */
    public static boolean tryParseDouble(String value, double[] out) {
        if (value == null) {
            return false;
        }
        try {
            out[0] = Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 检查手机号码: 11 digits starting with 1.
     */
    public static boolean checkIsPhoneNumber(String phone) {
        return phone != null && PHONE_NUMBER.matcher(phone).matches();
    }

    /**
     * 检查身份证号码: 15 digits, or 17 digits and a digit or X.
     */
    public static boolean checkIDcard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    /**
     * 检查昵称: Chinese characters, letters, digits and "_" only (the length is checked apart).
     */
    public static boolean checkNickName(String nickname) {
        return nickname != null && NICKNAME.matcher(nickname).matches();
    }

    /**
     * @return the length with each Chinese character counted as 2 and any other character as 1
     */
    public static int getActualStringLength(String value) {
        int length = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            length += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
        }
        return length;
    }

    /**
     * @param upperCase true for upper-case hex digits, false for lower-case
     * @return the 32-digit hex MD5 of the UTF-8 text
     */
    public static String getMd5(String source, boolean upperCase) {
        String md5 = MD5Utill.md5Hex(source);
        return upperCase ? md5.toUpperCase(Locale.US) : md5;
    }

    /**
     * @return the object as a JSON string
     */
    public static String objToJsonString(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * @return the object read from the JSON string, or null when the string is not such JSON
     */
    public static <T> T jsonStringToObj(Class<T> cls, String json) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Makes a server path absolute on the static-file host; a URL with a scheme, null and "" are
     * returned unchanged.
     */
    public static String fillUrl(String url) {
        return fillUrl(Config.STATIC_FILE_DOMAIN, url);
    }

    /**
     * Makes a server path absolute on the second host (Config.DOMAIN_EX); a URL with a scheme,
     * null and "" are returned unchanged.
     */
    public static String fillUrlEx(String url) {
        return fillUrl(Config.DOMAIN_EX, url);
    }

    private static String fillUrl(String host, String url) {
        if (TextUtils.isEmpty(url) || HAS_SCHEME.matcher(url).matches()) {
            return url;
        }
        return url.startsWith("/") ? host + url : host + "/" + url;
    }

    /**
     * 打开内置浏览器
     */
    public static void gotoWeb(Context context, String title, String url) {
        WebActivity.startWebActivity(context, title, url);
    }

    /**
     * Starts a server "intent:" link: "pkg" stands for this app's package; the selector and the
     * URI grant flags are cleared before the activity is started. A malformed link does nothing.
     */
    public static void startIntentUri(Context context, String uri) {
        try {
            Intent intent = Intent.parseUri(uri.trim().replace("pkg", context.getPackageName()), 0);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            context.startActivity(intent);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void makeCall(Context context, String number) {
        String tel = number.startsWith("tel:") ? number.substring(4) : number;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        context.startActivity(intent);
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showInputMethod(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Starts the chat session of the logged-in user: sends the user's phone number and nickname
     * to the chat service (which must be running).
     *
     * @param gjjPosition the fund account the chat is about, "" for none
     */
    public static void doMsgInitial(Context context, String gjjPosition) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("phone", getSpData(context, LoginYzmFragment.LOCAL_USER_MOBILENO_KEY));
            jsonObj.put("nickname", getSpData(context, UserInfoActivity.LOCAL_USER_NICKNAME, ""));
            jsonObj.put("gjjPosition", gjjPosition);

            Intent intent = new Intent(CyPushService.ACTION_MSG_INITIAL);
            intent.putExtra(CyPushService.PARAMS_SENDSTR, jsonObj.toString());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }
}

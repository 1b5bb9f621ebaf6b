/*
 * Sends form and multipart POSTs and plain GETs through the shared OkHttp client from
 * LormevioFund, and delivers each outcome to a callback on the main thread. POST builders go
 * through buildRequest, which uses addDefaultParams to append common fields: app version, source,
 * city code and, when both are stored, appId and accessToken. Each call holds the caller's Context
 * only through a WeakReference, and checkReference is consulted both on the network thread and
 * inside the posted Runnable, so results are dropped once the Context is collected. Parsed POST
 * results also pass through handlerAccountResult, which on codes 9001–10000 other than 9009 wipes
 * the stored login and opens re-login.
 */
package com.lormevio.nets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormevio.busevents.LogOutEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.funds.BaseActivity;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.UserInfoActivity;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.gjj.shebao.R;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public final class OkhttpUtils {

    private static final String TAG = "OkhttpUtils";
    public static final int DEFAULT_PAGE_SIZE = 15;
    /**
     * Same value as LormevioFund.GLOBAL_DEBUG; gates the request-url, failure and
     * collected-reference logging.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    /**
     * 账户状态的广播
     */
    public static final String MSG_LOGIN_SUCCESS = "MSG_LOGIN_SUCCESS";
    public static final String MSG_LOGOUT_SUCCESS = "MSG_LOGOUT_SUCCESS";

    /**
     * Version name read from the package manager on first use and kept for the process; it is set
     * to empty if the lookup fails, which makes the next request retry the lookup.
     */
    private static String versionName;

    private static final String DEFAULT_SOURCE = "10001";
    /**
     * Shared by both addDefaultParams overloads: the form path re-reads it on every call, while
     * the multipart path reads it only while it is still empty.
     */
    private static String source;


    /**
     * Every result and error is posted through this handler, so callbacks may touch views
     * directly.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Static-only helper; the private constructor prevents instances.
     */
    private OkhttpUtils() {
    }

    /***
     * 构建请求对象
     *
     * @param context 当前环境对象
     * @param url     请求地址
     * @param data    请求数据。可为空
     * @return 请求对象
     */
    private static Request buildRequest(Context context, String url, FormEncodingBuilder data) {
        // A null builder is allowed; the request then carries only the default parameters.
        if (data == null) {
            data = new FormEncodingBuilder();
        }
        addDefaultParams(context.getApplicationContext(), data);
        return new Request.Builder().url(url).header("Content-Encoding", "gzip")
                .post(data.build())
                .build();
    }

    private static Request buildRequest(Context context, String url, MultipartBuilder data) {
        if (data == null) {
            data = new MultipartBuilder();
        }
        // Sets multipart/form-data so the default fields and any file parts travel as form parts.
        data.type(MultipartBuilder.FORM);
        addDefaultParams(context.getApplicationContext(), data);
        return new Request.Builder().url(url).header("Content-Encoding", "gzip")
                .post(data.build())
                .build();
    }

    /**
     * 发表post请求
     *  @param context     请求环境对象
     * @param url         请求地址
     * @param data        请求数据
     * @param cyRequest   回调对象
     */
    public static void postRequest(Context context, String url, FormEncodingBuilder data, final CyHttpInterface cyRequest) {
        if (DEBUG) {
            Log.i(TAG, "request url:" + url);
        }

        // Weak reference so a pending request does not keep an Activity alive; see checkReference.
        final WeakReference<Context> contextHolder = new WeakReference<>(context);

        LormevioFund.getsOkHttpClient().newCall(buildRequest(context, url, data)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handleError(e, contextHolder, cyRequest);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                try {
                    String responseStr = response.body().string();
                    // The body must be a JSON object; a parse failure lands in the catch and is
                    // reported through handleError with code -1.
                    final RequestMsg msg = new RequestMsg(new JSONObject(responseStr));
                    msg.setResultStr(responseStr);

                    // Keeps the server's Date header as the result's update time.
                    msg.setUpdateTime(response.header("Date"));

                    if (LormevioFund.GLOBAL_DEBUG) {
                        Log.i(TAG, "返回结果:" + responseStr);
                        Log.i(TAG, "time:" + msg.getUpdateTime());
                    }

                    // Checked before posting to skip the main-thread hop when the Context is
                    // already gone, and again in run() because it can be collected while the
                    // Runnable waits in the queue.
                    if (checkReference(contextHolder)) {
                        UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkReference(contextHolder)) {
                                    final Context ctx = contextHolder.get();
                                    // The account check runs before the callback, so on an
                                    // expired-login code the stored credentials are cleared and
                                    // the login page opened before the caller sees the result.
                                    handlerAccountResult(msg.getCode(), msg.getDesc(), ctx);
                                    cyRequest.postResult(msg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    handleError(e, contextHolder, cyRequest);
                }
            }
        });
    }


    /**
     * Plain GET without default parameters or JSON parsing: the callback receives a RequestMsg
     * whose only set value is the raw response text, and no account-code check is made.
     */
    public static void getRequest(Context context, String url, final CyHttpInterface cyRequest) {
        if (DEBUG) {
            Log.i(TAG, "request url:" + url);
        }
        final WeakReference<Context> contextHolder = new WeakReference<Context>(context);
        Request request = new Request.Builder().url(url).build();
        LormevioFund.getsOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handleError(e, contextHolder, cyRequest);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String responseStr = response.body().string();
                    if (LormevioFund.GLOBAL_DEBUG) {
                        Log.i(TAG, "返回结果:" + responseStr);
                    }
                    if (checkReference(contextHolder)) {
                        final RequestMsg msg = new RequestMsg();
                        msg.setResultStr(responseStr);
                        UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkReference(contextHolder)) {
                                    final Context ctx = contextHolder.get();
                                    cyRequest.postResult(msg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    handleError(e, contextHolder, cyRequest);
                }
            }
        });

    }


    /***
     * json 请求业务方法
     *
     * @param context  请求环境对象
     * @param url      请求地址
     * @param data     请求数据
     * @param callBack 回调对象
     * @param <T>      返回结果泛型
     * @return 本次请求的Call对象
     */
    public static <T extends INetResultObject> Call postRequest(Context context, String url, FormEncodingBuilder data, final INetCallBack<T> callBack) {
        if (DEBUG) {
            Log.i(TAG, "request url:" + url);
        }

        final WeakReference<Context> contextHolder = new WeakReference<>(context);
        final Request request = buildRequest(context, url, data);
        Call call = LormevioFund.getsOkHttpClient().newCall(request);

        // Unlike the CyHttpInterface variants, failures here go to callBack.onException rather
        // than becoming a code -1 RequestMsg, and they are reported whether or not the Context
        // still exists.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handleJsonPostError(e, callBack);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                if (checkReference(contextHolder)) {
                    try {
                        // Parsing is delegated to the callback and runs on the OkHttp thread; the
                        // parsed result must provide getCode and getDesc for the account check.
                        final T parseResult = callBack.onParseResult(response.body());
                        UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkReference(contextHolder)) {
                                    final Context ctx = contextHolder.get();
                                    if (DEBUG) {
                                        Log.d(TAG, "request->" + request + "; result->" + parseResult);
                                    }
                                    handlerAccountResult(parseResult.getCode(), parseResult.getDesc(), ctx);
                                    callBack.onPostResult(parseResult);
                                }
                            }
                        });
                    } catch (Exception e) {
                        handleJsonPostError(e, callBack);
                    }
                } else {
                    // When the Context is gone the body is closed unread so the connection is
                    // released.
                    response.body().close();
                }
            }
        });
        // Returned so the caller can cancel the request.
        return call;
    }


/***
 * 上传文件请求
 *
 * @param context
 * @param url
 * @param data
 * @param cyRequest
 */
    public static void postFileRequest(Context context, String url, MultipartBuilder data, final CyHttpInterface cyRequest) {

        // Same flow as the form postRequest, but the raw response text is not stored in the
        // message and no Date header is recorded.
        final WeakReference<Context> contextHolder = new WeakReference<>(context);

        LormevioFund.getsOkHttpClient().newCall(buildRequest(context, url, data)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handleError(e, contextHolder, cyRequest);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                try {
                    final RequestMsg msg = new RequestMsg(new JSONObject(response.body().string()));
                    if (checkReference(contextHolder)) {
                        UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkReference(contextHolder)) {
                                    final Context ctx = contextHolder.get();
                                    handlerAccountResult(msg.getCode(), msg.getDesc(), ctx);
                                    cyRequest.postResult(msg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    handleError(e, contextHolder, cyRequest);
                }
            }
        });
    }

    /***
     * 在主线程中回调异常
     *
     * @param e
     * @param callBack
     */
    private static void handleJsonPostError(final Exception e, final INetCallBack callBack) {
        // Logs every exception, then hands it to onException on the main thread without any
        // Context check.
        Log.e(TAG, e.toString());
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callBack.onException(e);
            }
        });
    }

    /***
     * 在主线程中回调错误结果
     *
     * @param e
     * @param contextHolder
     * @param callback
     */
    private static void handleError(final Exception e, final WeakReference<Context> contextHolder, final CyHttpInterface callback) {
        // Nothing is reported once the Context is collected, since building the description needs
        // it for string resources.
        if (checkReference(contextHolder)) {
            if (DEBUG) {
                Log.e(TAG, "on request failed!", e);
            }
            // Code -1 marks a client-side failure: a transport error, an unreadable body or a JSON
            // parse error.
            final RequestMsg msg = new RequestMsg();
            msg.setCode(-1);
            // A SocketTimeoutException gives the localized timeout hint; an IOException whose
            // message is exactly "Canceled" gives a null description; anything else gives
            // e.toString().
            msg.setDesc(e instanceof SocketTimeoutException ? contextHolder.get().getString(R.string.gjj_timeout_hint)
                    : e instanceof IOException && "Canceled".equals(e.getMessage()) ? null
                    : e == null ? contextHolder.get().getString(R.string.gjj_friendly_error_toast) : e.toString());

            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (OkhttpUtils.checkReference(contextHolder)) {
                        callback.postResult(msg);
                    }
                }
            });
        }
    }

    /**
     * Returns false as soon as any given reference has been cleared, and true when all are live or
     * no array is passed; e.g. checkReference(holder) after the Activity is collected returns
     * false and the caller drops the result.
     */
    private static boolean checkReference(WeakReference... ref) {
        if (ref != null) {
            for (int i = 0; i < ref.length; i++) {
                if (ref[i].get() == null) {
                    if (DEBUG) {
                        Log.e(TAG, String.format("对象已被回收(参数%d)，请求结果未处理", i));
                    }
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 处理账户登录结果
     *
     * @param code 响应代码
     * @param desc 描述
     * @param ctx  上下文环境
     * @return 当前账户是否登录失效
     */
    private static boolean handlerAccountResult(int code, String desc, Context ctx) {
        boolean result = false;
        // Codes 9001 through 10000 except 9009 mean the login is no longer valid; e.g. 9005 with
        // an empty desc shows the default re-login toast and returns true, while 9009 or 10001
        // skip this block and return false.
        if (9001 <= code && code <= 10000 && code != 9009) {
            if (TextUtils.isEmpty(desc)) {
                Toast.makeText(ctx, "您长时间未登录，请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                if (code != 9009) {
                    Toast.makeText(ctx, desc, Toast.LENGTH_SHORT).show();
                }
            }
            // Local state is cleared before the logout broadcast and event go out, so listeners
            // already see no appId or token.
            clearAccountLocalState(ctx);
            //发送广播
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(MSG_LOGOUT_SUCCESS));
            LormevioFund.getEventBus().post(new LogOutEvent());
            // The fragment manager is passed only when ctx is a BaseActivity; any other Context
            // passes null.
            LoginHelper.switchLoginPage(ctx instanceof BaseActivity ? ((BaseActivity) ctx).getSupportFragmentManager() : null, LoginHelper.LoginState.NORMAL_LOGIN_BOX, null, null, false);
            result = true;
        }
        return result;
    }


    /**
     * 清除账户登录态
     *
     * @param ctx
     */
    public static void clearAccountLocalState(Context ctx) {
        // Empties the stored appId and token; addDefaultParams then stops sending both, since it
        // needs each to be non-empty.
        Utility.setSpData(ctx, Config.PARAMS_APPID, "");
        Utility.setSpData(ctx, Config.PARAMS_TOKEN, "");
        UserInfoActivity.clearUserCenterInfo(ctx);
    }


    /**
     * Version name is fetched once per process, while source, city code and credentials are read
     * on every call, so a login or logout takes effect on the next request.
     */
    private static void addDefaultParams(Context context, FormEncodingBuilder body) {
        if (TextUtils.isEmpty(versionName)) {//只取一次名称
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
                Log.e(TAG, e.toString());
            }
        }
        // Re-read on each call and replaced by DEFAULT_SOURCE when the stored value is empty.
        source = Utility.getSource(context);
        if (TextUtils.isEmpty(source)) {
            source = DEFAULT_SOURCE;
        }


        body.add("releaseVersion", versionName);
        body.add("source", source);
        body.add("addressCode", Utility.getCityCode(context.getApplicationContext()));
        String appId = Utility.getSpData(context.getApplicationContext(), Config.PARAMS_APPID);
        String accessToken = Utility.getSpData(context.getApplicationContext(), Config.PARAMS_TOKEN);
        // Credentials are sent only as a pair; if either is empty, neither is added.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken)) {
            body.add("appId", appId);
            body.add("accessToken", accessToken);
        }
    }

    private static void addDefaultParams(Context context, MultipartBuilder body) {
        if (TextUtils.isEmpty(versionName)) {//只取一次名称
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
                Log.e(TAG, e.toString());
            }
        }
        // Filled only while empty and, unlike the form overload, with no DEFAULT_SOURCE fallback.
        if (TextUtils.isEmpty(source)) {
            source = Utility.getSource(context);
        }
        body.addFormDataPart("releaseVersion", versionName);
        body.addFormDataPart("source", source);
        body.addFormDataPart("addressCode", Utility.getCityCode(context.getApplicationContext()));
        String appId = Utility.getSpData(context.getApplicationContext(), Config.PARAMS_APPID);
        String accessToken = Utility.getSpData(context.getApplicationContext(), Config.PARAMS_TOKEN);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken)) {
            body.addFormDataPart("appId", appId);
            body.addFormDataPart("accessToken", accessToken);
        }
    }


}

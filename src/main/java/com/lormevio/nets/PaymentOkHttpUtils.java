/*
 * Sends a signed form POST to the payment API named by apiName and delivers the parsed JSON reply
 * on the main thread. postRequest builds a query string carrying the API name, channel, device
 * ids, timestamp and an MD5 signature, then posts it through the shared OkHttp client from
 * LormevioFund. As in OkhttpUtils, the caller's Context is held weakly and checked both before and
 * after the main-thread hop, and failures become a RequestMsg with code -1. No account-state
 * handling is done here.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lormevio.data.RequestMsg;
import com.lormevio.funds.LormevioFund;
import com.lormevio.security.MD5Utill;
import com.gjj.shebao.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Date;

import org.json.JSONObject;

public class PaymentOkHttpUtils {

    private static final String TAG = "PaymentOkHttpUtils";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private static Request buildRequest(Context context, String url, FormEncodingBuilder data) {
        if (data == null) {
            data = new FormEncodingBuilder();
        }
        addDefaultParams(context.getApplicationContext(), data);
        // The body carries only the caller's fields, since addDefaultParams leaves it as it is.
        return new Request.Builder().url(url).header("Content-Encoding", "gzip, deflate, sdch")
                .post(data.build())
                .build();
    }


    /**
     * Leaves the body unchanged.
     */
    private static void addDefaultParams(Context context, FormEncodingBuilder body) {


    }

    /**
     * 发表post请求
     * @param context     请求环境对象
     * @param apiName     接口名称
     * @param data        请求数据
     * @param cyRequest   回调对象
     */
    public static void postRequest(Context context, String apiName, FormEncodingBuilder data, final CyHttpInterface cyRequest) {
        final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

        String imsi = "";
        String imei = "";
        String qd = "A";
        // Millisecond timestamp; the same value is both signed and sent as t, so the sign matches
        // only this exact timestamp.
        String t = String.valueOf(new Date().getTime());
        String str = PRIVATE_KEY + apiName + imsi+imei + qd + t;
        // sign is the hex MD5 of the key, apiName, imsi, imei, qd and t joined in that order;
        // changing the order or any one value changes the sign.
        String sign = MD5Utill.md5Hex(str);
        // The server base comes from the funds.server system property, with a built-in default
        // when it is unset; query values are appended without URL encoding, so apiName must
        // already be URL-safe.
        String url = System.getProperty("funds.server", "http://203.0.113.7:8002") + "/api.axd?api="+apiName+"&qd="+ qd +"&imei="+imei+"&imsi="+imsi+"&mb=&mv=&t="+ t +"&sign=" + sign;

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
                    // A non-JSON body fails here and is reported as code -1 through handleError.
                    final RequestMsg msg = new RequestMsg(new JSONObject(responseStr));
                    msg.setResultStr(responseStr);

                    msg.setUpdateTime(response.header("Date"));

                    if (LormevioFund.GLOBAL_DEBUG) {
                        Log.i(TAG, "返回结果:" + responseStr);
                        Log.i(TAG, "time:" + msg.getUpdateTime());
                    }

                    // Unlike OkhttpUtils, the result goes straight to the callback with no
                    // account-code check.
                    if (checkReference(contextHolder)) {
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
     * 在主线程中回调错误结果
     *
     * @param e
     * @param contextHolder
     * @param callback
     */
    private static void handleError(final Exception e, final WeakReference<Context> contextHolder, final CyHttpInterface callback) {
        if (checkReference(contextHolder)) {
            if (DEBUG) {
                Log.e(TAG, "on request failed!", e);
            }
            final RequestMsg msg = new RequestMsg();
            msg.setCode(-1);
            // Same description rules as OkhttpUtils.handleError: the timeout hint, null for an
            // IOException whose message is "Canceled", otherwise e.toString().
            msg.setDesc(e instanceof SocketTimeoutException ? contextHolder.get().getString(R.string.gjj_timeout_hint)
                    : e instanceof IOException && "Canceled".equals(e.getMessage()) ? null
                    : e == null ? contextHolder.get().getString(R.string.gjj_friendly_error_toast) : e.toString());

            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (PaymentOkHttpUtils.checkReference(contextHolder)) {
                        callback.postResult(msg);
                    }
                }
            });
        }
    }

    /**
     * Returns false on the first cleared reference, otherwise true.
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


}

package com.lormevio.nets;

import com.squareup.okhttp.ResponseBody;

/**
 * json 请求回调，结果由调用方自行解析。
 *
 * @param <T> 解析后的结果类型
 */
public interface INetCallBack<T extends INetResultObject> {

    /**
     * Runs on the OkHttp worker thread. A thrown exception is passed to onException.
     *
     * @param body 响应体
     * @return 解析结果
     */
    T onParseResult(ResponseBody body) throws Exception;

    /**
     * 在主线程中回调解析结果
     */
    void onPostResult(T result);

    /**
     * 在主线程中回调请求或解析异常
     */
    void onException(Exception e);
}

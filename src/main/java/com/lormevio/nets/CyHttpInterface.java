package com.lormevio.nets;

import com.lormevio.data.RequestMsg;

/**
 * 网络请求结果回调。
 * OkhttpUtils and PaymentOkHttpUtils call it once per request on the main thread, with the parsed
 * response or, on a network or parse failure, with code -1.
 */
public interface CyHttpInterface {

    /**
     * @param msg 请求结果，不为null
     */
    void postResult(RequestMsg msg);
}

package com.lormevio.nets;

/**
 * 可由OkhttpUtils统一处理账户状态的请求结果。
 */
public interface INetResultObject {

    /**
     * @return 服务器返回的结果码，1为成功
     */
    int getCode();

    /**
     * @return 服务器返回的描述，可能为空
     */
    String getDesc();
}

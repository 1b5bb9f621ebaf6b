package com.lormevio.push;

import com.lormevio.funds.LormevioFund;

/**
 * 推送模块的公共设置。
 */
public class LormevioPushManager {

    /**
     * 推送模块的日志开关
     */
    public static final boolean PUSH_DEBUG = LormevioFund.GLOBAL_DEBUG & true;
}

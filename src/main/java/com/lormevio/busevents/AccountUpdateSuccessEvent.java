package com.lormevio.busevents;

/**
 *
 * 绑定的账户更新成功时
 */
public class AccountUpdateSuccessEvent {
}

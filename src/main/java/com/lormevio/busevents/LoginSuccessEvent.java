package com.lormevio.busevents;

/**
 *
 * 用户登录成功时
 */
public class LoginSuccessEvent {
}

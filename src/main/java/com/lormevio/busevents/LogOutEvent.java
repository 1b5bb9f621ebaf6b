package com.lormevio.busevents;

/**
 *
 * 用户退出登录时(本地登录态已清除)
 */
public class LogOutEvent {
}

package com.lormevio.busevents;

/**
 *
 * 当工具要切换账号时
 */
public class ChangeAccountEvent {
}

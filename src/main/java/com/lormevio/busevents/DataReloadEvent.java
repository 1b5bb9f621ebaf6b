package com.lormevio.busevents;

/**
 *
 * 账户明细需要重新加载时
 */
public class DataReloadEvent {
}

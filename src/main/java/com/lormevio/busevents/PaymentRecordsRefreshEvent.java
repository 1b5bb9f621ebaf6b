package com.lormevio.busevents;

/**
 *
 * 缴存记录需要从第一页重新加载时
 */
public class PaymentRecordsRefreshEvent {
}

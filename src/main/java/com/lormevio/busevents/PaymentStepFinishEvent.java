package com.lormevio.busevents;

/**
 *
 * 缴存流程完成时
 */
public class PaymentStepFinishEvent {
}

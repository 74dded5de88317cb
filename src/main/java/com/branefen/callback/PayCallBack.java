/*
 * Receives a payment result (0 success, 1 cancel, 2 failure) together with its order.
 */
package com.branefen.callback;

import com.branefen.pay.PayOrder;

public interface PayCallBack {
	/**
	 * 支付成功
	 */
	public static final int PAY_SUCCESS = 0;
	/**
	 * 取消支付
	 */
	public static final int PAY_CANCEL = 1;
	/**
	 * 支付失败
	 */
	public static final int PAY_FAIL = 2;
	public void callBack(int result, PayOrder payOrder);
}

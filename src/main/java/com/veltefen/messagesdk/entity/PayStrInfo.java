/*
 * Carries an AuthInfo file's clientType, kept as mobileType, together with its payStr.
 */
package com.veltefen.messagesdk.entity;

/**
 * AuthInfo 文件中的 clientType 与 payStr
 */
public class PayStrInfo {
	private int mobileType;
	private String payStr;

	public PayStrInfo(int mobileType, String payStr) {
		this.mobileType = mobileType;
		this.payStr = payStr;
	}
}

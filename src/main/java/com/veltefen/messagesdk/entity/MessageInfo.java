/*
 * Pairs a message's mid with its payload, both set in the constructor and only read afterwards.
 */
package com.veltefen.messagesdk.entity;

public class MessageInfo {
	private String mid;
	private String payload;

	public MessageInfo(String mid, String payload) {
		this.mid = mid;
		this.payload = payload;
	}

	public String getMid() {
		return mid;
	}

	public String getPayload() {
		return payload;
	}
}

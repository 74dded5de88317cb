/*
 * Callback for one message send: a success flag and that message's mid.
 */
package com.veltefen.messagesdk;

/**
 * 消息发送结果, 在主线程回调
 */
public interface SendListener {
	void sendResult(boolean success, String mid);
}

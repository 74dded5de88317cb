/*
 * Callback that MessageSDK calls once for each reply a poll finds.
 */
package com.veltefen.messagesdk;

import com.veltefen.messagesdk.entity.MessageInfo;

/**
 * 接收云端消息, 在主线程回调
 */
public interface MessageHandler {
	void onReceiveMessage(MessageInfo message);
}

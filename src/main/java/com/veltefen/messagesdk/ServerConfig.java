/*
 * Holds the relay address as process-wide mutable state, empty until something sets it.
 */
package com.veltefen.messagesdk;

public class ServerConfig {
	/**
	 * 消息中转地址, FileAccess.readAuthInfo 从 AuthInfo 文件设置
	 */
	public static String authUrl = "";
}

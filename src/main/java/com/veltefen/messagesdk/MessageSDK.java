/*
 * isRunningCloud reads the cid and auth files, which sets ServerConfig.authUrl, the base for both
 * requests. setMessageHandler then starts a main-thread loop that polls every POLL_INTERVAL ms and
 * hands each reply to the handler in order. sendMessage posts one JSON body and reports the result
 * with a fresh mid. disConnect stops the loop and blocks all later sends. A later
 * setMessageHandler can restart polling, but sending stays off.
 */
package com.veltefen.messagesdk;

import android.os.Handler;
import android.os.Looper;

import com.veltefen.messagesdk.entity.CidInfo;
import com.veltefen.messagesdk.entity.MessageInfo;
import com.veltefen.messagesdk.util.FileAccess;
import com.veltefen.messagesdk.util.HttpRequestTask;
import com.veltefen.messagesdk.util.Logger;
import com.veltefen.messagesdk.util.RequestInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * 云端消息: 经 ServerConfig.authUrl 的中转发送消息, 并每秒拉取回复
 */
public class MessageSDK {
	private static String tag = "MessageSDK";
	private static final int POLL_INTERVAL = 1000;

	private String packageName;
	private String accessKeyID;
	private CidInfo cidInfo;
	private MessageHandler messageHandler;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected = false;
	private boolean polling = false;
	private boolean disConnected = false;

	/**
	 * Reschedules itself after each run, so the loop lasts until connected turns false; while a
	 * poll is still in flight, a tick only reschedules.
	 */
	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (!connected) {
				return;
			}
			// 上一次拉取未返回时跳过本次
			if (!polling) {
				poll();
			}
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	/**
	 * Private, so instances come only from init, which makes a new one on each call, each with its
	 * own flags and loop.
	 */
	private MessageSDK(String packageName, String accessKeyID) {
		this.packageName = packageName;
		this.accessKeyID = accessKeyID;
	}

	public static MessageSDK init(String packageName, String accessKeyID) {
		return new MessageSDK(packageName, accessKeyID);
	}

	/**
	 * 有 cid 文件即运行在云端; 同时读取 AuthInfo 文件得到 ServerConfig.authUrl
	 */
	public boolean isRunningCloud() {
		// Re-reads the cid file on every call and overwrites cidInfo, even with null.
		cidInfo = FileAccess.readCidInfo(packageName);
		if (cidInfo == null) {
			return false;
		}
		FileAccess.readAuthInfo(cidInfo.getPlatformId());
		return true;
	}

	/**
	 * 设置回复处理, 在云端时开始拉取
	 */
	public void setMessageHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
		// connected stops a second loop from starting when the handler is replaced; the new
		// handler is used from the next poll on.
		if (!connected && isRunningCloud()) {
			connected = true;
			handler.post(pollTask);
		}
	}

	public void sendMessage(String payload, final SendListener listener) {
		// A mid is made even on failure, so the listener always gets an id to match against.
		final String mid = UUID.randomUUID().toString();
		// When setMessageHandler has not loaded cidInfo yet, it is loaded here on first send.
		if (disConnected || (cidInfo == null && !isRunningCloud())) {
			Logger.error(tag, "sendMessage but not running cloud or disconnected");
			listener.sendResult(false, mid);
			return;
		}
		final JSONObject body = new JSONObject();
		try {
			body.put("accessKeyID", accessKeyID);
			body.put("packageName", packageName);
			body.put("cid", cidInfo.getPlatformId());
			body.put("mid", mid);
			body.put("payload", payload);
		} catch (Exception e) {
			// A JSON error is only printed; the request still goes out with whatever fields were
			// already put.
			e.printStackTrace();
		}
		new HttpRequestTask() {
			@Override
			public String getRequestData() {
				return body.toString();
			}

			@Override
			public void onRequestDone(int responseCode, String response) {
				// Only HTTP 200 counts as sent; any other status reports false.
				listener.sendResult(responseCode == 200, mid);
			}
		}.execute((Object[]) new RequestInfo[]{new RequestInfo(RequestInfo.POST, ServerConfig.authUrl + "/send")});
	}

	/**
	 * 停止拉取与发送
	 */
	public void disConnect() {
		connected = false;
		disConnected = true;
		// removeCallbacks drops a queued tick; a poll already in flight still returns, but its
		// replies are ignored because connected is now false.
		handler.removeCallbacks(pollTask);
	}

	private void poll() {
		// Set before the request and cleared in onRequestDone or on the early return below, so at
		// most one poll is outstanding.
		polling = true;
		final String query;
		try {
			query = "cid=" + URLEncoder.encode(cidInfo.getPlatformId(), "utf-8")
					+ "&accessKeyID=" + URLEncoder.encode(accessKeyID, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			polling = false;
			return;
		}
		new HttpRequestTask() {
			@Override
			public String getRequestData() {
				return query;
			}

			@Override
			public void onRequestDone(int responseCode, String response) {
				polling = false;
				// A disconnect during the request drops its replies.
				if (!connected || responseCode != 200) {
					return;
				}
				try {
					JSONArray messages = new JSONObject(response).optJSONArray("messages");
					// A reply without a messages array delivers nothing; an entry that is not an
					// object throws into the catch, skipping the rest of that batch.
					for (int i = 0; messages != null && i < messages.length(); i++) {
						JSONObject message = messages.getJSONObject(i);
						messageHandler.onReceiveMessage(
								new MessageInfo(message.optString("mid"), message.optString("payload")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute((Object[]) new RequestInfo[]{new RequestInfo(RequestInfo.GET, ServerConfig.authUrl + "/poll")});
	}
}

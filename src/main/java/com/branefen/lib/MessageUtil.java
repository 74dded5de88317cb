/*
 * Wraps MessageSDK as a singleton so pages can run login and pay flows through a message channel.
 * init creates the SDK for the app's package name and access key, and installs a handler that
 * parses each incoming JSON payload and routes it by eventScene and eventType to the stored login
 * or pay proxy. wxLogin, aliPay and wxPay store their proxy and then send a JSON envelope through
 * sendMessage; the reply comes back later through the handler. The proxy set by the latest call is
 * the one that gets the reply. register sends only while isRunningCloud holds, and every send uses
 * the messageSDK that init created.
 */
package com.branefen.lib;

import android.content.Context;
import android.util.Log;

import com.branefen.callback.PayCallBack;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.veltefen.messagesdk.MessageHandler;
import com.veltefen.messagesdk.MessageSDK;
import com.veltefen.messagesdk.SendListener;
import com.veltefen.messagesdk.entity.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageUtil {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static MessageUtil instance = null;
	private Context context;
	private MessageSDK messageSDK;
	private static String TAG = "MessageUtil";
	/**
	 * Set to true only as the last step of init. isRunningCloud and disConnect do nothing while it
	 * is false, but the send methods only log an error and then go on.
	 */
	private boolean inited = false;
	/**
	 * Each request method overwrites its proxy, so a reply is routed to whichever proxy was stored
	 * last.
	 */
	private IWxLoginProxy wxLoginProxy;
	private IAliPayProxy aliPayProxy;
	private IWxPayProxy wxPayProxy;

	/**
	 * These scene strings are written into outgoing envelopes and matched against the eventScene
	 * of incoming payloads.
	 */
	private static String EVENTSCENE_PAY = "pay";
	private static String EVENTSCENE_LOGIN = "login";
	private static String EVENTSCENE_REG = "register";

	private static int EVENTTYPE_ALI = 1;
	private static int EVENTTYPE_WX = 2;

	private MessageUtil() {

	}

	public static MessageUtil getInstance() {
		if (instance == null) {
			instance = new MessageUtil();
		}
		return instance;
	}

	public void init(Context context, String accessKeyID) {
		this.context = context;
		// The SDK instance is keyed by the app package name and the accessKeyID passed in.
		messageSDK = MessageSDK.init(context.getPackageName(), accessKeyID);
		messageSDK.setMessageHandler(new MessageHandler() {
			@Override
			public void onReceiveMessage(MessageInfo message) {
				Log.i(TAG, "onReceiveMessage mid=" + message.getMid() + " payload" + message.getPayload());
				try {
					// A payload that is not a JSON object throws here. It is caught at the end of
					// the handler, so the message is dropped after its stack trace is printed.
					JSONObject jsonObject = new JSONObject(message.getPayload());
					String eventScene = jsonObject.optString("eventScene");
					// The opt getters fall back to defaults: "" for missing strings, 0 for
					// eventType, false for eventResult and null for Content. An eventType of 0
					// matches neither constant, so a pay message without one is ignored.
					int eventType = jsonObject.optInt("eventType");
					boolean eventResult = jsonObject.optBoolean("eventResult");
					String eventDes = jsonObject.optString("eventDes");
					JSONObject content = jsonObject.optJSONObject("Content");
					if (EVENTSCENE_PAY.equals(eventScene)) {
						if (EVENTTYPE_WX == eventType) {
							if (wxPayProxy == null) {
								Log.e(TAG, "wxPayCallBack but wxPayProxy is null");
								return;
							}
							// The outcome maps to an error code. eventResult true gives ERR_OK.
							// false with eventDes "cancel" gives ERR_USER_CANCEL. Any other
							// eventDes, including a missing one, gives ERR_COMM.
							if (eventResult) {
								wxPayProxy.wxPayCallBack(BaseResp.ErrCode.ERR_OK);
							} else {
								if ("cancel".equals(eventDes)) {
									wxPayProxy.wxPayCallBack(BaseResp.ErrCode.ERR_USER_CANCEL);
								} else {
									wxPayProxy.wxPayCallBack(BaseResp.ErrCode.ERR_COMM);
								}
							}
						} else if (EVENTTYPE_ALI == eventType) {
							if (aliPayProxy == null) {
								Log.e(TAG, "onAlipay but aliPayProxy is null");
								return;
							}
							// Alipay takes PayCallBack's result codes: 0 for success, 1 for cancel
							// and 2 for any other failure.
							if (eventResult) {
								aliPayProxy.onAlipay(PayCallBack.PAY_SUCCESS);
							} else {
								if ("cancel".equals(eventDes)) {
									aliPayProxy.onAlipay(PayCallBack.PAY_CANCEL);
								} else {
									aliPayProxy.onAlipay(PayCallBack.PAY_FAIL);
								}
							}
						}
					} else if (EVENTSCENE_LOGIN.equals(eventScene)) {
						// Login needs both the wx type and a true result. For example, eventType
						// 1, or eventResult false, only logs eventDes.
						if (EVENTTYPE_WX == eventType && eventResult) {
							if (wxLoginProxy != null) {
								// optString gives "" when Content has no "info" field.
								String info = content.optString("info");
								wxLoginProxy.loginWxtoServer(info);
							} else {
								Log.e(TAG, "loginWxtoServer but wxLoginProxy is null");
							}
						} else {
							Log.e(TAG, "error,eventDes=" + eventDes);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		inited = true;
	}

	/**
	 * Sends scene "login" with the wx type. The cpContent carries the appid and Content is sent as
	 * an empty object.
	 */
	public void wxLogin(IWxLoginProxy wxLoginProxy, String wxAppid) {
		Log.i(TAG, "wxLogin wxLoginProxy=" + wxLoginProxy);
		if (!inited) {
			Log.e(TAG, "wxLogin but is not inited");
		}
		this.wxLoginProxy = wxLoginProxy;
		sendMessage(EVENTSCENE_LOGIN, EVENTTYPE_WX, getCpContent(wxAppid), null);
	}

	/**
	 * Content holds "order" and "productAmount". The appid in cpContent is "" because null is
	 * passed.
	 */
	public void aliPay(IAliPayProxy aliPayProxy, String aliOrder, String amount) {
		Log.i(TAG, "aliPay aliPayProxy=" + aliPayProxy);
		if (!inited) {
			Log.e(TAG, "aliPay but is not inited");
		}
		this.aliPayProxy = aliPayProxy;
		JSONObject content = new JSONObject();
		try {
			content.put("order", aliOrder);
			content.put("productAmount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendMessage(EVENTSCENE_PAY, EVENTTYPE_ALI, getCpContent(null), content);
	}

	/**
	 * wxOrder must be a JSON object string. Its fields are kept and "productAmount" is added to
	 * them. If parsing fails, content stays null and an empty Content is sent.
	 */
	public void wxPay(IWxPayProxy wxPayProxy, String wxAppid, String wxOrder, String amount) {
		Log.i(TAG, "wxPay wxPayProxy=" + wxPayProxy);
		if (!inited) {
			Log.e(TAG, "wxPay but is not inited");
		}
		this.wxPayProxy = wxPayProxy;
		JSONObject content = null;
		try {
			content = new JSONObject(wxOrder);
			content.put("productAmount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendMessage(EVENTSCENE_PAY, EVENTTYPE_WX, getCpContent(wxAppid), content);
	}

	/**
	 * Sends nothing unless isRunningCloud is true. This envelope has only eventScene and a Content
	 * holding method and result, with no eventType or cpContent.
	 */
	public void register(String method, boolean result) {
		if (isRunningCloud()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("eventScene", EVENTSCENE_REG);
				JSONObject content = new JSONObject();
				content.put("method", method);
				content.put("result", result);
				jsonObject.put("Content", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String message = jsonObject.toString();
			Log.i(TAG, "sendMessage message=" + message);
			messageSDK.sendMessage(message, new SendListener() {
				@Override
				public void sendResult(boolean success, String messageID) {
					Log.i(TAG, "sendResult success=" + success + " messageId=" + messageID);
				}
			});
		}
	}

	public boolean isRunningCloud() {
		// The && short-circuits, so messageSDK is not touched before init has run.
		return inited && messageSDK.isRunningCloud();
	}

	/**
	 * Null objects are replaced by {}, so the receiver always sees objects. For example,
	 * wxLogin(proxy, "id") sends eventScene "login", eventType 2, cpContent {"appid":"id"} and
	 * Content {}.
	 */
	private void sendMessage(String scene, int eventType, JSONObject cpContent, JSONObject content) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("eventScene", scene);
			jsonObject.put("eventType", eventType);
			jsonObject.put("cpContent", cpContent == null ? new JSONObject() : cpContent);
			jsonObject.put("Content", content == null ? new JSONObject() : content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String message = jsonObject.toString();
		Log.i(TAG, "sendMessage message=" + message);
		// The send result is only logged; a proxy hears nothing when a send fails.
		messageSDK.sendMessage(message, new SendListener() {
			@Override
			public void sendResult(boolean success, String messageID) {
				Log.i(TAG, "sendResult success=" + success + " messageId=" + messageID);
			}
		});
	}

	private final JSONObject getCpContent(String appid) {
		JSONObject cpContent = new JSONObject();
		try {
			// A null appid is stored as "", so the "appid" key is always present.
			cpContent.put("appid", (appid == null ? "" : appid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cpContent;
	}

	public void disConnect() {
		Log.i(TAG, "disConnect");
		// Does nothing before init.
		if (!inited || messageSDK == null) {
			return;
		}
		messageSDK.disConnect();
	}

}

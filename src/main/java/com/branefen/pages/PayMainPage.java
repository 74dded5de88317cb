/*
 * Shows a payment page for the PayOrder passed in the page bundle and lets the user pay through
 * one of three channels, each chosen by a button. Each choice sets the order type, and
 * getOrderInfo then builds signed request parameters. Type 3 opens a WebPayPage with those
 * parameters in its URL. Types 1 and 2 request an order from the server and pass the returned data
 * to the Alipay PayTask or the WeChat IWXAPI, or to MessageUtil when it reports running in the
 * cloud. Every result path ends in payEnd, which reports the code and the order to the platform's
 * PayCallBack and finishes the activity.
 */
package com.branefen.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.branefen.callback.PayCallBack;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.lib.IAliPayProxy;
import com.branefen.lib.IWxPayProxy;
import com.branefen.lib.MessageUtil;
import com.branefen.pay.AliPayResult;
import com.branefen.pay.PayOrder;
import com.branefen.utils.DeviceUuidFactory;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMainPage extends BasePage implements IWxPayProxy, IAliPayProxy {

    private ImageView payWeixin, payAlipay, payCard;
    private View payClose;
    private TextView productName, productPrice;
    private PayOrder order;
    //微信支付API
    private IWXAPI mWeixinAPI;
    private PayCallBack payCallBack;
    /**
     * Marks messages that carry an Alipay result Map from the worker thread in payWithAlipay;
     * handleMessage acts on no other value.
     */
    private static final int SDK_PAY_FLAG = 3;
    private ViewGroup weixinBoard;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    onAlipay(result);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Posted 2000 ms after a WeChat tap to re-enable the button, so repeated taps within that
     * window cannot start a second order request.
     */
    private Runnable enableWeixinBtnRunnable = new Runnable() {

        @Override
        public void run() {
            payWeixin.setEnabled(true);
        }
    };

    /**
     * Posted 2000 ms after an Alipay tap and re-enables that button, in the same way as the WeChat
     * runnable.
     */
    private Runnable enableAlipayBtnRunnable = new Runnable() {

        @Override
        public void run() {
            payAlipay.setEnabled(true);
        }
    };

    public PayMainPage(Activity activity) {
        super(activity, null);
    }

    public PayMainPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }

    public PayMainPage(Activity activity, Page prevPage, Bundle bundle) {
        super(activity, prevPage, bundle);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The order is read from the page bundle under the key "order"; if it is absent, order
        // stays null.
        order = (PayOrder) getParameter().getSerializable("order");
        initView("pay_main");
        // Makes this page the platform's WeChat proxy, so wxPayCallBack on this instance receives
        // the WeChat pay result.
        platform.wxPayProxy = this;
        if (order == null) {
            payEnd(PayCallBack.PAY_FAIL);
        }
        payCallBack = platform.getPayCallBack();
        // payEnd skips a null callback but still finishes the activity, so the page closes without
        // reporting anything.
        if (payCallBack == null) {
            payEnd(PayCallBack.PAY_FAIL);
        }
    }

    @Override
    protected void initView(String resName) {
        super.initView(resName);
        productName = (TextView) findViewById("pay_gamename");
        productPrice = (TextView) findViewById("pay_amont");
        payWeixin = (ImageView) findViewById("pay_weixin");
        payAlipay = (ImageView) findViewById("pay_zhifubao");
        payCard = (ImageView) findViewById("pay_chongzhika");
        payClose = findViewById("pay_close");
        weixinBoard = (ViewGroup) findViewById("pay_weixin_board");
        // Hides the WeChat option when no WeChat app id is configured, since regToWx registers
        // with that id.
        if (Utils.isEmptyOrNull(platform.getWxAppid())) {
            weixinBoard.setVisibility(View.GONE);
        }
        payWeixin.setOnClickListener(this);
        payAlipay.setOnClickListener(this);
        payCard.setOnClickListener(this);
        payClose.setOnClickListener(this);
        productName.setText(order.getPayTitle());
        productPrice.setText(String.valueOf(order.getAmount()));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The Alipay and WeChat taps disable their button for two seconds; the card and close
        // buttons have no such guard.
        if (view == payWeixin) {
            payWeixin.setEnabled(false);
            handler.postDelayed(enableWeixinBtnRunnable, 2000);
            doPay(2);
        } else if (view == payAlipay) {
            payAlipay.setEnabled(false);
            handler.postDelayed(enableAlipayBtnRunnable, 2000);
            doPay(1);
        } else if (view == payCard) {
            doPay(3);
        } else if (view == payClose) {
            payEnd(PayCallBack.PAY_CANCEL);
        }
    }

    /**
     * type selects the channel that getOrderInfo branches on: 1 sends "alipay", 2 sends "wx", and
     * 3 sends "szf" through the web page flow.
     */
    private void doPay(int type) {
        order.setType(type);
        getOrderInfo(order);
    }

    public void getOrderInfo(PayOrder order) {
        HttpParams params = new HttpParams();
        params.put("token", order.getUid());
        params.put("group_id", order.getServerId());
        params.put("product_type", order.getPaytype());
        params.put("amount", String.valueOf(order.getAmount()));
        params.put("subject", order.getPayTitle());
        params.put("appid", platform.getAppId());
        params.put("mediaid", platform.getMediaId());
        params.put("uuid", DeviceUuidFactory.getUUID(activity).toString());
        params.put("time", platform.getServerTime());
        params.put("os", "android");
        params.put("ext", order.getExt());
        // Channel-specific fields are added before signing, so the sign also covers them.
        if (order.getType() == 1) {
            params.put("pl", "alipay");
            params.put("product_code", "QUICK_MSECURITY_PAY");
            params.put("version", "1.0");
        } else if (order.getType() == 2) {
            params.put("pl", "wx");
        } else if (order.getType() == 3) {
            params.put("pl", "szf");
            params.put("action", "inputNum");
        }
        // The sign is computed over every parameter put so far, using the app key, and is added
        // only when no sign is already present.
        if (!params.containsKey("sign")) {
            params.put("sign", Utils.getSign(params, platform.getAppKey()));
        }
        // Type 3 makes no request here. The signed parameters are appended to the web pay URL,
        // WebPayPage loads it, and its result comes back through onForward.
        if (order.getType() == 3) {
            String url = Urls.BASE_LOGIN_URL + Urls.webpay;
            url = Utils.jointUrl(url, params);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Page page = new WebPayPage(activity, this, bundle);
            page.start();
        } else {
            HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.createorder, params, new HttpCallback() {

                @Override
                public void onResponse(int code, String response) {
                    // parseJson returns the data field only when ret is "ok". Otherwise it returns
                    // null, and the server's msg is shown as a toast.
                    final String data = parseJson(response);
                    // The cast to int drops any fraction, so an amount of 6.9 would be passed to
                    // MessageUtil as "6".
                    final String amount = String.valueOf((int) order.getAmount());
                    if (Utils.isEmptyOrNull(data)) {
                        Utils.showToast(activity, parseMsg(response));
                    } else {
                        if (order.getType() == 1) {
                            // In the cloud case, payment goes to MessageUtil with this page, which
                            // implements both proxy interfaces, in place of the local SDK call.
                            if (!MessageUtil.getInstance().isRunningCloud()) {
                                payWithAlipay(data);
                            } else {
                                MessageUtil.getInstance().aliPay(PayMainPage.this, data, amount);
                            }
                        } else if (order.getType() == 2) {
                            if (!MessageUtil.getInstance().isRunningCloud()) {
                                payWithWX(data);
                            } else {
                                MessageUtil.getInstance().wxPay(PayMainPage.this, platform.getWxAppid(), data, amount);
                            }
                        }
                    }
                }
            });
        }
    }

    private void payWithWX(String payInfo) {
        regToWx();
        PayReq payReq = getPayReq(payInfo);
        // A false return from sendReq is reported as ERR_COMM, which wxPayCallBack maps to
        // PAY_FAIL. A true return only means the request was handed off, and the outcome arrives
        // later through wxPayCallBack.
        boolean callStatus = mWeixinAPI.sendReq(payReq);
        if (!callStatus) {
            wxPayCallBack(BaseResp.ErrCode.ERR_COMM);
        }
    }

    /**
     * Copies the server's pay fields into a PayReq by their JSON keys; optString gives an empty
     * string for any key that is missing.
     */
    private PayReq getPayReq(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayReq req = new PayReq();
        req.appId = json.optString("appid");
        req.partnerId = json.optString("partnerid");
        req.prepayId = json.optString("prepayid");
        req.packageValue = json.optString("package");
        req.nonceStr = json.optString("noncestr");
        req.timeStamp = json.optString("timestamp");
        req.sign = json.optString("sign");
        return req;
    }

    private void payWithAlipay(final String payInfo) {
        // Wraps the payV2 call so the result Map is posted to handler as an SDK_PAY_FLAG message
        // instead of being handled on the worker thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在后台线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Reuses the IWXAPI stored on platform so all pages share one instance; the first call creates
     * it and stores it there. When WeChat is not installed, this method only shows a toast and
     * skips registerApp.
     */
    private void regToWx() {
        String wxAppId = platform.getWxAppid();
        if (platform.mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(activity, wxAppId, true);
            platform.mWeixinAPI = mWeixinAPI;
        } else {
            mWeixinAPI = platform.mWeixinAPI;
        }
        if (!mWeixinAPI.isWXAppInstalled()) {
            Utils.showToast(activity, "未安装“微信”，无法进行授权");
        } else {
            mWeixinAPI.registerApp(wxAppId);
        }
    }

    /**
     * Returns null for text that is not JSON or for any ret other than "ok". For example,
     * {"ret":"ok","data":"abc"} gives "abc".
     */
    private String parseJson(String payInfo) {
        try {
            JSONObject json = new JSONObject(payInfo);
            String ret = json.optString("ret");
            if (ret.equals("ok")) {
                return json.optString("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the msg field, an empty string when that field is absent, or null when the response
     * is not JSON.
     */
    private String parseMsg(String payInfo) {
        String msg = null;
        try {
            JSONObject json = new JSONObject(payInfo);
            msg = json.optString("msg");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    public void onAlipay(int code) {
        payEnd(code);
    }

    /**
     * Maps the Alipay resultStatus to a PayCallBack code. "6001" gives PAY_CANCEL, and any
     * unlisted status, including null, gives PAY_FAIL.
     */
    private void onAlipay(Map<String, String> result) {
        AliPayResult payResult = new AliPayResult(result);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            onAlipay(PayCallBack.PAY_SUCCESS);
        } else {
            // 8000、4001 也按成功处理
            if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "4001")) {
                onAlipay(PayCallBack.PAY_SUCCESS);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                onAlipay(PayCallBack.PAY_CANCEL);
            } else {
                onAlipay(PayCallBack.PAY_FAIL);
            }
        }
    }

    @Override
    public void wxPayCallBack(int code) {
        // Every code other than success and user cancel, such as the ERR_COMM sent by payWithWX,
        // becomes PAY_FAIL.
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                payEnd(PayCallBack.PAY_SUCCESS);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                payEnd(PayCallBack.PAY_CANCEL);
                break;
            default:
                payEnd(PayCallBack.PAY_FAIL);
                break;
        }
    }

    /**
     * Finishes the activity for every code, so each result path closes the payment screen. The
     * callback receives the order with the type set by the last button pressed.
     */
    protected void payEnd(int code) {
        if (payCallBack != null) {
            payCallBack.callBack(code, order);
        }
        activity.finish();
    }

    @Override
    public void onForward(int requestCode, Bundle bundle) {
        super.onForward(requestCode, bundle);
        // Hides the bottom UI menu again when control returns from a child page.
        hideBottomUIMenu(activity.getWindow());
        // Only a success from the web pay page ends the flow. A failure shows a toast and keeps
        // this page open so another channel can be tried, and any other status is ignored.
        if (requestCode == RESULTCODE_WEB_PAY) {
            int payStatus = bundle.getInt("paystatus");
            switch (payStatus) {
                case PayCallBack.PAY_SUCCESS:
                    payEnd(PayCallBack.PAY_SUCCESS);
                    break;
                case PayCallBack.PAY_FAIL:
                    Utils.showToast(activity, "支付失败");
                    break;
                default:
                    break;
            }
        }
    }
}

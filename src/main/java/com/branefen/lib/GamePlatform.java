/*
 * Wraps a platform SDK as one shared object. initSDK stores the developer settings and loads the
 * server base URLs from the assets file urls.json. It then fetches the server time offset and the
 * login switch configuration, retrying the latter up to three times through a Handler. login,
 * userPay, enterUserCenter and openAgreement each open PlatformActivity with an "action" extra,
 * and the first three keep the caller's callback in a field that a getter exposes. The stored
 * token and user name go into payment orders and the signed user center URL. logout clears the
 * token and sets a preference that makes the next login show the agreement page first.
 */
package com.branefen.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.branefen.activity.PlatformActivity;
import com.branefen.bean.DevInfo;
import com.branefen.bean.LoginSwitch;
import com.branefen.bean.UserAgreement;
import com.branefen.bean.UserInfo;
import com.branefen.callback.InitCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.LogoutCallBack;
import com.branefen.callback.PayCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.pages.LoadingPage;
import com.branefen.pay.PayOrder;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlatform {


    private WebCallBack webCallBack;

    /**
     * Login option configuration. It stays null until getswitch either parses a reply or, after
     * its last failed attempt, builds a fallback with every login icon hidden.
     */
    public LoginSwitch mSwtch = null;
    public IWXAPI mWeixinAPI = null;//微信api
    public IWxLoginProxy wxLoginProxy = null;//微信登录代理
    public IWxPayProxy wxPayProxy = null;//微信支付代理

    private String mAppId = "";
    private String mAppKey = "";
    private String mUserName = "";
    private String mToken = "";
    private String mMediaId = "";
    private String mWxAppid = "";
    private String mChannel = "";

    private boolean debug = false;
    private Context mContext;

    private static GamePlatform m_instance = null;

    protected String tag = getClass().getSimpleName();

    private UserInfo userinfo;

    /**
     * Local clock minus server clock, in seconds. It is meaningful only once isGetTime is true.
     */
    private long diffTime = 0;
    private InitCallBack mInitCallback;//初始化的回调
    private boolean isGetTime = false;//是否获取到时间

    /**
     * Remaining getswitch attempts. Each failure decrements it, so a start value of 3 allows the
     * first request plus two retries.
     */
    private int getSwtchTimes = 3;//获取平台配置次数


    private UserAgreement userAgreement;


    protected GamePlatform() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards. The thread
     * that makes this first call also owns switchHandler, because that Handler is built in a field
     * initializer.
     */
    public static GamePlatform getInstance() {
        if (m_instance == null) {
            m_instance = new GamePlatform();
        }
        return m_instance;
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }
    public WebCallBack getWebCallBack(){
        return webCallBack;
    }


    public Context getContext() {
        return mContext;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public String getWxAppid() {
        return mWxAppid;
    }

    public String getChannel() {
        return mChannel;
    }


    public UserAgreement getUserAgreement() {
        return userAgreement;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The context must be an Activity, because it is cast for the LoadingPage. That page stays on
     * screen until getswitch succeeds or gives up. Call this before the other methods, which read
     * the app id, context and URLs set here.
     */
    public void initSDK(final Context context, DevInfo mDevInfo, InitCallBack initCallBack) {
        mAppId = mDevInfo.getAppId();
        mAppKey = mDevInfo.getAppKey();
        debug = mDevInfo.isDebug();
        mContext = context;
        mWxAppid = mDevInfo.getWxAppId();
        mMediaId = mDevInfo.getMediaId();
        mChannel = mDevInfo.getChannel();
        mInitCallback = initCallBack;
        //推送服务初始化
        if (mDevInfo.getmMessageAccessKeyID() != null) {
            MessageUtil.getInstance().init(context, mDevInfo.getmMessageAccessKeyID());
        }

        loading = new LoadingPage((Activity) context);
        loading.showLoading();


        //从assets中的urls.json读取接口地址
        try (BufferedInputStream bis = new BufferedInputStream(context.getAssets().open("urls.json"))) {
            // Reads the whole asset into one buffer sized by available(), then parses it as a
            // single JSON object.
            byte[] buff = new byte[bis.available()];
            bis.read(buff);
            String jsonStr = new String(buff);
            JSONObject json = new JSONObject(jsonStr);
            // Debug mode picks the DEBUG_ keys and release mode picks the ONLINE_ keys. "/sdk/" is
            // appended for API calls and "/user/" for web pages. If the file or a key is missing,
            // the exception is printed and Urls keep their previous values.
            if (debug) {
                Urls.BASE_LOGIN_URL = json.getString("DEBUG_LOGIN_URL") + "/sdk/";
                Urls.WEB_BASE_LOGIN_URL = json.getString("DEBUG_WEB_URL") + "/user/";

            } else {
                Urls.BASE_LOGIN_URL = json.getString("ONLINE_LOGIN_URL") + "/sdk/";
                Urls.WEB_BASE_LOGIN_URL = json.getString("ONLINE_WEB_URL") + "/user/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both requests come after the URL setup because they build their addresses from
        // Urls.BASE_LOGIN_URL.
        getServerTime();//获取服务器时间数据

        getswitch();


    }


    /**
     * 获取平台配置信息
     */
    private void getswitch() {
        // Sends the OS and app id. Only response code 0 is parsed; any other code leaves mSwtch
        // null and is handled as a failure.
        HttpParams params = new HttpParams();
        params.put("os", "android");
        params.put("appid", mAppId);
        HttpClient.defaultClient().httpGet(mContext, Urls.BASE_LOGIN_URL + Urls.getswitch, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String content) {
                if (code == 0) mSwtch = LoginSwitch.fromJson(content);
                if (mSwtch != null) {
                    if (mInitCallback != null) mInitCallback.callback(0, "");
                    loading.closeLoading();
                } else {
                    // The post-decrement compares the old count. Starting from 3, the values 3 and
                    // 2 schedule a retry and the value 1 ends the loop, leaving 0. This last
                    // failure still reports code 0, with the error text as the message, and
                    // installs a switch with all icons hidden and guest login disabled.
                    if (getSwtchTimes-- == 1) {//最后一次加载失败
                        if (mInitCallback != null) mInitCallback.callback(0, "Response Code Error " + code);
                        loading.closeLoading();
                        mSwtch = new LoginSwitch();
                        mSwtch.weixinSwtch = new LoginSwitch.Swtch();
                        mSwtch.weixinSwtch.isshowicon = 0;
                        mSwtch.guestSwtch = new LoginSwitch.Swtch();
                        mSwtch.guestSwtch.isshowicon = 0;
                        mSwtch.guestSwtch.status = 0;
                        mSwtch.guestSwtch.msg = "此功能暂未开启";
                        mSwtch.userLoginSwtch = new LoginSwitch.Swtch();
                        mSwtch.userLoginSwtch.isshowicon = 0;
                        mSwtch.userRegSwtch = new LoginSwitch.Swtch();
                        mSwtch.userRegSwtch.isshowicon = 0;
                    } else {
                        // Retries one second later through SwitchHandler, which runs getswitch
                        // again on the Handler's thread.
                        switchHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        });
    }

    /**
     * 获取服务器时间，未获取到时差前返回本地时间
     */
    public String getServerTime() {
        // Seconds since the epoch, taken from the local clock.
        long time = System.currentTimeMillis() / 1000;
        // Until an offset arrives, every call sends a new time request and returns local time. The
        // reply only affects later calls.
        if (!isGetTime) {
            HttpClient.defaultClient().httpGet(Urls.BASE_LOGIN_URL + Urls.getTime, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String ret = response.body().string();
                        if (!Utils.isEmptyOrNull(ret)) {
                            JSONObject json = new JSONObject(ret);
                            // The offset is local minus server. For example, local 1000 and server
                            // 990 give an offset of 10, so a later local time of 1500 returns
                            // 1490.
                            diffTime = System.currentTimeMillis() / 1000 - json.optInt("time");
                            isGetTime = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } else {
            time = time - diffTime;
        }

        return String.valueOf(time);
    }

    /**
     * Set by login once the agreement loads and by userPay. Both are read back through the
     * getters.
     */
    private LoginCallBack loginCallBack;
    private PayCallBack payCallBack;

    private LoadingPage loading;

    /**
     * 获取用户协议
     */
    public void login(final Context context, LoginCallBack callBack) {

        // If mAppId is empty, that is before initSDK has set it, this does nothing and never calls
        // callBack.
        if (!Utils.isEmptyOrNull(mAppId)) {
            HttpParams params = new HttpParams();
            params.put("channel", getChannel());
            params.put("version", "");
            params.put("token", getToken());
            params.put("appid", getAppId());
            params.put("os", "android");
            params.put("packageVersion", "2");
            // The agreement request must succeed before any login page opens. Each failure path
            // shows a toast and reports CALLBACK_FAIL.
            HttpClient.defaultClient().httpGet(mContext, Urls.BASE_LOGIN_URL + Urls.user_agree, params, new HttpCallback() {
                @Override
                public void onResponse(int code, String content) {
                    if (code == 0) {
                        try {
                            userAgreement = UserAgreement.fromJson(content);
                            if (userAgreement != null) {
                                // The callback is stored only here, so a failed agreement fetch
                                // leaves any earlier loginCallBack in place.
                                loginCallBack = callBack;
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                                // logout writes "1" under this key, so the next login shows the
                                // agreement page; otherwise the login page opens directly.
                                if (sp.getString("openagreement", "").equals("1")) {
                                    //需要弹出协议
                                    Intent intent = new Intent(context, PlatformActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // userinfo is assigned only in logout, which reads it from the
                                    // database before clearing the default user.
                                    intent.putExtra("user", userinfo);
                                    intent.putExtra("agreeUrl", userAgreement.getAgreeUrl());
                                    intent.putExtra("agreeVersion", userAgreement.getAgreeVersion());
                                    intent.putExtra("action", "agreement");
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, PlatformActivity.class);
                                    intent.putExtra("action", "login");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }

                                // Turns off the transition animation. This is skipped for
                                // non-Activity contexts, which can still start the page because of
                                // the NEW_TASK flag.
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(0, 0);
                                }

                            } else {
                                Toast.makeText(context, "用户协议获取失败", Toast.LENGTH_SHORT).show();
                                if (callBack != null)
                                    callBack.callback(LoginCallBack.CALLBACK_FAIL, "用户协议获取失败", null);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "用户协议解析失败", Toast.LENGTH_SHORT).show();
                            if (callBack != null)
                                callBack.callback(LoginCallBack.CALLBACK_FAIL, "用户协议解析失败", null);
                        }

                    } else {
                        Toast.makeText(context, "用户协议获取失败", Toast.LENGTH_SHORT).show();
                        if (callBack != null)
                            callBack.callback(LoginCallBack.CALLBACK_FAIL, "用户协议获取失败", null);
                    }
                }
            });
        }

    }

    public void logout(Context context, LogoutCallBack callBack) {
        // Reads the default user before cancelling it, so the agreement page opened by the next
        // login can receive that user.
        userinfo = DBOpenHelper.getInstace(mContext).selectDefaultUser();
        DBOpenHelper.getInstace(mContext).cancelDefaultUser();
        // With a null token, enterUserCenter only shows its login prompt.
        setToken(null);
        if (callBack != null) {
            callBack.callback();
            // The agreement flag is written only when a callback is given. commit writes it
            // synchronously.
            SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("openagreement", "1");
            editor.commit();
        }
    }


    /**
     * 调用支付
     *
     * @param context  上下文
     * @param po       支付参数
     * @param callBack 支付回调
     */
    public void userPay(Context context, PayOrder po, PayCallBack callBack) {

        // Replaces any uid and user name the caller set with the current token and user name.
        po.setUid(this.getToken());
        po.setUname(this.getUserName());

        payCallBack = callBack;
        Intent intent = new Intent(context, PlatformActivity.class);
        intent.putExtra("order", po);
        intent.putExtra("action", "pay");
        // The NEW_TASK flag lets an Application context, such as the one MainActivity passes,
        // start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }

    }

    /**
     * webCallBack is stored even when no token is set, in which case the method only shows a
     * toast.
     */
    public void enterUserCenter(WebCallBack callback,JSONObject prms) {
        this.webCallBack = callback;
        if (!Utils.isEmptyOrNull(getToken())) {
            HttpParams params = new HttpParams();
            params.put("appid", getAppId());
            params.put("username", getUserName());
            params.put("token", getToken());
            params.put("os", "android");
            params.put("mediaid", getMediaId());
            // This is server-adjusted time once the offset is known, and local time before that.
            params.put("time", getServerTime());
            params.put("ext", "1");
            params.put("ext2", "1");
            // The caller's entries are added before signing, so the sign covers them too.
            if(prms!=null){
                Iterator<String> iterator = prms.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    String value = prms.optString(key);
                    params.put(key, value);
                }
            }
            // The sign is computed over all the other params with the app key, then added. The URL
            // is built from the full set, sign included.
            String sign = Utils.getSign(params, getAppKey());
            params.put("sign", sign);
            String url = Utils.jointUrl(Urls.WEB_BASE_LOGIN_URL + Urls.userCenter, params);

            Intent intent = new Intent(mContext, PlatformActivity.class);
            intent.putExtra("action", "usercenter");
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(0, 0);
            }

        } else {
            Utils.showToast(mContext, "请登录");
        }

    }

    /**
     * obj must not be null. Nothing opens while userAgreement is null, which is the case until a
     * login call has fetched it.
     */
    public void openAgreement(JSONObject obj) {
        String type = obj.optString("type");//userPrivacy , userAgree
        if (userAgreement != null) {

            String agreeUrl = userAgreement.getAgreeUrl();

            String userAgree = userAgreement.getUserAgree();
            String userPrivacy = userAgreement.getUserPrivacy();

            Intent intent = new Intent(mContext, PlatformActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("action", "agree");

            // "userAgree" and "userPrivacy" each open their own page. Any other type, including a
            // missing one, falls back to the general agreement URL.
            if ("userAgree".equals(type)) {
                intent.putExtra("agreeUrl", userAgree);
            } else if ("userPrivacy".equals(type)) {
                intent.putExtra("agreeUrl", userPrivacy);
            } else intent.putExtra("agreeUrl", agreeUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

        }
    }

    /**
     * Disconnects the push service that initSDK starts when a message access key is given.
     */
    public void exit() {
        //推送服务断开连接
        MessageUtil.getInstance().disConnect();
    }

    /**
     * Built together with the instance, so its messages run on the looper of the thread that first
     * called getInstance.
     */
    private SwitchHandler switchHandler = new SwitchHandler();

    /**
     * Every message, whatever its content, triggers another getswitch attempt.
     */
    class SwitchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getswitch();
        }
    }


}

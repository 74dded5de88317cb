/*
 * Demo screen with one button for each GamePlatform call: init, login, logout, pay, user center
 * and agreement page. Each result is only shown as a toast. The init button has to be pressed
 * first, because login does nothing until initSDK has set the app id.
 */
package com.branefen.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mivino.ceshi.R;
import com.branefen.bean.DevInfo;
import com.branefen.bean.UserInfo;
import com.branefen.callback.InitCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.LogoutCallBack;
import com.branefen.callback.PayCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.pay.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setView looks up the buttons by id, so the layout must be set first.
        setContentView(R.layout.activity_main);
        setView();
    }


    private void setView() {
        findViewById(R.id.button0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //初始化SDK
                DevInfo devInfo = new DevInfo();
                devInfo.setAppId("YOUR_APP_ID");// 后台第三方APPID
                devInfo.setAppKey("YOUR_APP_KEY");//后台APPKEY
                devInfo.setWxAppId("YOUR_WX_APP_ID");// 微信AppId
                devInfo.setChannel("zyxphone");// 渠道名称
                devInfo.setMediaId("");// 媒体ID
                devInfo.setDebug(true);//是否开启debug模式     开发或者测试时设置为true 上线打包设置为false

                GamePlatform.getInstance().initSDK(MainActivity.this, devInfo, new InitCallBack() {

                    @Override
                    public void callback(int code, String msg) {
                        // Both branches show the message. On success the message is empty, and a
                        // final failed config fetch also arrives as code 0, carrying the error
                        // text.
                        if (code == 0) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        });


        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // 登录回调
                GamePlatform.getInstance().login(MainActivity.this, new LoginCallBack() {
                    @Override
                    public void callback(int code, String msg, UserInfo userInfo) {
                        if (code == CALLBACK_SUCCESS) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else if (code == CALLBACK_CANCEL) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else if (code == CALLBACK_FAIL) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears the token and flags the agreement page for the next login. The flag is
                // written only because a callback, even an empty one, is passed.
                GamePlatform.getInstance().logout(getApplicationContext(), new LogoutCallBack() {// 注销登录
                    @Override
                    public void callback() {

                    }
                });
            }
        });
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // userPay方法调用代码示例
                PayOrder po = new PayOrder();
                po.setAmount(Float.valueOf("0.01"));// 测试金额
                po.setPaytype("00");// 支付类型
                po.setPayTitle("10元宝");//商品名称/商品标题
                po.setPayDesc("一袋元宝");//商品描述
                // userPay overwrites these two fields with the same token and user name, so they
                // may be omitted.
                po.setUid(GamePlatform.getInstance().getToken());//平台用户id
                po.setUname(GamePlatform.getInstance().getUserName());//平台用户名
                po.setServerId("90000001");// 服务器id
                po.setExt("");// 游戏开发者自定义参数：可选
                // Passing the Application instead of the Activity works because userPay starts the
                // page with NEW_TASK; in that case the animation override is skipped.
                GamePlatform.getInstance().userPay(MainActivity.this.getApplication(), po, new PayCallBack() {

                    @Override
                    public void callBack(int code, PayOrder order) {
                        if (code == PAY_SUCCESS) {
                            // 支付成功
                            Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                        } else if (code == PAY_CANCEL) {
                            // 支付取消
                            Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                        } else if (code == PAY_FAIL) {
                            // 支付失败
                            Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        });

        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The "action" entry is merged into the signed user center parameters. Without a
                // token, the call only shows a login toast.
                JSONObject prms = new JSONObject();
                try {
                    prms.put("action", "addUserIdCard");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GamePlatform.getInstance().enterUserCenter(new WebCallBack() {
                    @Override
                    public void callback(int code) {

                    }
                }, prms);//进入用户中心
            }
        });

        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                JSONObject json = new JSONObject();
                try {
                    // Selects the privacy page. openAgreement does nothing until a login call has
                    // fetched the agreement data.
                    json.put("type", "userPrivacy");//type: userAgree, userPrivacy
                } catch (Exception e){

                }
                GamePlatform.getInstance().openAgreement(json);
            }
        });



    }


}

/*
 * Runs a login screen with two modes: phone number plus SMS verification code, or username plus
 * password. It shows one input group at a time and enables buttons from the field lengths.
 * onCreate builds the view, selects phone mode and may prefill fields from a "defaultUser" bundle
 * entry. Clicks then go through onClick to the HTTP login or SMS-send requests. A successful
 * callback stores a new UserInfo in defaultUser and forwards REQUESTCODE_LOGIN_SUCCESS with it;
 * other replies open a captcha or password-setting page, or show the server's error text. Child
 * pages report back through onForward, and the seconds field ties the countdown to the
 * button-enabling logic.
 */
package com.branefen.pages;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.babaltime.rsaencrypt.RSAEncrypt;
import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

public class UserLoginPage extends LoginBasePage {

    private EditText edtPhoneNumber, edtPhoneVCode, edtUserName, edtUserPassWord;
    private Button btnLoginWithPwd, btnLoginWithPhone, btnLogin, btnGetCode;
    private TextView txtCountryCode;
    private ImageView imgCountryCodeSelect;
    private LinearLayout tabUserName, tabPhone;
    private TextView txt1, txt2;

    /**
     * Equals VERIFICATIONCODE_SECONDS only while no countdown is running, and settingBtnEnabled
     * relies on that to leave btnGetCode alone during a countdown.
     */
    private int seconds = VERIFICATIONCODE_SECONDS;

    /**
     * Created in onCreate after initView, and used by loginWithPassWord to encrypt the password
     * before it is sent.
     */
    RSAEncrypt rsaEncrypter;
    /**
     * Starts as the user passed in the parameter bundle, then is replaced after each successful
     * login. getPhoneNum and the REQUESTCODE_SETTING_PASSWORD branch of onForward both read it.
     */
    private UserInfo defaultUser;

    public UserLoginPage(Activity activity) {
        super(activity, null);
    }

    public UserLoginPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }

    public UserLoginPage(Activity activity, Page prevPage, Bundle parameter) {
        super(activity, prevPage, parameter);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        initView("gamesdk_user_login");

        rsaEncrypter = new RSAEncrypt(getContext());

        Bundle parameter = getParameter();
        // Phone mode is chosen before the bundle is read, so a general-type default user can still
        // switch to the username tab below. With the fields still empty, settingBtnEnabled leaves
        // both buttons disabled.
        switchToTypePhone();
        if (parameter != null) {
            defaultUser = (UserInfo) parameter.getSerializable("defaultUser");
        }
        if (defaultUser != null) {
            if (defaultUser.getType() == UserInfo.USER_TYPE_PHONE) {
                // The masked name is shown here, and getPhoneNum swaps it back for the real number
                // as long as the field text still matches it exactly.
                edtPhoneNumber.setText(defaultUser.getCrypticUserName());
                txtCountryCode.setText(defaultUser.getCountryCode());
                // Enabled regardless of the masked text's length, since the text watcher alone
                // would enable it only for four or more characters.
                btnGetCode.setEnabled(true);
            } else if(defaultUser.getType() == UserInfo.USER_TYPE_GENERAL) {
                edtUserName.setText(defaultUser.getUserName());
                switchToTypeUser();
            }
        }
        // When the server switch sets isshowicon to 0, the grandparent view of the phone-mode
        // button is hidden, so the user cannot change the mode chosen above.
        if(platform.mSwtch != null && platform.mSwtch.userLoginSwtch != null) {
            if (platform.mSwtch.userLoginSwtch.isshowicon == 0) {
                View tabContainer = (View) btnLoginWithPhone.getParent().getParent();
                tabContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initView(String resName) {
        super.initView(resName);
        btnLogin = (Button) findViewById("gamesdk_login");
        btnLogin.setOnClickListener(this);
        // Both buttons start disabled, and settingBtnEnabled turns them on once the input lengths
        // allow it.
        btnLogin.setEnabled(false);
        btnGetCode = (Button) findViewById("gamesdk_login_getcode");
        btnGetCode.setOnClickListener(this);
        btnGetCode.setEnabled(false);
        edtPhoneNumber = (EditText) findViewById("gamesdk_login_phone");
        edtPhoneVCode = (EditText) findViewById("gamesdk_login_phone_vcode");
        edtUserName = (EditText) findViewById("gamesdk_login_username");
        edtUserPassWord = (EditText) findViewById("gamesdk_login_user_password");
        btnLoginWithPwd = (Button) findViewById("gamesdk_login_with_pwd");
        btnLoginWithPhone = (Button) findViewById("gamesdk_login_with_phone");
        btnLoginWithPwd.setSelected(true);
        btnLoginWithPhone.setSelected(false);
        btnLoginWithPwd.setOnClickListener(this);
        btnLoginWithPhone.setOnClickListener(this);
        tabUserName = (LinearLayout) findViewById("gamesdk_login_tab_username");
        tabPhone = (LinearLayout) findViewById("gamesdk_login_tab_phone");
        txt1 = (TextView) findViewById("gamesdk_login_text1");
        txt1.setOnClickListener(this);
        // setFlags replaces all of the paint's flags with the underline flag, so anti-aliasing has
        // to be turned back on in the next line.
        txt1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt1.getPaint().setAntiAlias(true);
        txt2 = (TextView) findViewById("gamesdk_login_text2");

        txtCountryCode = (TextView) findViewById("gamesdk_country_code_txt");
        imgCountryCodeSelect = (ImageView) findViewById("gamesdk_country_code_select");
        imgCountryCodeSelect.setOnClickListener(this);

        // One watcher is shared by all four fields, so any edit in either tab re-evaluates both
        // buttons through settingBtnEnabled.
        TextWatcher textChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                settingBtnEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        edtPhoneNumber.addTextChangedListener(textChangedListener);
        edtPhoneVCode.addTextChangedListener(textChangedListener);
        edtUserName.addTextChangedListener(textChangedListener);
        edtUserPassWord.addTextChangedListener(textChangedListener);
    }

    /**
     * Only the visible tab's fields count. For example, username "abc" with password "12345" has
     * length 3 < 4, so login stays disabled, while "abcd" enables it.
     */
    private void settingBtnEnabled() {
        if (tabUserName.getVisibility() == View.VISIBLE) {
            String username = edtUserName.getText().toString();
            String password = edtUserPassWord.getText().toString();
            int usernamelength = username.length();
            int passwordlength = password.length();
            if (usernamelength >= 4 && passwordlength >= 4) {
                btnLogin.setEnabled(true);
            } else {
                btnLogin.setEnabled(false);
            }
        }

        if (tabPhone.getVisibility() == View.VISIBLE) {
            String phone = edtPhoneNumber.getText().toString();
            String password = edtPhoneVCode.getText().toString();
            int passwordlength = password.length();
            if (phone.length() >= 4 && passwordlength >= 4) {
                btnLogin.setEnabled(true);
            } else {
                btnLogin.setEnabled(false);
            }


            // The get-code button is managed here only while no countdown runs. During a countdown
            // it stays disabled until startCountDown re-enables it.
            if (seconds == VERIFICATIONCODE_SECONDS) {
                if (phone.length() >= 4) {
                    btnGetCode.setEnabled(true);
                } else {
                    btnGetCode.setEnabled(false);
                }
            }
        }
    }

    /**
     * Also sets the texts of txt1 and txt2 that onClick's txt1 branch depends on, and rechecks the
     * buttons because the visible fields change.
     */
    private void switchToTypeUser() {
        btnLoginWithPwd.setSelected(true);
        btnLoginWithPhone.setSelected(false);
        tabUserName.setVisibility(View.VISIBLE);
        tabPhone.setVisibility(View.GONE);
        txt1.setText("忘记密码");
        txt2.setText("");
        settingBtnEnabled();
    }

    private void switchToTypePhone() {
        btnLoginWithPwd.setSelected(false);
        btnLoginWithPhone.setSelected(true);
        tabUserName.setVisibility(View.GONE);
        tabPhone.setVisibility(View.VISIBLE);
        txt1.setText("使用密码登录");
        txt2.setText("未注册手机验证后自动注册");
        settingBtnEnabled();
    }


    /**
     * Compares the clicked view by identity against each control, and only the first match acts.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (btnLogin == v){
            if(tabPhone.getVisibility() == View.VISIBLE) {
                // Uses getPhoneNum so that an untouched masked number is sent as the real one.
                String phone = getPhoneNum();
                String code = edtPhoneVCode.getText().toString();
                String _code = txtCountryCode.getText().toString();
                loginWithCode(phone, _code, code);
            }else{
                // A null captcha code marks the first attempt, and a captcha retry arrives later
                // through onForward with a code.
                passWordLogin(null);
            }
        } else if (btnLoginWithPwd == v) {
            switchToTypeUser();
        } else if (btnLoginWithPhone == v) {
            switchToTypePhone();
        } else if (txt1 == v) {
            // Chooses the target page from the visible tab: the forgotten-password page in
            // username mode, otherwise the phone-password page.
            if (tabUserName.getVisibility()==View.VISIBLE){
                Page page = new ForGetPassWordPage(activity, this);
                page.start();
            }else{
                Page page = new PhonePwdLoginPage(activity, this);
                page.start();
            }

        } else if (v == imgCountryCodeSelect) {
            Page page = new CountryCodePage(activity, this);
            page.start();
        } else if (v == btnGetCode) {
            // The first SMS request is sent without a captcha, and a required captcha is fetched
            // through GraphicCodePage.
            sendMessage(null);
        }
    }

	/**
	 * Reads the username tab's fields even when called from onForward, so the retry uses whatever
	 * text is in them at that moment.
	 */
	private void passWordLogin(String _code) {
		String userName = edtUserName.getText().toString();
		String password = edtUserPassWord.getText().toString();
		loginWithPassWord(userName, password, _code);
	}

	@Override
    public void onForward(int forwardSubCode, Bundle data) {
        super.onForward(forwardSubCode, data);

        // REQUESTCODE_GRAPHIC_CODE returns a captcha code together with the action to retry with it.
        if (forwardSubCode == REQUESTCODE_GRAPHIC_CODE) {
            String code = data.getString("code");
            String action = data.getString("action");
            if ("sendsmscode".equals(action)) {
                sendMessage(code);
            } else if ("passlogin".equals(action)) {
				passWordLogin(code);
            }
        } else if (forwardSubCode == RESULTCODE_COUNTRY_CODE) {
            // RESULTCODE_COUNTRY_CODE carries the country code picked on CountryCodePage.
            String code = data.getString("code");
            txtCountryCode.setText(code);
        } else if (forwardSubCode == REQUESTCODE_LOGIN_SUCCESS) {
            // REQUESTCODE_LOGIN_SUCCESS means a child page finished the login, so the fields are
            // cleared and the result is passed on unchanged.
            cleanEdt();
            forward(forwardSubCode, data);
        } else if(forwardSubCode == REQUESTCODE_SETTING_PASSWORD) {
            // REQUESTCODE_SETTING_PASSWORD resends the user that loginWithCode stored before
            // opening SettingPasswordPage. Its data may be null, so a bundle is created.
            if(data == null){
                data = new Bundle();
            }
            data.putSerializable("user", defaultUser);
            forward(REQUESTCODE_LOGIN_SUCCESS, data);
        }
    }

    @Override
    public void forward() {
        // Clears the inputs before handing control to the base class, so nothing typed remains
        // when this page is left.
        cleanEdt();
        super.forward();
    }

    /**
     * The null checks let this run even if initView has not assigned the fields. Each setText also
     * fires the watcher, which disables the login button again.
     */
    private void cleanEdt() {
        if (edtPhoneNumber != null) {
            edtPhoneNumber.setText("");
        }

        if (edtUserName != null) {
            edtUserName.setText("");
        }

        if (edtPhoneVCode != null) {
            edtPhoneVCode.setText("");
        }

        if (edtUserPassWord != null) {
            edtUserPassWord.setText("");
        }
    }

    @Override
    protected void onClose() {
        super.onClose();
        cleanEdt();
    }

    @Override
    protected int getContentHeight() {
        // Lets the page take only the height its content needs.
        return LayoutParams.WRAP_CONTENT;
    }

    /**
     * Returns the field text unchanged unless it contains the star run and equals the stored
     * user's masked name exactly. An edited number that still has stars is sent as typed.
     */
    private String getPhoneNum() {
        String phone = edtPhoneNumber.getText().toString();

        // A masked number shown for the remembered user stands for that user's real number
        if (phone.contains("*****")) {
            if (this.defaultUser != null) {
                if (this.defaultUser.getCrypticUserName().equals(phone))
                    phone = this.defaultUser.getUserName();
            }
        }

        return phone;
    }

    /**
     * Sends the phone, SMS code and area code. The countryCode and phoneNumber are final so the
     * callback can store them in the new UserInfo.
     */
    private void loginWithCode(final String phoneNumber, final String countryCode, String code) {
        HttpParams params = new HttpParams();
        params.put("action", "smslogin");
        params.put("mobile", phoneNumber);
        params.put("smscode", code);
        params.put("areaCode", countryCode);
        showLoading("验证中");
        HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params), new HttpCallback() {
            @Override
            public void onResponse(int state, String content) {
                closeLoading();

                // A nonzero state restores the main view with no message. Only state 0 parses a
                // server reply.
                if (state != 0) {
                    showMainView();
                } else {
                    Ret ret = Ret.getRet(content);
                    if (ret.getErrornu() == 0) {
                        // defaultUser is replaced before the init check, so both the
                        // password-setting path and the direct success path carry the new user.
                        defaultUser = new UserInfo();
                        defaultUser.setType(UserInfo.USER_TYPE_PHONE);
                        defaultUser.setToken(ret.getToken());
                        defaultUser.setCookie(ret.getCookie());
                        defaultUser.setCountryCode(countryCode);
                        defaultUser.setUserName(phoneNumber);
                        defaultUser.setIsBind(Integer.parseInt(ret.getIs_bind()));

                        // With init 1, login finishes only after SettingPasswordPage. defaultUser
                        // is kept for REQUESTCODE_SETTING_PASSWORD to forward later.
                        if (ret.getInit() == 1) {
                            Bundle data = new Bundle();
                            data.putString("userName", phoneNumber);
                            Page page = new SettingPasswordPage(activity, UserLoginPage.this, data);
                            page.start();
                        } else {
                            // Fields are cleared before forwarding, matching what forward() does
                            // for the plain transition.
                            cleanEdt();
                            Bundle data = new Bundle();
                            data.putSerializable("user", defaultUser);

                            forward(REQUESTCODE_LOGIN_SUCCESS, data);
                        }
                    } else {
                        Utils.showToast(getContext(), ret.getErrordesc());
                    }
                }
            }
        });
    }

    /**
     * Public, but it reads rsaEncrypter, which exists only after onCreate. The code key is added
     * only when non-empty, so the first attempt sends no captcha.
     */
    public void loginWithPassWord(final String userName, String password, String code) {
        HttpParams params = new HttpParams();
        params.put("type", "u");
        params.put("action", "passlogin");
        params.put("username", userName);

        params.put("password", rsaEncrypter.encrypt(password));

        if (!Utils.isEmptyOrNull(code))
            params.put("code", code);

        showLoading("正在登录");
        HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params), new HttpCallback() {
            @Override
            public void onResponse(int state, String content) {
                closeLoading();
                // On a nonzero state only the loading indicator is closed, and the form stays as
                // it was.
                if (state == 0) {
                    Ret ret = Ret.getRet(content);
                    if (ret.getErrornu() == 0) {
                        // The main view is hidden before the success result is forwarded, unlike
                        // the SMS login, which forwards without hiding it.
                        hideMainView();

                        defaultUser = new UserInfo();
                        defaultUser.setType(UserInfo.USER_TYPE_GENERAL);
                        defaultUser.setToken(ret.getToken());
                        defaultUser.setCookie(ret.getCookie());
                        defaultUser.setUserName(userName);
                        defaultUser.setIsBind(Integer.parseInt(ret.getIs_bind()));

                        cleanEdt();
                        Bundle data = new Bundle();
                        data.putSerializable("user", defaultUser);
                        forward(REQUESTCODE_LOGIN_SUCCESS, data);
                    } else {
                        // Code 1 without a captcha opens GraphicCodePage tagged "passlogin", and
                        // its reply comes back as REQUESTCODE_GRAPHIC_CODE. If a captcha was already sent, only
                        // the error is shown, so the captcha page never loops.
                        if (ret.getCode() == 1) {
                            if (code != null) {
                                Utils.showToast(getContext(), ret.getErrordesc());
                            } else {
                                Bundle data = new Bundle();
                                data.putString("action", "passlogin");
                                Page page = new GraphicCodePage(activity, UserLoginPage.this, data);
                                page.start();
                            }
                        } else {
                            Utils.showToast(getContext(), ret.getErrordesc());
                        }
                    }
                }
            }
        });
    }

    /**
     * For example, with seconds at 3 the button shows "3s" at once, then "2s" and "1s" at
     * one-second steps. The next tick finds 0, resets seconds and re-enables the button, and each
     * step posts the same Runnable again on the page's handler.
     */
    private void startCountDown() {
        btnGetCode.setText(seconds-- + "s");
        btnGetCode.setEnabled(false);
        handler.postDelayed(new Runnable() {
            public void run() {
                if (seconds > 0) {
                    handler.postDelayed(this, 1000);
                    btnGetCode.setText(seconds-- + "s");
                } else {
                    handler.removeCallbacks(this);
                    // Restoring the start value is what lets settingBtnEnabled manage btnGetCode
                    // again.
                    seconds = VERIFICATIONCODE_SECONDS;
                    btnGetCode.setText("重新获取");
                    btnGetCode.setEnabled(true);
                }
            }
        }, 1000);
    }

    /**
     * The code is null on the first request and holds a captcha code when retried from REQUESTCODE_GRAPHIC_CODE.
     */
    private void sendMessage(String code) {
        String phone = getPhoneNum();
        String _code = txtCountryCode.getText().toString();
        sendMessage(phone, _code, code);
    }

    /**
     * countryCode and phone are final for use inside the callback, and code is tested there to
     * decide whether to ask for a captcha.
     */
    private void sendMessage(final String phone, final String countryCode, String code) {
        HttpParams params = new HttpParams();
        params.put("action", "sendsmscode");
        params.put("mobile", phone);
        params.put("areaCode", countryCode);
        if (!Utils.isEmptyOrNull(code))
            params.put("code", code);
        showLoading();
        HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params), new HttpCallback() {
            @Override
            public void onResponse(int state, String content) {
                closeLoading();

                if (state == 0) {
                    Ret ret = Ret.getRet(content);
                    if (ret.getErrornu() == 0) {
                        // Success brings the page back with show() before the toast and countdown
                        // start, since it may have been hidden behind the captcha page.
                        show();

                        Utils.showToast(getContext(), "验证码已发送");
                        startCountDown();
                    } else {
                        // Uses the same captcha rule as the password login, tagged "sendsmscode"
                        // so that onForward retries through sendMessage.
                        if (ret.getCode() == 1) {
                            if (code != null) {
                                Utils.showToast(getContext(), ret.getErrordesc());
                            } else {
                                Bundle data = new Bundle();
                                data.putString("action", "sendsmscode");
                                Page page = new GraphicCodePage(activity, UserLoginPage.this, data);
                                page.start();
                            }
                        } else {
                            Utils.showToast(getContext(), ret.getErrordesc());
                        }
                    }
                }
            }
        });
    }
}

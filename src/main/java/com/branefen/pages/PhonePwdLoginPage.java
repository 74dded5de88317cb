/*
 * Logs a user in with a phone number, country code and password, and forwards the resulting
 * UserInfo. The login button is enabled only while both fields hold at least four characters;
 * pressing it sends the RSA-encrypted password to the login endpoint. If the server answers with
 * code 1 and no graphic code was sent, GraphicCodePage opens, and its result returns through
 * onForward to retry with that code. The country code picker and the forgotten-password link open
 * their own pages. The input fields are cleared on success, on forward and on close.
 */
package com.branefen.pages;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.babaltime.rsaencrypt.RSAEncrypt;
import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

public class PhonePwdLoginPage extends LoginBasePage {

	private Button btnLogin;
	private TextView txt1;
	private EditText edtPhoneNumber;
	private TextView txtCountryCode;
	private EditText edtPwd;
	private ImageView imgCountryCodeSelect;
	private int seconds = VERIFICATIONCODE_SECONDS;

	private UserInfo defaultUser;

	/**
	 * Created in onCreate; loginWithPassWord uses it to encrypt the password before sending.
	 */
	RSAEncrypt rsaEncrypter;

	public PhonePwdLoginPage(Activity activity) {
		super(activity, null);
	}

	public PhonePwdLoginPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public PhonePwdLoginPage(Activity activity, Page prevPage, Bundle bundle) {
		super(activity, prevPage, bundle);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		initView("gamesdk_phonepwd_login");
		rsaEncrypter = new RSAEncrypt(getContext());
		// Hides the forgotten-password link only when the switch config exists and isshowicon is
		// 0; a missing config leaves the link shown.
		if(platform.mSwtch != null){
			if(platform.mSwtch.userForgetSwtch != null){
				if(platform.mSwtch.userForgetSwtch.isshowicon==0){
					txt1.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void initView(String resName) {
		super.initView(resName);
		btnLogin = (Button) findViewById("gamesdk_login");
		btnLogin.setOnClickListener(this);
		// The button starts disabled, and the text watcher below enables it.
		btnLogin.setEnabled(false);
		edtPhoneNumber = (EditText) findViewById("gamesdk_login_phone");
		edtPwd = (EditText) findViewById("gamesdk_login_phone_password");
		txt1 = (TextView) findViewById("gamesdk_login_text1");
		txt1.setOnClickListener(this);
		//设置文本下划线
		txt1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt1.getPaint().setAntiAlias(true);

		txtCountryCode = (TextView) findViewById("gamesdk_country_code_txt");
		imgCountryCodeSelect = (ImageView) findViewById("gamesdk_country_code_select");
		imgCountryCodeSelect.setOnClickListener(this);

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = edtPhoneNumber.getText().toString();
				String passWord = edtPwd.getText().toString();
				// Both fields are read again on any change, so editing either one updates the
				// button. For example, phone "1234" with password "abc" keeps the button disabled
				// until a fourth password character is typed.
				if (phone.length() >= 4 && passWord.length() >= 4) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		edtPhoneNumber.addTextChangedListener(textWatcher);
		edtPwd.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (btnLogin == view) {
			// A plain click sends no graphic code; null lets loginWithPassWord open
			// GraphicCodePage if the server answers with code 1.
			passWordLogin(null);
		} else if (view == imgCountryCodeSelect) {
			Page page = new CountryCodePage(activity, this);
			page.start();
		} else if (txt1 == view){
			Page page = new ForGetPassWordPage(activity, this);
			page.start();
		}
	}

	@Override
	public void onForward(int requestCode, Bundle bundle) {
		super.onForward(requestCode, bundle);
		// A code returned from GraphicCodePage retries the login with the current field values
		// plus that code.
		if (requestCode == REQUESTCODE_GRAPHIC_CODE) {
			String code = bundle.getString("code");
			passWordLogin(code);
		}else if(requestCode == RESULTCODE_COUNTRY_CODE){
			String code = bundle.getString("code");
			txtCountryCode.setText(code);
		}
	}


	private void passWordLogin(String _code) {
		String phoneNumber = edtPhoneNumber.getText().toString();
		String countryCode = txtCountryCode.getText().toString();
		String passWord = edtPwd.getText().toString();
		loginWithPassWord(phoneNumber, countryCode, passWord, _code);
	}

	private void cleanEdt() {
		if (edtPhoneNumber != null) {
			edtPhoneNumber.setText("");
		}
		if (edtPwd != null) {
			edtPwd.setText("");
		}
	}


	@Override
	public void forward() {
		// Clears both fields before moving on, so the entered phone number and password are gone
		// when this page is shown again.
		cleanEdt();
		super.forward();
	}

	@Override
	protected void onClose() {
		super.onClose();
		cleanEdt();
	}

	/**
	 * passWord登陆
	 * @param userName
	 * @param countryCode
	 * @param passWord
	 * @param _code
	 */
	public void loginWithPassWord(final String userName, final String countryCode, final String passWord, final String _code) {
		HttpParams params = new HttpParams();
		params.put("type", "m");
		params.put("areaCode", countryCode);
		params.put("action", "passlogin");
		params.put("username", userName);
		params.put("password", rsaEncrypter.encrypt(passWord));

		// The code parameter is sent only when a non-empty graphic code was supplied.
		if(!Utils.isEmptyOrNull(_code)) {
			params.put("code", _code);
		}

		showLoading("正在登录");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				// The loading dialog is closed for every response; a non-zero transport code then
				// does nothing more and shows no message.
				closeLoading();
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					// Errornu 0 means success. A phone-type UserInfo carrying the token, cookie,
					// bind flag and the entered phone and country code is passed on through
					// forward with REQUESTCODE_LOGIN_SUCCESS.
					if (ret.getErrornu() == 0) {
						defaultUser = new UserInfo();
						defaultUser.setType(UserInfo.USER_TYPE_PHONE);
						defaultUser.setToken(ret.getToken());
						defaultUser.setCookie(ret.getCookie());
						defaultUser.setCountryCode(countryCode);
						defaultUser.setUserName(userName);
						defaultUser.setIsBind(Integer.parseInt(ret.getIs_bind()));
						cleanEdt();
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", defaultUser);
						forward(REQUESTCODE_LOGIN_SUCCESS, bundle);
					} else if (ret.getCode() == 1) {
						if(_code != null) {
							Utils.showToast(getContext(), ret.getErrordesc());
						}else{
							Bundle bundle = new Bundle();
							Page page = new GraphicCodePage(activity, PhonePwdLoginPage.this, bundle);
							page.start();
						}
					} else {
						Utils.showToast(getContext(), ret.getErrordesc());
					}
				}
			}
		});
	}
}

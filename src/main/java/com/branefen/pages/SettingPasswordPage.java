/*
 * Lets a user set a password twice for an account named by the userName bundle entry. The shared
 * watcher enables submit once both entries are 6 to 14 characters and equally long. settingPwd
 * then checks content equality and sends an inituser request with the RSA-encrypted password. A
 * successful answer and the skip link both forward REQUESTCODE_SETTING_PASSWORD, and forward and
 * onClose clear both fields.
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
import android.widget.TextView;

import com.babaltime.rsaencrypt.RSAEncrypt;
import com.branefen.bean.Ret;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

public class SettingPasswordPage extends LoginBasePage {

	private Button btnLogin;
	private EditText edtPassWord;
	private EditText edtPassWord2;
	private TextView skip;
	private String userName;

	public SettingPasswordPage(Activity activity, Page prevPage, Bundle bundle) {
		super(activity, prevPage, bundle);
	}

	public SettingPasswordPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public SettingPasswordPage(Activity activity) {
		super(activity, null);
	}

	protected void onCreate() {
        super.onCreate();
		initView("gamesdk_setting_password");
		// Read after initView and sent unchanged as the username parameter.
		userName = getParameter().getString("userName");
		rsaEncrypter = new RSAEncrypt(getContext());
	}

	protected void initView(String resName) {
		super.initView(resName);
		btnLogin = (Button) findViewById("gamesdk_login");
		edtPassWord = (EditText) findViewById("gamesdk_password");
		edtPassWord2 = (EditText) findViewById("gamesdk_password2");
		btnLogin.setOnClickListener(this);
		btnLogin.setEnabled(false);
		
		skip=(TextView) findViewById("gamesdk_skip_setpwd");
		skip.setOnClickListener(this);
		skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		skip.getPaint().setAntiAlias(true);//抗锯齿
		
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only lengths are compared, so "abcdef" and "abcdeg" enable the button;
				// settingPwd rejects them as unequal.
				int passWordLength = edtPassWord.getText().length();
				int rePassWordLength = edtPassWord2.getText().length();
				if (passWordLength >= 6 && passWordLength <= 14 && rePassWordLength >= 6 && rePassWordLength <= 14 && (passWordLength == rePassWordLength)) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		edtPassWord.addTextChangedListener(textWatcher);
		edtPassWord2.addTextChangedListener(textWatcher);
		// Close and back are hidden, so the only exits are the submit and skip paths, both
		// forward(REQUESTCODE_SETTING_PASSWORD).
		btnClose.setVisibility(View.GONE);
		btnPrev.setVisibility(View.GONE);
	}

	RSAEncrypt rsaEncrypter;

	public void onClick(View view) {
        super.onClick(view);
		if (btnLogin == view) {
			settingPwd();
		}else if(view == skip){
			// Skipping forwards the same code as a successful submit, with no request sent.
			forward(REQUESTCODE_SETTING_PASSWORD);
		}
	}

	private void settingPwd() {
		final String pwd = edtPassWord.getText().toString();
		String pwd2 = edtPassWord2.getText().toString();
		// An empty password or one outside 6 to 14 characters gets the same message; the later
		// branches run only once the first password passes.
		if (Utils.isEmptyOrNull(pwd) || (pwd.length() < 6 || pwd.length() > 14)) {
			Utils.showToast(activity, "请输入密码");
		} else if (Utils.isEmptyOrNull(pwd2)) {
			Utils.showToast(activity, "请重复输入密码");
		} else if (!pwd.equals(pwd2)) {
			Utils.showToast(activity, "两次输入的密码不一致");
		} else {
			HttpParams params = new HttpParams();
			params.put("action", "inituser");
			params.put("username", userName);
			params.put("password", rsaEncrypter.encrypt(pwd));
			// Both parameters come from pwd, which equals pwd2 by this point.
			params.put("repassword", rsaEncrypter.encrypt(pwd));
			params.put("type", "m");
			showLoading();
			HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params), new HttpCallback() {
				@Override
				public void onResponse(int code, String response) {
					closeLoading();
					// A nonzero transport code only closes the loading view.
					if (code == 0) {
						Ret ret = Ret.getRet(response);
						if (ret.getErrornu() == 0) {
							forward(REQUESTCODE_SETTING_PASSWORD);
						} else {
							Utils.showToast(getContext(), ret.getErrordesc());
						}
					}
				}
			});
		}
	}
	@Override
	protected void onClose() {
		super.onClose();
		cleanEdt();
	}

	public void forward() {
		cleanEdt();
		super.forward();
	}

	/**
	 * Null checks let onClose and forward call this before initView has assigned the fields.
	 */
	private void cleanEdt() {
		if (edtPassWord != null) {
			edtPassWord.setText("");
		}
		if (edtPassWord2 != null) {
			edtPassWord2.setText("");
		}
	}

}

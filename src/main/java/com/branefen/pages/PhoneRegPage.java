/*
 * Runs a phone-number registration form. initView wires the fields to one shared TextWatcher, so
 * every edit re-runs setEnabled, which gates the register and get-code buttons on field lengths
 * and the agreement toggle. The get-code button calls sendMessage, and on success startCountDown
 * runs; it shares the seconds counter with setEnabled so edits cannot re-enable that button
 * mid-countdown. The register button calls mobilereg, which checks the repeat password and the
 * optional real-name fields, RSA-encrypts the password and sends the request. A server answer of
 * code 1 opens GraphicCodePage, whose result returns through onForward and repeats the same
 * request with that code.
 */
package com.branefen.pages;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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

public class PhoneRegPage extends LoginBasePage {

	private EditText edtPhoneNumber;
	private EditText edtPhoneVCode;
	private EditText edtPhonePwd;
    private EditText edtPhoneRePwd;
    private LinearLayout llPersonName;
	private LinearLayout llPersonCode;
	private EditText edtPersonName;
	private EditText edtPersonCode;
	private ImageView imgCountryCodeSelect;

	private TextView txtCountryCode;
	private Button btnGetCode;
	private UserInfo defaultUser;

	private Button btnShowPhonePwd;
	private boolean isShowPwd;

	private Button btnPhoneReg;

    private View userAgreeCheck;
    private TextView txtUseragree;
    private TextView txt1;
    private TextView txtUserprivacy;
    private TextView txtChildren;

	public PhoneRegPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}
	
	public PhoneRegPage(Activity activity, Page prevPage, Bundle bundle) {
		super(activity, prevPage, bundle);
	}
	
	public PhoneRegPage(Activity activity) {
		super(activity, null);
	}

	protected void onCreate() {
        super.onCreate();
		initView("gamesdk_phonereg");
		// Created after initView and used only by mobilereg to encrypt the password before
		// sending.
		rsaEncrypter = new RSAEncrypt(getContext());
		// initView must already have run, because these branches touch txt1 and the real-name
		// rows; each null check lets a missing switch object keep the layout defaults.
		if(null != platform.mSwtch) {
			if(null != platform.mSwtch.userRegSwtch) {
				// An isshowicon of 0 hides the link that onClick uses to open UserRegisterPage.
				if(platform.mSwtch.userRegSwtch.isshowicon == 0) {
					txt1.setVisibility(View.GONE);
				}
				// A forcerealname of 1 shows both rows, which makes setEnabled require those
				// fields and makes mobilereg validate and send them.
				if(platform.mSwtch.userRegSwtch.forcerealname == 1) {
					llPersonName.setVisibility(View.VISIBLE);
					llPersonCode.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected void initView(String resName) {
		super.initView(resName);
		btnPhoneReg = (Button) findViewById("gamesdk_phonereg");
		btnPhoneReg.setOnClickListener(this);
		// Both action buttons start disabled and only setEnabled turns them on once the input
		// passes its checks.
		btnPhoneReg.setEnabled(false);

		btnGetCode = (Button) findViewById("gamesdk_login_getcode");
		btnGetCode.setOnClickListener(this);
		btnGetCode.setEnabled(false);

		btnShowPhonePwd = (Button) findViewById("gamesdk_phonereg_showpwd");
		btnShowPhonePwd.setOnClickListener(this);

		edtPhoneNumber = (EditText) findViewById("gamesdk_login_phone");
		edtPhoneVCode = (EditText) findViewById("gamesdk_login_phone_vcode");
		edtPhonePwd = (EditText) findViewById("gamesdk_phonereg_password");
		edtPhoneRePwd = (EditText) findViewById("gamesdk_phonereg_repassword");
		llPersonName = (LinearLayout) findViewById("gamesdk_linearlayout_person_name");
		llPersonCode = (LinearLayout) findViewById("gamesdk_linearlayout_person_code");
		edtPersonName = (EditText) findViewById("gamesdk_phonereg_person_name");
		edtPersonCode = (EditText) findViewById("gamesdk_phonereg_person_code");

		userAgreeCheck = findViewById("gamesdk_reg_useragreecheck");
		txtUseragree = (TextView)findViewById("gamesdk_reg_useragree");
		txtUserprivacy = (TextView)findViewById("gamesdk_reg_userprivacy");
		txtChildren = (TextView)findViewById("gamesdk_reg_children");
		userAgreeCheck.setOnClickListener(this);

		txt1 = (TextView) findViewById("gamesdk_login_text1");
		txt1.setOnClickListener(this);
		txt1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt1.getPaint().setAntiAlias(true);

		txtUseragree.setOnClickListener(this);
		txtUseragree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtUseragree.getPaint().setAntiAlias(true);
		
		txtUserprivacy.setOnClickListener(this);
		txtUserprivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtUserprivacy.getPaint().setAntiAlias(true);

		txtChildren.setOnClickListener(this);
		txtChildren.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtChildren.getPaint().setAntiAlias(true);

		txtCountryCode = (TextView) findViewById("gamesdk_country_code_txt");
		imgCountryCodeSelect = (ImageView) findViewById("gamesdk_country_code_select");
		imgCountryCodeSelect.setOnClickListener(this);

		// One watcher serves all six fields, so any edit re-evaluates the whole form; only
		// onTextChanged does any work.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setEnabled();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		edtPhoneNumber.addTextChangedListener(textWatcher);
		edtPhoneVCode.addTextChangedListener(textWatcher);
		edtPhonePwd.addTextChangedListener(textWatcher);
		edtPhoneRePwd.addTextChangedListener(textWatcher);
		edtPersonName.addTextChangedListener(textWatcher);
		edtPersonCode.addTextChangedListener(textWatcher);
	}

	private void setEnabled() {
		String phone = edtPhoneNumber.getText().toString();
		String vcode = edtPhoneVCode.getText().toString();
		String password = edtPhonePwd.getText().toString();
        String rePassword = edtPhoneRePwd.getText().toString();
        String personName = edtPersonName.getText().toString();
        String personCode = edtPersonCode.getText().toString();

		// The phone needs at least 4 characters, the code exactly 4, and the password and its repeat
		// 6 to 14 inclusive. For example, a 15-character password keeps the button disabled.
		boolean valid_phone = phone.length() >= 4;
		boolean valid_vcode = vcode.length() == 4;
		boolean valid_password = password.length() >= 6 && password.length() <= 14;
		boolean valid_repaasword = rePassword.length() >= 6 && rePassword.length() <= 14;
		// A real-name row that is GONE counts as valid; once shown, the name needs at least one
		// character and the ID at least 15, so a 14-character ID keeps registration disabled.
		boolean valid_personName = llPersonName.getVisibility() == View.GONE || personName.length() > 0;
		boolean valid_personCode = llPersonCode.getVisibility() == View.GONE || personCode.length() >= 15;
		// The agreement view's selected state serves as the checkbox; onClick toggles it and calls
		// this method itself, because toggling fires no text change.
		if (valid_phone && valid_vcode && valid_password && valid_repaasword && valid_personName && valid_personCode && userAgreeCheck.isSelected()) {
			btnPhoneReg.setEnabled(true);
		} else {
			btnPhoneReg.setEnabled(false);
		}
		// seconds equals VERIFICATIONCODE_SECONDS only while no countdown runs, so edits made
		// during a countdown leave the get-code button disabled.
		if (seconds == VERIFICATIONCODE_SECONDS) {
			if (valid_phone) {
				btnGetCode.setEnabled(true);
			} else {
				btnGetCode.setEnabled(false);
			}
		}
		// The show-password button appears only while the password field has text.
		if (password.length() > 0) {
			btnShowPhonePwd.setVisibility(View.VISIBLE);
		} else {
			btnShowPhonePwd.setVisibility(View.GONE);
		}
	}

	public void onClick(View view) {
        super.onClick(view);
		if (btnPhoneReg == view) {
			// Null means no graphic code yet; a code-1 answer then leads to GraphicCodePage.
			mobilereg(null);
		} else if (view == imgCountryCodeSelect) {
			Page page = new CountryCodePage(activity, this);
			page.start();
		} else if (txt1 == view) {
			Page page = new UserRegisterPage(activity, this);
			page.start();
		} else if (view == btnGetCode) {
			sendMessage(null);
		} else if (view == btnShowPhonePwd) {
			// The text length is read first so the cursor can be put back at the end after the
			// input type changes.
			int position = edtPhonePwd.getText().length();
			if (isShowPwd) {
				edtPhonePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				edtPhonePwd.setSelection(position);
			} else {
				edtPhonePwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				edtPhonePwd.setSelection(position);
			}
			// isShowPwd flips only after the branch, so the branch tests the state before the
			// click: from false, the text becomes visible and the button becomes selected.
			btnShowPhonePwd.setSelected(!isShowPwd);
			isShowPwd = !isShowPwd;
        } else if (userAgreeCheck == view) {
            userAgreeCheck.setSelected(!userAgreeCheck.isSelected());
            setEnabled();
        } else if(txtUseragree == view) {
            // All three agreement links open UserAgreePage with the same bundle shape and differ
            // only in which agreement URL they read; with no agreement loaded an empty string is
            // passed.
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", null);
            bundle.putString("agreeUrl", platform.getUserAgreement() == null ? "" : platform.getUserAgreement().getUserAgree());
            bundle.putString("agreeVersion", "");
            bundle.putBoolean("isConfirm", true);
            Page page = new UserAgreePage(activity, this, bundle);
            page.start();
        } else if(txtUserprivacy == view) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", null);
			bundle.putString("agreeUrl", platform.getUserAgreement() == null ? "" : platform.getUserAgreement().getUserPrivacy());
			bundle.putString("agreeVersion", "");
			bundle.putBoolean("isConfirm", true);
			Page page = new UserAgreePage(activity, this, bundle);
			page.start();
        } else if(txtChildren == view) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", null);
			bundle.putString("agreeUrl", platform.getUserAgreement() == null ? "" : platform.getUserAgreement().getUserChildPrivacy());
			bundle.putString("agreeVersion", "");
			bundle.putBoolean("isConfirm", true);
			Page page = new UserAgreePage(activity, this, bundle);
			page.start();
        }
	}

	/**
	 * REQUESTCODE_GRAPHIC_CODE returns a graphic code, and its action says which request to resend
	 * with it. RESULTCODE_COUNTRY_CODE sets the country code. RESULTCODE_USER_REGISTER clears the
	 * form and passes the bundle on.
	 */
	public void onForward(int id, Bundle bundle) {
        super.onForward(id, bundle);
		if (id == REQUESTCODE_GRAPHIC_CODE) {
			String code = bundle.getString("code");
			String action = bundle.getString("action");
			if ("sendsmscode".equals(action)) {
				sendMessage(code);
			} else if ("mobilereg".equals(action)) {
				mobilereg(code);
			}
		} else if (id == RESULTCODE_COUNTRY_CODE) {
			String code = bundle.getString("code");
			txtCountryCode.setText(code);
		}else if(id == RESULTCODE_USER_REGISTER){
			// The fields are cleared before the registered user's bundle is forwarded, so the
			// entered values are not left in the form.
			cleanEdt();
			forward(RESULTCODE_USER_REGISTER,bundle);
		}
	}

	/**
	 * Each field is null-checked, so forward and onClose can call this before initView has
	 * assigned the fields.
	 */
	private void cleanEdt(){
		if(edtPhoneNumber!=null){
			edtPhoneNumber.setText("");
		}
		if(edtPhoneVCode!=null){
			edtPhoneVCode.setText("");
		}
		if(edtPhonePwd!=null){
			edtPhonePwd.setText("");
		}
		if(edtPhoneRePwd!=null){
			edtPhoneRePwd.setText("");
		}
		if(edtPersonName!=null){
			edtPersonName.setText("");
		}
		if(edtPersonCode!=null){
			edtPersonCode.setText("");
		}
	}

	public void forward() {
		cleanEdt();
		super.forward();
	}
	@Override
	protected void onClose() {
		super.onClose();
		cleanEdt();
	}


	/**
	 * Holds the seconds left; VERIFICATIONCODE_SECONDS marks the idle state that setEnabled tests.
	 */
	private int seconds = VERIFICATIONCODE_SECONDS;

	/**
	 * With a start value N, the button shows Ns at once and seconds drops to N-1; each one-second
	 * tick shows the current value and decrements, so the labels run from N down to 1, and the
	 * tick that finds 0 resets the counter and re-enables the button with new text.
	 */
	private void startCountDown() {
		btnGetCode.setText(seconds-- + "s");
		btnGetCode.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (seconds > 0) {
					// The runnable reposts itself, keeping exactly one pending tick until the
					// counter runs out.
					handler.postDelayed(this, 1000);
					btnGetCode.setText(seconds-- + "s");
				} else {
					handler.removeCallbacks(this);
					seconds = VERIFICATIONCODE_SECONDS;
					btnGetCode.setText("重新获取");
					btnGetCode.setEnabled(true);
				}
			}
		}, 1000);
	}


	/**
	 * _code is null on a first send and holds the graphic code when onForward retries.
	 */
	private void sendMessage(String _code) {
		String phoneNumber = edtPhoneNumber.getText().toString();
		String countryCode = txtCountryCode.getText().toString();
		sendMessage(phoneNumber, countryCode, _code);
	}

	private void sendMessage(final String userName, final String countryCode, final String _code) {
		HttpParams params = new HttpParams();
		params.put("action", "sendbindcode");
		params.put("mobile", userName);
		params.put("areaCode", countryCode);
		if (!Utils.isEmptyOrNull(_code)) {
			params.put("code", _code);
		}
		showLoading();
		// Both requests in this class go to the same endpoint, distinguished by the action
		// parameter, and their params pass through generateParams first.
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				// A nonzero transport code only closes the loading view, with no message.
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					if (ret.getErrornu() == 0) {
						show();
						Utils.showToast(getContext(), "验证码已发送");
						startCountDown();
					} else {
						// Code 1 asks for a graphic code: a first attempt opens GraphicCodePage
						// with action sendsmscode, which onForward maps back to sendMessage; if
						// this call already carried a code, the error is shown instead, so the
						// page is not opened in a loop.
						if (ret.getCode() == 1) {
							if (_code != null) {
								Utils.showToast(getContext(), ret.getErrordesc());
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("action", "sendsmscode");
								Page page = new GraphicCodePage(activity, PhoneRegPage.this, bundle);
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
	 * Package-private, set in onCreate.
	 */
	RSAEncrypt rsaEncrypter;

	private void mobilereg(String _code) {
		String phoneNumber = edtPhoneNumber.getText().toString();
		String countryCode = txtCountryCode.getText().toString();
		String vcode = edtPhoneVCode.getText().toString();
		String password = edtPhonePwd.getText().toString();
        String repassword = edtPhoneRePwd.getText().toString();
        String personName = edtPersonName.getText().toString();
        String personCode = edtPersonCode.getText().toString();
		mobilereg(phoneNumber, countryCode, vcode, password, repassword, _code, personName, personCode);
	}

	private void mobilereg(final String phone, final String countryCode, String vcode, String password, String repassword, final String _code, String personName, String personCode) {
		// setEnabled checks only lengths, so equality is enforced here; a mismatch returns before
		// any request and focuses the repeat field.
		if (!password.equals(repassword)) {
			Utils.showToast(activity, "两次输入密码不一致");
			edtPhoneRePwd.requestFocus();
			return;
		}
		HttpParams params = new HttpParams();
		params.put("action", "mobileregister");
		params.put("mobilenum", phone);
		params.put("areaCode", countryCode);
		params.put("code", vcode);
		// The graphic code is sent only on a retry from the graphic-code page.
		if (!Utils.isEmptyOrNull(_code)) {
			params.put("imgcode", _code);
		}
		params.put("password", rsaEncrypter.encrypt(password));
		// These rows are visible only when onCreate applied the forcerealname switch; a failed
		// check returns before showLoading, so no request starts.
		if (llPersonName.getVisibility() == View.VISIBLE) {
			if (!Utils.matchPersonName(personName)) {
				Utils.showToast(activity, "\u771f\u5b9e\u59d3\u540d\u683c\u5f0f\u9519\u8bef");
				edtPersonName.requestFocus();
				return;
			}
			params.put("realname", personName);
		}
		if (llPersonCode.getVisibility() == View.VISIBLE) {
			if (!Utils.matchPersonId(personCode)) {
				Utils.showToast(activity, "\u8eab\u4efd\u8bc1\u53f7\u683c\u5f0f\u9519\u8bef");
				edtPersonCode.requestFocus();
				return;
			}
			params.put("idcard", personCode);
		}
		showLoading();
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					// The new phone-type user combines the entered number and country code with
					// the server's cookie and token; Integer.parseInt throws if is_bind is not a
					// decimal integer. It is forwarded under RESULTCODE_USER_REGISTER with the key
					// defaultUser.
					if (ret.getErrornu() == 0) {
						Bundle bundle = new Bundle();
						UserInfo user = new UserInfo();
						user.setType(UserInfo.USER_TYPE_PHONE);
						user.setCountryCode(countryCode);
						user.setUserName(phone);
						user.setCookie(ret.getCookie());
						user.setToken(ret.getToken());
						user.setIsBind(Integer.parseInt(ret.getIs_bind()));
						bundle.putSerializable("defaultUser", user);
						cleanEdt();
						forward(RESULTCODE_USER_REGISTER, bundle);
					} else if(ret.getCode() == 1) {
						if (_code != null) {
							Utils.showToast(getContext(), ret.getErrordesc());
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("action", "mobilereg");
							Page page = new GraphicCodePage(activity, PhoneRegPage.this, bundle);
							page.start();
						}
					} else {
                        Utils.showToast(getContext(), ret.getErrordesc());
                    }
				}
			}
		});
	}

	@Override
	protected int getContentHeight() {
		// Portrait wraps its content; landscape uses getScaleHeight's share of the screen height,
		// so a height of 1080 gives 864.
		return (screenHeight > screenWidth) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (screenHeight * getScaleHeight());
	}

	@Override
	protected float getScaleHeight() {
		return 0.8f;
	}
}

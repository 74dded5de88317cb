/*
 * Binds a phone number to the logged-in user. The user enters a phone number, a country code and
 * an SMS code. A code request sends action "sendsmscode"; if the server answers code 1,
 * GraphicCodePage opens, and its result returns through onForward to retry with the graphic code.
 * A sent code starts a countdown on the code button. bindPhone sends action "bindphone"; on
 * success it forwards RESULTCODE_BIND_PHONE and saves the user locally. The seconds field is
 * shared by the text watcher and the countdown.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;

public class BindPhonePage extends LoginBasePage {
	private EditText edtPhoneNumber;
	private EditText edtPhoneVCode;
	private Button btnGetCode;
	private ImageView imgCountryCodeSelect;
	private TextView txtCountryCode;
	private Button btnBind;
	private UserInfo user;

	/**
	 * seconds equal to VERIFICATIONCODE_SECONDS means no countdown is running. It drops while
	 * counting and is reset when the countdown ends.
	 */
	private int seconds = VERIFICATIONCODE_SECONDS;

	public BindPhonePage(Activity activity) {
		super(activity, null);
	}

	public BindPhonePage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public BindPhonePage(Activity activity, Page prevPage, Bundle bundle) {
		super(activity, prevPage, bundle);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		initView("gamesdk_bind_phone");
		user = (UserInfo) getParameter().getSerializable("user");

	}

	@Override
	protected void initView(String resName) {
		super.initView(resName);
		edtPhoneNumber = (EditText) findViewById("gamesdk_bind_phone");
		edtPhoneVCode = (EditText) findViewById("gamesdk_login_phone_vcode");
		btnGetCode = (Button) findViewById("gamesdk_login_getcode");
		btnGetCode.setOnClickListener(this);
		// Both buttons start disabled and are enabled only by the text watcher below.
		btnGetCode.setEnabled(false);
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = edtPhoneNumber.getText().toString();
				String vcode = edtPhoneVCode.getText().toString();
				// Binding needs at least 4 characters in each field. For example, phone "1234"
				// with code "567" keeps the bind button disabled.
				if (phone.length() >= 4 && vcode.length() >= 4) {
					btnBind.setEnabled(true);
				} else {
					btnBind.setEnabled(false);
				}
				// During a countdown the code button is left alone, so typing cannot re-enable it
				// early.
				if (seconds == VERIFICATIONCODE_SECONDS) {
					if (phone.length() >= 4) {
						btnGetCode.setEnabled(true);
					} else {
						btnGetCode.setEnabled(false);
					}
				}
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
		txtCountryCode = (TextView) findViewById("gamesdk_country_code_txt");
		imgCountryCodeSelect = (ImageView) findViewById("gamesdk_country_code_select");
		imgCountryCodeSelect.setOnClickListener(this);
		btnBind = (Button) findViewById("gamesdk_bind_btn");
		btnBind.setOnClickListener(this);
		btnBind.setEnabled(false);
		// Only close is hidden; back stays, so the user can return to BindPage.
		btnClose.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == btnBind) {
			String phone = edtPhoneNumber.getText().toString();
			String countryCode = txtCountryCode.getText().toString();
			String vcode = edtPhoneVCode.getText().toString();
			bindPhone(phone, countryCode, vcode);
		} else if (view == imgCountryCodeSelect) {
			Page page = new CountryCodePage(activity, this);
			page.start();
		} else if (view == btnGetCode) {
			// A null code marks a first attempt, sent without a graphic code.
			sendMessage(null);
		}
	}

	/**
	 * Only response code 0 is examined. For any other code the loading dialog closes and nothing
	 * else is shown.
	 */
	public void bindPhone(final String phoneNumber, String countryCode, String vCode) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("action", "bindphone");
		httpParams.put("username", user.getUserName());
		httpParams.put("mobile", phoneNumber);
		httpParams.put("smscode", vCode);
		httpParams.put("areaCode", countryCode);

		showLoading("");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(httpParams),
				new HttpCallback() {
					@Override
					public void onResponse(int code, String response) {
						closeLoading();
						if (code == 0) {
							Ret ret = Ret.getRet(response);
							if (ret.getErrornu() == 0) {
								forward(RESULTCODE_BIND_PHONE);
								// After a successful bind, the user object gets isBind 0 and is
								// stored in the local database.
								user.setIsBind(0);
								DBOpenHelper.getInstace(activity).insertUser(user);
								Utils.showToast(getContext(), "手机号绑定成功");
							} else if (ret.getErrornu() == 1060) {
								// Phone number is already bound: show it in an alert
								View view = inflater.inflate(findLayoutID("gamesdk_dialog_alert_bind"), null);
								TextView dialog_bind_phone = (TextView) view
										.findViewById(findID("gamesdk_dialog_bind_phone"));
								dialog_bind_phone.setText(phoneNumber);
								Alert alert = new Alert(activity);
								alert.setCancelable(false);
								alert.setContentView(view);
								alert.setClose(true);
								// The only button dismisses the alert, leaving the fields as they
								// are so another number can be entered.
								alert.addPositive("更换手机号", new Alert.OnClickListener() {
									@Override
									public void onClick(Alert alert, View view) {
										alert.dismiss();
									}
								});
								alert.showDialog();
							} else {
								// Any other errornu shows the server's errordesc.
								Utils.showToast(getContext(), ret.getErrordesc());
							}
						}
					}
				});

	}

	@Override
	public void onForward(int requestCode, Bundle bundle) {
		super.onForward(requestCode, bundle);
		// RESULTCODE_COUNTRY_CODE comes from CountryCodePage with "code". REQUESTCODE_GRAPHIC_CODE comes from GraphicCodePage with the
		// graphic code and the action to retry.
		if (requestCode == RESULTCODE_COUNTRY_CODE) {
			String code = bundle.getString("code");
			txtCountryCode.setText(code);
		}

		if (requestCode == REQUESTCODE_GRAPHIC_CODE) {
			String code = bundle.getString("code");
			String action=bundle.getString("action");
			if ("sendsmscode".equals(action)) {
				sendMessage(code);
			}
		}

	}

	/**
	 * Each tick shows the current value and then decrements it. Starting from 3: "3s" shows at
	 * once, "2s" after 1 s and "1s" after 2 s; at 3 s seconds is 0, so the text, the enabled state
	 * and seconds are reset.
	 */
	private void startCountDown() {
		btnGetCode.setText(seconds-- + "s");
		btnGetCode.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (seconds > 0) {
					// The runnable reposts itself every second until seconds reaches 0.
					handler.postDelayed(this, 1000);
					btnGetCode.setText(seconds-- + "s");
				} else {
					handler.removeCallbacks(this);
					// Restoring the full value lets the text watcher control the code button
					// again.
					seconds = VERIFICATIONCODE_SECONDS;
					btnGetCode.setText("重新获取");
					btnGetCode.setEnabled(true);
				}
			}
		}, 1000);
	}

	/**
	 * Reads the fields at call time, so a retry after the graphic code uses the current phone
	 * number and country code.
	 */
	private void sendMessage(String _code) {
		String phoneNumber = edtPhoneNumber.getText().toString();
		String countryCode = txtCountryCode.getText().toString();
		sendMessage(phoneNumber, countryCode, _code);
	}

	/**
	 * The first parameter is sent as "mobile". The graphic code is added only when it is
	 * non-empty.
	 */
	private void sendMessage(String userName, String countryCode, final String _code) {
		HttpParams httpParams = new HttpParams();
		httpParams.put("action", "sendsmscode");
		httpParams.put("mobile", userName);
		httpParams.put("areaCode", countryCode);
		if (!Utils.isEmptyOrNull(_code)) {
			httpParams.put("code", _code);
		}
		showLoading();
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(httpParams),
				new HttpCallback() {
					@Override
					public void onResponse(int code, String response) {
						closeLoading();
						if (code == 0) {
							Ret ret = Ret.getRet(response);
							if (ret.getErrornu() == 0) {
								show();
								Utils.showToast(getContext(), "验证码已发送");
								startCountDown();
							} else if (ret.getCode() == 1) {
								// A graphic code is required before the SMS can be sent
								if (_code != null) {
									Utils.showToast(getContext(), ret.getErrordesc());
								} else {
									// "sendsmscode" returns through onForward(REQUESTCODE_GRAPHIC_CODE) so the SMS
									// request is retried with the code.
									Bundle bundle=new Bundle();
									bundle.putString("action", "sendsmscode");
									Page page = new GraphicCodePage(activity, BindPhonePage.this,bundle);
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

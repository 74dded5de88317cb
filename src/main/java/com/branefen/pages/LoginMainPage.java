/*
 * Drives the SDK's main login screen: account login, phone registration, guest login, WeChat
 * login, and an automatic login with a stored cookie. Each path ends in onLoginSuccess, which
 * saves the user, puts its name and token on the platform, and calls login() to fetch real-name
 * and guardian status. That check either opens LoginSuccessPage or sends the user to the user
 * center once, and fails the login if the check still does not pass afterwards. Child pages
 * (captcha, agreement, bind, register, user login) report back through onForward, which resumes
 * the matching flow. The defaultUser field carries the current user through all of these
 * callbacks.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.babaltime.rsaencrypt.RSAEncrypt;
import com.branefen.bean.Ret;
import com.branefen.bean.UserAgreement;
import com.branefen.bean.UserInfo;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.IWxLoginProxy;
import com.branefen.lib.MessageUtil;
import com.branefen.utils.DeviceUuidFactory;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainPage extends LoginBasePage implements IWxLoginProxy {

	private View loginUser;
	private View loginUseReg;
	private View loginUseGuest;
	private View loginUseWX;
	/**
	 * The user that every flow works on: read from the bundle at creation, then replaced or
	 * updated by each successful login and by the results of child pages.
	 */
	private UserInfo defaultUser;
	private IWXAPI mWeixinAPI;
	/**
	 * When true, start() tries the cookie login at once, using defaultUser.
	 */
	private boolean defaultLogin;
	/**
	 * Whether start() shows the page; when false the page can run an automatic login without
	 * appearing, and later code calls show() itself where a view is needed.
	 */
	private boolean show;
	private View userSwtch;
	private View userSwtchGap;
	/**
	 * Set once the user center web view has been closed with code 0, so the next failing real-name
	 * or guardian check in login() ends in a failed login instead of opening the user center
	 * again; nothing in this class sets it back to false.
	 */
	private boolean webClose = false;
	/**
	 * Encrypts the password sent by loginWithPassWord.
	 */
	RSAEncrypt rsaEncrypter;

	public LoginMainPage(Activity activity, Page prevPage, Bundle bundle) {
		super(activity, prevPage, bundle);
	}

	public LoginMainPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public LoginMainPage(Activity activity) {
		super(activity, null);
	}

	@Override
	protected void onCreate() {
		// initView must run before the switch checks below, because it assigns the views they hide
		// or show.
		super.onCreate();
		initView("gamesdk_main");
		// Registers this page as the receiver of WeChat auth codes, which arrive through
		// loginWxtoServer.
		platform.wxLoginProxy = this;
		rsaEncrypter = new RSAEncrypt(getContext());
		Bundle bundle = getParameter();
		// All three values come from the page's bundle; a missing key gives null or false.
		defaultUser = (UserInfo) bundle.getSerializable("defaultUser");
		defaultLogin = bundle.getBoolean("defaultLogin");
		show = bundle.getBoolean("show");
		// When the WeChat switch's isshowicon is 0, the userSwtch view is hidden and userSwtchGap
		// shown in its place; getScaleHeight checks the same condition to shrink the page.
		if (platform.mSwtch != null) {
			if (platform.mSwtch.weixinSwtch != null) {
				if (platform.mSwtch.weixinSwtch.isshowicon == 0) {
					// 代表不显示微信登录
					userSwtch.setVisibility(View.GONE);
					userSwtchGap.setVisibility(View.VISIBLE);
				}
			}
			if (platform.mSwtch.guestSwtch != null && platform.mSwtch.guestSwtch.isshowicon == 0) {
				// 代表不显示游客登录
				loginUseGuest.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void start() {
		// The two steps are independent: with show false and defaultLogin true the cookie login
		// runs while the page stays hidden.
		if (show)
			super.start();
		if (defaultLogin)
			loginWithCookie(null);
	}

	@Override
	protected void initView(String resName) {
		super.initView(resName);
		// This page handles the clicks of all four buttons in onClick.
		loginUser = findViewById("gamesdk_login_user");
		loginUser.setOnClickListener(this);
		loginUseReg = findViewById("gamesdk_login_usereg");
		loginUseReg.setOnClickListener(this);
		loginUseGuest = findViewById("gamesdk_login_useguest");
		loginUseGuest.setOnClickListener(this);
		loginUseWX = findViewById("gamesdk_login_usewx");
		loginUseWX.setOnClickListener(this);
		userSwtch = findViewById("gamesdk_login_userswtch");
		userSwtchGap = findViewById("gamesdk_login_userswtch_gap");
	}

	/**
	 * 游客登录,已经绑定手机号的处理
	 *
	 * @param phoneNumber
	 */
	private void alertGuestIsBind(final String phoneNumber, final String countryCode) {
		View contentView = inflater.inflate(findLayoutID("gamesdk_dialog_alert_guestisbind"), null);

		// Shows the bound phone number; only country code 86 is masked through Utils.disposePhone,
		// and other codes are shown as they are.
		TextView guestBindPhoneView = (TextView) contentView.findViewById(findID("gamesdk_alert_guestbindphone"));
		// 掩码
		guestBindPhoneView.setText("86".equals(countryCode) ? Utils.disposePhone(phoneNumber) : phoneNumber);

		Alert alert = new Alert(activity);
		// The dialog cannot be cancelled, so the user leaves it only through its button.
		alert.setCancelable(false);
		alert.setContentView(contentView);
		alert.addPositive("验证码登录", new Alert.OnClickListener() {
			@Override
			public void onClick(Alert alert, View alertView) {
				alert.dismiss();

				Bundle bundle = new Bundle();
				UserInfo user = new UserInfo();
				user.setType(UserInfo.USER_TYPE_PHONE);
				user.setCountryCode(countryCode);
				user.setUserName(phoneNumber);
				bundle.putSerializable("defaultUser", user);
				// Opens UserLoginPage pre-filled with a phone-type user for the bound number, so
				// the guest logs in by SMS code.
				Page page = new UserLoginPage(activity, LoginMainPage.this, bundle);
				page.start();
			}
		});
		alert.showDialog();
	}

	private void alertGuestIsFastUser() {
		// Clears the flag that loginWithPassWord checks, so later guest password logins that the
		// server marks as fast users also show this warning.
		Utils.saveSp(activity, "isFirstClickGuest", false);

		final Alert alert = new Alert(activity);
		alert.setCancelable(false);
		alert.setFirstText("游客登录信息丢失后，角色信息无法找回。请尽快完成账号升级。");
		alert.setSecondText("");
		alert.addPositive("账号升级", new Alert.OnClickListener() {
			@Override
			public void onClick(Alert a, View alertView) {
				// hide, not dismiss, keeps the dialog so the upgrade page's close callback can
				// show it again.
				alert.hide();
				// isShow is false when the page was started with show false, as in a hidden cookie
				// login.
				if (!isShow) {
					// 外部没调用show，需要该显示view，再forward
					show();
				}
				HttpParams params = new HttpParams();
				params.put("ext", "1");
				params.put("ext2", "1");
				params.put("username", defaultUser.getUserName());
				params.put("action", "upgrade");
				params.put("token", defaultUser.getToken());
				// The upgrade URL carries the current user's name and token, so defaultUser must
				// be set before this dialog opens.
				generateParams(params);
				// 去升级
				String url = Utils.jointUrl(Urls.WEB_BASE_LOGIN_URL + Urls.userCenter, params);

				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				WebUpgradePage page = new WebUpgradePage(activity, LoginMainPage.this, bundle);
				page.start();
				// When the upgrade page closes, the same dialog comes back and the user can choose
				// to upgrade again or enter the game.
				page.registCallBack(new WebUpgradePage.CloseCallBack() {

					@Override
					public void callBack(String uname) {
						alert.show();
					}
				});
			}
		});
		alert.addNegative("进入游戏", new Alert.OnClickListener() {
			@Override
			public void onClick(Alert a, View alertView) {
				alert.dismiss();
				// Entering the game without an upgrade goes through the normal success path with
				// the guest user.
				if (defaultUser != null)
					LoginMainPage.this.onLoginSuccess(defaultUser);
			}
		});
		alert.showDialog();
	}

	/**
	 * 游客登录 已经升级。
	 */
	private void alertGuestIsUpgrade() {

		final Alert alert = new Alert(activity);
		alert.setCancelable(false);
		alert.setFirstText("您的游客账号已经升级为正式账号");
		alert.setSecondText("请使用短信验证码或账号密码登录");
		// Only informs the user; the guest login stops here and the main view stays for another
		// choice.
		alert.addPositive("确定", new Alert.OnClickListener() {
			@Override
			public void onClick(Alert a, View alertView) {
				alert.dismiss();
			}
		});
		alert.showDialog();
	}

	/**
	 * 游客登录，已经设置密码的处理
	 *
	 * @param userName
	 */
	private void alertGuestisChangePassword(final String userName) {

		// Shows the guest's user name, because the password was changed and the guest must now log
		// in as an ordinary account.
		View contentView = inflater.inflate(findLayoutID("gamesdk_dialog_alert_guestisset"), null);
		TextView bindPhoneView = (TextView) contentView.findViewById(findID("gamesdk_alert_set_username"));
		bindPhoneView.setText(userName);

		Alert alert = new Alert(activity);
		alert.setCancelable(false);
		alert.setContentView(contentView);
		alert.addPositive("密码登录", new Alert.OnClickListener() {
			@Override
			public void onClick(Alert alert, View alertView) {
				alert.dismiss();
				Bundle bundle = new Bundle();
				UserInfo user = new UserInfo();
				user.setUserName(userName);
				user.setType(UserInfo.USER_TYPE_GENERAL);
				bundle.putSerializable("defaultUser", user);
				// Opens UserLoginPage pre-filled with a general-type user of that name.
				Page page = new UserLoginPage(activity, LoginMainPage.this, bundle);
				page.start();
			}
		});
		alert.showDialog();
	}

	@Override
	public void onForward(int fromId, Bundle res) {
		super.onForward(fromId, res);
		// A null result goes on to bindUser whatever the agreement status or stored version; a
		// result with a "user" goes through onLoginSuccess again.
		if (fromId == REQUESTCODE_LOGIN_SUCCESS) {
			if (res == null) {
				UserAgreement ua = platform.getUserAgreement();
				if (ua == null) {
					bindUser();
				} else {

					int status = ua.getStatus();
					String version = ua.getAgreeVersion();
					// The agreed version is stored in shared preferences under a key built from
					// defaultUser, so defaultUser must be non-null here.
					String userAgreeKey = this.getUserAgreeKey(defaultUser);
					// 根据key取出对应的版本
					String agreeVersion = Utils.getSp(activity, userAgreeKey, "");
					if (status == 0 || version.equals(agreeVersion)) {
						bindUser();
					} else {
						bindUser();
					}
				}

			} else {
				// A non-null result replaces defaultUser before the success path runs.
				UserInfo user = (UserInfo) res.getSerializable("user");
				defaultUser = user;
				onLoginSuccess(user);
			}
		} else if (fromId == RESULTCODE_USER_AGREE) {
			// res must be non-null here. Accepting stores "2" and refusing stores "1"; any other
			// value leaves the protocol status unchanged.
			int status = res.getInt("agree_status");
			if (status == UserAgreePage.USERAGREE_ACCEPT) {
				// 同意
				defaultUser.setProtocolStatus("2");
			} else if (status == UserAgreePage.USERAGREE_REFUSE) {
				// 不同意
				defaultUser.setProtocolStatus("1");
			}
			bindUser();
		} else if (fromId == RESULTCODE_LOGINSTATE) {
			// Here the returned user is under "user", while RESULTCODE_USER_REGISTER below uses
			// "defaultUser".
			UserInfo user = (UserInfo) res.getSerializable("user");
			defaultUser = user;
			onLoginSuccess(user);
		} else if (fromId == RESULTCODE_USER_REGISTER) {
			defaultUser = (UserInfo) res.getSerializable("defaultUser");
			onLoginSuccess(defaultUser);
		} else if (fromId == RESULTCODE_BIND) {
			// Binding finished: report success with defaultUser and close the activity.
			onLoginCallBack(LoginCallBack.CALLBACK_SUCCESS, "登录成功", defaultUser);
			activity.finish();
		} else if (fromId == REQUESTCODE_GRAPHIC_CODE) {
			// The captcha comes back with the action that asked for it, to retry with.
			String code = res.getString("code");
			if ("cookielogin".equals(res.getString("action"))) {
				loginWithCookie(code);
			} else if ("passlogin".equals(res.getString("action"))) {
				guestLogin(code);
			}
		}
		// Checked on its own after the chain above, not as part of it.
		if (fromId == RESULTCODE_ISUPGRADE) {
			if (this.defaultUser != null) {
				this.onLoginSuccess(defaultUser);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The account button passes the current user, if any, so UserLoginPage can pre-fill it.
		if (v == loginUser) {
			Bundle bundle = new Bundle();
			if (defaultUser != null) {
				bundle.putSerializable("defaultUser", this.defaultUser);
			}
			Page page = new UserLoginPage(activity, this, bundle);
			page.start();
		}
		if (v == loginUseReg) {
			Page page = new PhoneRegPage(activity, this);
			page.start();
		} else if (v == loginUseGuest) {
			// Guest login is turned off when the guest switch's status is 0, and the switch's
			// message is shown instead.
			if (platform.mSwtch != null && platform.mSwtch.guestSwtch != null
					&& platform.mSwtch.guestSwtch.status == 0) {
				Utils.showToast(activity, platform.mSwtch.guestSwtch.msg);
			} else {
				// The flag is saved before the dialog is answered, so the warning is shown only on
				// the first tap, even if the user picks cancel.
				if (Utils.getSp(activity, "isguestlogin", false)) {
					guestLogin(null);
				} else {
					// 没有打开过游客界面，进行提示处理
					Utils.saveSp(activity, "isguestlogin", true);
					Alert alert = new Alert(activity);
					alert.setCancelable(false);
					alert.setFirstText("游客登录不能保证账号安全，确定要用游客登录吗？");
					alert.setSecondText("");
					// The positive button cancels and the negative one logs in, the reverse of the
					// usual order.
					alert.addPositive("取消", new Alert.OnClickListener() {
						@Override
						public void onClick(Alert a, View alertView) {
							alert.dismiss();
						}
					});
					alert.addNegative("进入游戏", new Alert.OnClickListener() {
						@Override
						public void onClick(Alert a, View alertView) {
							alert.dismiss();
							guestLogin(null);
						}
					});
					alert.showDialog();
				}
			}

		} else if (v == loginUseWX) {
			// In a cloud environment MessageUtil runs the WeChat login, with this page as the
			// proxy that receives the code; otherwise the WeChat SDK is called here.
			if (MessageUtil.getInstance().isRunningCloud()) {
				MessageUtil.getInstance().wxLogin(this, platform.getWxAppid());
			} else {
				regToWx();
			}
		}
	}

	/**
	 * Does nothing when there is no defaultUser. _code is a captcha answer; null on the first try.
	 */
	private void loginWithCookie(final String _code) {
		if (defaultUser != null) {

			hideMainView();
			showLoading("正在登录");
			HttpParams params = new HttpParams();
			params.put("action", "cookielogin");
			params.put("username", defaultUser.getUserName());
			params.put("cookie", defaultUser.getCookie());
			// Phone-type users send "m", every other type sends "u".
			params.put("type", defaultUser.getType() == UserInfo.USER_TYPE_PHONE ? "m" : "u");
			if (!Utils.isEmptyOrNull(defaultUser.getCountryCode())) {
				params.put("areaCode", defaultUser.getCountryCode());
			}

			if (!Utils.isEmptyOrNull(_code)) {
				params.put("code", _code);
			}

			// A response code other than 0 only shows the main view again.
			HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params),
					new HttpCallback() {
						@Override
						public void onResponse(int code, String response) {
							closeLoading();
							if (code == 0) {
								Ret ret = Ret.getRet(response);
								if (ret.getErrornu() == 0) {
									// On success the previous page's view is hidden too, and the
									// stored user gets the new token, cookie and bind flag before
									// going on.
									if (prevPage != null) {
										prevPage.hideMainView();
									}
									defaultUser.setToken(ret.getToken());
									defaultUser.setCookie(ret.getCookie());
									defaultUser.setIsBind(Integer.parseInt(ret.getIs_bind()));
									// A fast (guest) user gets the upgrade warning first; its
									// "enter game" button then continues the login.
									if (ret.getIsFastUser() == 1) {
										alertGuestIsFastUser();
									} else {
										LoginMainPage.this.onLoginSuccess(defaultUser);
									}
								} else if (ret.getErrornu() == 1061) {
									// 登录状态已失效
									final Alert alert = new Alert(activity);
									// Error 1061 means the stored login has expired and the user
									// must log in again.
									alert.setCancelable(false);
									alert.setFirstText("登录状态已经失效，请重新登录");
									// Closing the dialog either forwards away when the page was
									// started hidden, or shows the page again.
									alert.setClose(true, new Alert.OnClickListener() {
										@Override
										public void onClick(Alert alert, View alertView) {
											alert.dismiss();
											if (!show) {
												forward();
											} else {
												showMainView();
												show();
											}
										}
									});
									// Re-login shows the main view, and calls show() only when the
									// page was started hidden.
									alert.addPositive("重新登录", new Alert.OnClickListener() {
										@Override
										public void onClick(Alert alert, View alertView) {
											alert.dismiss();
											showMainView();
											if (!show)
												show();
										}
									});
									alert.showDialog();
								} else {
									showMainView();
									// Code 1 asks for a captcha: on the first try GraphicCodePage
									// opens and its answer returns through onForward with action
									// "cookielogin"; if a captcha was already sent, the error is
									// only shown.
									if (ret.getCode() == 1) {
										if (_code != null) {
											Utils.showToast(getContext(), ret.getErrordesc());
										} else {
											Bundle bundle = new Bundle();
											bundle.putString("action", "cookielogin");
											Page page = new GraphicCodePage(activity, LoginMainPage.this, bundle);
											page.start();
										}
									} else {
										Utils.showToast(getContext(), ret.getErrordesc());
									}
								}
							} else {
								showMainView();
							}
						}
					});
		}
	}

	/**
	 * Trades a WeChat auth code for a login on the server; on success defaultUser is replaced with
	 * a new WeChat-type user.
	 */
	private void loginWithWX(String wxCode) {
		hideMainView();
		showLoading("正在登录");
		HttpParams params = new HttpParams();
		params.put("action", "weixin");
		params.put("code", wxCode);
		params.put("name", "wx");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params),
				new HttpCallback() {
					@Override
					public void onResponse(int code, String response) {
						closeLoading();
						if (code == 0) {
							Ret ret = Ret.getRet(response);
							if (ret.getErrornu() == 0) {
								// The user is built from the server's answer alone; nothing from
								// the earlier defaultUser is kept.
								defaultUser = new UserInfo();
								defaultUser.setType(UserInfo.USER_TYPE_WX);
								defaultUser.setToken(ret.getToken());
								defaultUser.setCookie(ret.getCookie());
								defaultUser.setUserName(ret.getUsername());
								defaultUser.setIsBind(Integer.parseInt(ret.getIs_bind()));
								onLoginSuccess(defaultUser);
							} else {
								showMainView();
								Utils.showToast(getContext(), ret.getErrordesc());
							}
						} else {
							showMainView();
						}
					}
				});
	}

	private void regToWx() {
		String wxAppId = platform.getWxAppid();
		// One IWXAPI instance is shared through the platform: created and stored on first use,
		// reused afterwards.
		if (platform.mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(activity, wxAppId, true);
			platform.mWeixinAPI = mWeixinAPI;
		} else {
			mWeixinAPI = platform.mWeixinAPI;
		}
		// Without the WeChat app installed, only a prompt is shown and no request is sent.
		if (!mWeixinAPI.isWXAppInstalled()) {
			Utils.showToast(activity, "请安装微信");
			return;
		}
		// The app is registered before the auth request is sent; the code returned by WeChat comes
		// back through loginWxtoServer.
		mWeixinAPI.registerApp(wxAppId);
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "zyxsdk";
		mWeixinAPI.sendReq(req);
	}

	/**
	 * 用微信授权码向服务器登录
	 *
	 * @param _code
	 */
	@Override
	public void loginWxtoServer(String _code) {
		// Entry point of the IWxLoginProxy contract set up in onCreate.
		loginWithWX(_code);
	}

	/**
	 * Ends a login by reporting success or by opening BindPage first; defaultUser must be
	 * non-null.
	 */
	private void bindUser() {
		String userName = this.defaultUser.getUserName();
		String bindDateKey = "bind_date_" + userName;
		String date = Utils.getSp(activity, bindDateKey, "");
		String now_date = Utils.getDateStr();
		// Success is reported at once when the bind date stored for this user equals today, when
		// isBind is not 1, or when the user is a guest; e.g. an ordinary user with isBind 1 and no
		// stored date goes to BindPage.
		if (now_date.equals(date) || defaultUser.getIsBind() != 1 || defaultUser.getType() == UserInfo.USER_TYPE_GUEST) {
			onLoginCallBack(LoginCallBack.CALLBACK_SUCCESS, "登录成功", defaultUser);
			activity.finish();
		} else {
			// 跳转到绑定页面
			Bundle bundle = new Bundle();
			// BindPage reports back with RESULTCODE_BIND, which finishes the login in onForward.
			bundle.putSerializable("user", this.defaultUser);
			Page page = new BindPage(activity, this, bundle);
			page.start();
		}

	}

	/**
	 * Asks the guest endpoint for credentials, then picks a path from the answer; _code is a
	 * captcha answer passed on to the password login.
	 */
	private void guestLogin(final String _code) {
		HttpParams params = new HttpParams();
		params.put("action", "reg");
		showLoading();
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.guestLogin, generateParams(params),
				new HttpCallback() {
					@Override
					public void onResponse(int code, String response) {
						closeLoading();

						if (code == 0) {
							Ret ret = Ret.getRet(response);
							// A failed request or an error answer only closes the loading view;
							// the main view stays as it was.
							if (ret.getErrornu() != 0) {
								Utils.showToast(activity, ret.getErrordesc());
							} else {
								String userName = ret.getUsername();
								String passWord = ret.getPassword();
								int isBindPhone = ret.getIsBindPhone();
								int isChangePassword = ret.getIsChangePassword();
								String mobile = ret.getMobile();
								String countryCode = ret.getAreaCode();
								// Checked in this order: bound phone and changed password means
								// already upgraded; bound phone alone means SMS login; changed
								// password alone means password login; otherwise the returned name
								// and password log in as a guest. If both are empty, nothing more
								// happens.
								if (isBindPhone == 1 && isChangePassword == 1) {
									// 游客登录已经升级
									alertGuestIsUpgrade();
								} else if (isBindPhone == 1) {
									// 需要跳转到验证码登录
									alertGuestIsBind(mobile, countryCode);
								} else if (isChangePassword == 1) {
									// 去密码登录
									alertGuestisChangePassword(userName);
								} else if (!Utils.isEmptyOrNull(userName) && !Utils.isEmptyOrNull(passWord)) {
									// 去正常登录
									loginWithPassWord(userName, passWord, UserInfo.USER_TYPE_GUEST, _code);
								}
							}
						}
					}
				});
	}

	/**
	 * Logs in with a name and plain password; loginType is the type stored on the new user, e.g.
	 * USER_TYPE_GUEST when called from guestLogin.
	 */
	public void loginWithPassWord(final String userName, final String passWord, final int loginType,
			final String _code) {
		HttpParams params = new HttpParams();
		params.put("type", "u");
		params.put("action", "passlogin");
		params.put("username", userName);
		// Only the encrypted password is sent.
		params.put("password", rsaEncrypter.encrypt(passWord));
		if (!Utils.isEmptyOrNull(_code)) {
			params.put("code", _code);
		}

		showLoading("正在登录");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, generateParams(params),
				new HttpCallback() {
					@Override
					public void onResponse(int code, String response) {
						closeLoading();
						if (code == 0) {
							Ret ret = Ret.getRet(response);
							if (ret.getErrornu() == 0) {
								// On success defaultUser is replaced with a new user of the given
								// type and the server's token, cookie and bind flag.
								hideMainView();
								defaultUser = new UserInfo();
								defaultUser.setType(loginType);
								defaultUser.setToken(ret.getToken());
								defaultUser.setCookie(ret.getCookie());
								defaultUser.setUserName(userName);
								defaultUser.setIsBind(Integer.parseInt(ret.getIs_bind()));
								// Defaults to true, so the fast-user warning is skipped here until
								// alertGuestIsFastUser has once cleared the flag.
								boolean isFirstClickGoust = Utils.getSp(activity, "isFirstClickGuest", true);
								if (ret.getIsFastUser() == 1 && !isFirstClickGoust) {
									alertGuestIsFastUser();
								} else {
									onLoginSuccess(defaultUser);
								}
							} else if (ret.getCode() == 1) {
								// A captcha answer from GraphicCodePage comes back with action
								// "passlogin", and onForward then runs guestLogin again with that
								// code.
								if (_code != null) {
									Utils.showToast(getContext(), ret.getErrordesc());
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("action", "passlogin");
									Page page = new GraphicCodePage(activity, LoginMainPage.this, bundle);
									page.start();
								}
							} else {
								Utils.showToast(getContext(), ret.getErrordesc());
							}
						}
					}
				});
	}

	/**
	 * Fetches the real-name and guardian status for a logged-in user and chooses how the login
	 * ends; also runs again after the user center closes.
	 */
	public void login(final UserInfo user) {
		HttpParams params = new HttpParams();
		params.put("appid", platform.getAppId());
		// The device id is the UUID string with "e" appended.
		params.put("deviceid", DeviceUuidFactory.getUUID(getContext()).toString() + "e");
		params.put("os", "android");
		params.put("token", platform.getToken());
		params.put("time", platform.getServerTime());
		// The signature is computed over the parameters put so far, so it must be added after all
		// of them.
		params.put("sign", Utils.getSign(params, platform.getAppKey()));
		Log.e("ceshi", "login: " + Urls.BASE_LOGIN_URL + Urls.URL_GETUSERINFO);
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.URL_GETUSERINFO, params,
				new HttpCallback() {
					@Override
					public void onResponse(int code, String response) {
						try {
							if (code == 0) {
								// A missing field throws JSONException; like a failed request or
								// an error answer, it shows the main view again to log in anew.
								JSONObject jsonObject = new JSONObject(response);
								// A non-zero errornu shows the main view and the message and
								// stops.
								int errornu = jsonObject.getInt("errornu");
								String errordesc = jsonObject.getString("errordesc");
								if (errornu != 0) {
									showMainView();
									Utils.showToast(getContext(), errordesc);
									return;
								}

								JSONObject data = jsonObject.getJSONObject("data");
								int guardianStatus = data.getInt("guardianStatus");
								int isRealname = data.getInt("isRealname");

								if (errornu == 0) {
									Log.e("ceshi", "isRealname:实名验证:" + isRealname);
									if (isRealname == 1) {
										Log.e("ceshi", "guardianStatus: 监护人授权:" + guardianStatus);
										// Real-name verified and guardian status 1:
										// LoginSuccessPage opens after 500 ms. Any other value of
										// either field not handled below leaves the login where it
										// is.
										if (guardianStatus == 1) {
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													Bundle bundle = new Bundle();
													bundle.putSerializable("user", user);
													Page page = new LoginSuccessPage(activity, LoginMainPage.this,
															bundle);
													page.start();
												}
											}, 500);
										} else if (guardianStatus == 0) {
											// Guardian status 0 (and isRealname 0 below) are
											// handled alike: the first time the user center opens;
											// once it has been closed, the stored default user is
											// removed, the activity finishes, and failure is
											// reported.
											if (webClose) {
												DBOpenHelper.getInstace(activity).cancelDefaultUser();
												if (activity != null) {
													activity.finish();
												}
												onLoginCallBack(LoginCallBack.CALLBACK_FAIL, "登录失败", null);
											} else {
												JSONObject prms = new JSONObject();
												GamePlatform.getInstance().enterUserCenter(new WebCallBack() {
													@Override
													public void callback(int code) {
														if (code == 0) {
															// Only a close code of 0 marks the web view as
															// closed and repeats the check; other codes leave
															// the login waiting.
															webClose = true;
															login(user);
														}
													}
												}, prms);
											}
										}
									} else if (isRealname == 0) {
										if (webClose) {
											DBOpenHelper.getInstace(activity).cancelDefaultUser();
											if (activity != null) {
												activity.finish();
											}
											onLoginCallBack(LoginCallBack.CALLBACK_FAIL, "登录失败", null);
										} else {
											JSONObject prms = new JSONObject();
											GamePlatform.getInstance().enterUserCenter(new WebCallBack() {
												@Override
												public void callback(int code) {
													if (code == 0) {
														webClose = true;
														login(user);
													}
												}
											}, prms);
										}
									}
								}
							} else {
								showMainView();
							}
						} catch (JSONException e) {
							showMainView();
						}
					}
				});
	}

	/**
	 * Shared end of every successful login; the user must be non-null.
	 */
	protected void onLoginSuccess(final UserInfo user) {
		hideMainView();
		user.setLastTime(Utils.getNowTimeForStr());
		// The user is saved with the current time as its last login time.
		DBOpenHelper.getInstace(activity).insertUser(user);
		platform.setUserName(user.getUserName());
		// The token must be set here, because login() sends platform.getToken().
		platform.setToken(user.getToken());
		login(user);

	}

	/**
	 * The page is shorter (0.65 instead of 0.78) when the WeChat switch's isshowicon is 0,
	 * matching the view hidden in onCreate.
	 */
	@Override
	protected float getScaleHeight() {
		if (platform.mSwtch != null && platform.mSwtch.weixinSwtch != null
				&& platform.mSwtch.weixinSwtch.isshowicon == 0) {
			return 0.65f;
		} else {
			return 0.78f;
		}
	}

	/**
	 * The content takes the height of its views.
	 */
	@Override
	protected int getContentHeight() {
		return RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

}

/*
 * Base for the login dialog pages. onCreate inflates a shared template, sizes its first child to a
 * fraction of the screen and wires the back and close buttons; subclasses then inflate their own
 * layout into its container through initView. hasCallBacked records whether a login result was
 * reported: onLoginCallBack sets it, and onActivityDestroy reports a failure only when it is still
 * false. Subclasses also get request-parameter signing and input checks for phone numbers, user
 * names and passwords.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.branefen.bean.UserInfo;
import com.branefen.callback.LoginCallBack;
import com.branefen.http.HttpParams;
import com.branefen.utils.DeviceUuidFactory;
import com.branefen.utils.Utils;

public class LoginBasePage extends BasePage {
	public static final int VERIFICATIONCODE_SECONDS = 60;
	protected LinearLayout container;
	protected Button btnClose;
	protected Button btnPrev;
	protected float scale = 1f;
	protected View headLine;
	/**
	 * Set by every onLoginCallBack call, even when no loginCallBack is registered. Field
	 * initializers in this class run after Page's constructor has already called onCreate, so a
	 * value set during onCreate would be overwritten by them.
	 */
	public boolean hasCallBacked = false;

	public LoginBasePage(Activity activity) {
		super(activity, null);
	}

	public LoginBasePage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public LoginBasePage(Activity activity, Page prevPage, Bundle parameter) {
		super(activity, prevPage, parameter);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// Replaces rootView with the template. Page.onCreate only creates the handler, and
		// subclasses must call initView after this so their layout lands in container.
		rootView = (ViewGroup) inflater.inflate(
				findLayoutID("gamesdk_template"), null);
		container = (LinearLayout) findViewById("gamesdk_layout_container");
		View main = rootView.getChildAt(0);
		// The cast relies on the template's root being a FrameLayout, since main's layout params
		// come from its parent.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) main.getLayoutParams();
		int contentWidth = getContentWidth();
		int contentHeight = getContentHeight();
		params.width = contentWidth;
		params.height = contentHeight;
		params.gravity = Gravity.CENTER;
		main.setLayoutParams(params);
		btnPrev = (Button) findViewById("gamesdk_template_prev");
		btnClose = (Button) findViewById("gamesdk_template_close");
		headLine = findViewById("gamesdk_template_headline");
		btnPrev.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		// prevPage is already known here, because Page's constructor assigns it before calling
		// onCreate.
		if (prevPage == null) {
			btnPrev.setVisibility(View.GONE);
		}

	}

	/**
	 * Portrait (height greater than width) uses 90% width and 40% height; otherwise 68% width and
	 * 70% height.
	 */
	protected float getScaleWidth() {
		if (screenHeight > screenWidth) {
			return 0.9f;
		}
		return 0.68f;
	}

	protected float getScaleHeight() {
		if (screenHeight > screenWidth) {
			return 0.4f;
		}
		return 0.7f;
	}

	protected int getContentHeight() {
		// The cast truncates. For example, 1080x1920 portrait gives 972 wide by 768 high, and
		// 1920x1080 landscape gives 1305 (from 1305.6) by 756.
		return (int) (screenHeight * getScaleHeight());
	}

	protected int getContentWidth() {
		return (int) (screenWidth * getScaleWidth());
	}

	@Override
	protected void initView(int id) {
		View view = inflater.inflate(id, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				contentLayoutWidth(), contentLayoutHeight());
		container.addView(view, params);
	}

	protected int contentLayoutWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	protected int contentLayoutHeight() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnPrev) {
			// Back sends request code 0 and no bundle to the previous page.
			forward();
		} else if (v == btnClose) {
			// The onClose hook runs before close() reports the cancel and finishes the activity.
			onClose();
			close();
		}
	}

	public void close() {
		// Going through onLoginCallBack sets hasCallBacked, so a later onActivityDestroy on this
		// page adds no failure report.
		onLoginCallBack(LoginCallBack.CALLBACK_CANCEL, "取消登录", null);
		activity.finish();
	}

	protected String getUserAgreeKey(UserInfo user) {
		// For a user named "player01", the key is "agree_player01".
		return "agree_" + user.getUserName();
	}

	protected HttpParams generateParams(HttpParams params) {
		// Adds the fixed fields to the caller's params and returns that same object. The sign is
		// computed last, with the app key, over every field including these. A "sign" the caller
		// already put in is kept and not recalculated.
		params.put("deviceid", DeviceUuidFactory.getUUID(activity).toString());
		params.put("time", platform.getServerTime());
		params.put("appid", platform.getAppId());
		params.put("os", "android");
		params.put("channel", platform.getChannel());
		params.put("mediaid", platform.getMediaId());
		if (!params.containsKey("sign")) {
			String sign = Utils.getSign(params, platform.getAppKey());
			params.put("sign", sign);
		}
		return params;
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Reports a failure only when nothing was reported earlier. An exception from the callback
		// is printed and swallowed, so the destroy continues.
		if (!hasCallBacked) {
			// 拒绝登录，表现未直接结束了activity
			try {
				onLoginCallBack(LoginCallBack.CALLBACK_FAIL, "登陆失败", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onLoginCallBack(int code, String desc, UserInfo user) {
		if (loginCallBack != null) {
			loginCallBack.callback(code, desc, user);
		}
		hasCallBacked = true;
	}

	@Override
	public void onForward(int requestCode, Bundle b) {
		super.onForward(requestCode, b);
	}


	@Override
	public void setPrevPage(Page prevPage) {
		// Only ever shows the back button; passing null leaves its visibility unchanged.
		super.setPrevPage(prevPage);
		if (prevPage != null) {
			btnPrev.setVisibility(View.VISIBLE);
		}
	}

	protected boolean checkPhoneNumber(String phoneNumber, String countryCode) {
		// Checks run in order: an empty number, then an empty country code, each shows a toast and
		// returns false. With "86", the number must start with "1" and be 11 characters long, so
		// "1" plus ten digits passes and "1" plus nine fails. Any other country code accepts any
		// non-empty number.
		boolean isValidate = false;
		if (Utils.isEmptyOrNull(phoneNumber)) {
			Utils.showToast(activity, "请输入手机号");
		} else if (Utils.isEmptyOrNull(countryCode)) {
			Utils.showToast(activity, "请输入国际区号");
		} else if (countryCode.equals("86")) {
			if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
				isValidate = true;
			} else {
				Utils.showToast(activity, "手机号格式错误");
			}
		} else {
			isValidate = true;
		}
		return isValidate;
	}

	protected boolean checkUserName(String username) {
		// Accepts 6 to 14 characters inclusive, and shows the same toast for empty and for
		// wrong-length input; checkPassWord applies the same rule.
		if (Utils.isEmptyOrNull(username) || username.length() < 6
				|| username.length() > 14) {
			Utils.showToast(activity, "请输入用户名");
			return false;
		}
		return true;
	}

	protected boolean checkPassWord(String password) {
		if (Utils.isEmptyOrNull(password) || password.length() < 6
				|| password.length() > 14) {
			Utils.showToast(activity, "请输入密码");
			return false;
		}
		return true;
	}
	/**
	 * Multiplies before dividing by the default density of 160, so 10 dp at 320 dpi gives 20 px.
	 * It falls back to doubling when there is no activity.
	 */
	private int getPixelsFromDp(int dip) {
		DisplayMetrics metrics = new DisplayMetrics();
		if (getContext() != null) {
			getContext().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			return dip * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		}
		return dip * 2;
	}

}

/*
 * Shows the account returned by DBOpenHelper.selectFirstUser with its masked name, last login time
 * and a phone-type icon. It offers three routes: a UserListPage to pick another stored account,
 * logging in as the shown account, or a LoginMainPage to log in anew. Results come back through
 * onForward. A pick from the user list replaces the shown account. A deletion reloads the first
 * stored account or, when none is left, starts a LoginMainPage with no previous page.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;

public class LoginStatePage extends LoginBasePage {
	private ImageView stateUnfold;
	private View stateUnfoldParent;
	private TextView txtSelectUserName;
	private TextView txtSelectLastTime;
	private Button btnLogin;
	private TextView txtReLogin;
	private UserInfo user;
	private ImageView imgUserTypeIcon;

	public LoginStatePage(Activity activity, Page prevPage, Bundle parameter) {
		super(activity, prevPage, parameter);
	}

	public LoginStatePage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public LoginStatePage(Activity activity) {
		super(activity, null);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		initView("gamesdk_login_state");
		// The back button stays hidden even when a previous page exists.
		btnPrev.setVisibility(View.GONE);
		DBOpenHelper db = DBOpenHelper.getInstace(activity);
		user = db.selectFirstUser();
		setUser();
	}

	private void setUser() {
		txtSelectUserName
				.setText(user == null ? "" : user.getCrypticUserName());
		txtSelectLastTime.setText(user == null ? "" : user.getLastTime());
		// A null user shows empty texts and an unselected icon; the selected state marks phone
		// accounts.
		imgUserTypeIcon.setSelected(user != null && user.getType() == UserInfo.USER_TYPE_PHONE);
	}

	@Override
	protected void initView(String id) {
		super.initView(id);
		stateUnfold = (ImageView) findViewById("gamesdk_state_unfold");
		stateUnfoldParent = (View) stateUnfold.getParent();
		txtSelectUserName = (TextView) findViewById("gamesdk_select_username");
		txtSelectLastTime = (TextView) findViewById("gamesdk_last_login");
		btnLogin = (Button) findViewById("gamesdk_login");
		txtReLogin = (TextView) findViewById("gamesdk_relogin");
		imgUserTypeIcon = (ImageView) findViewById("gamesdk_user_type_icon");
		stateUnfold.setImageResource(findDrawableID("gamesdk_arrow"));
		stateUnfold.setOnClickListener(this);
		// The arrow's parent view also opens the list, so taps around the arrow work too.
		stateUnfoldParent.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		txtReLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == stateUnfold || v == stateUnfoldParent) {
			DBOpenHelper db = DBOpenHelper.getInstace(activity);
			int usercount=db.selectUserCount();
			// With no stored users, the tap does nothing.
			if(usercount>0){
				Page page = new UserListPage(activity, this);
				page.start();
			}
		} else if (v == btnLogin) {
			// Without a user, the login button does nothing. Both branches pass the user, but this
			// one sends "defaultLogin" and the relogin branch sends "show".
			if (user != null) {
				Bundle b = new Bundle();
				b.putSerializable("defaultUser", user);
				b.putBoolean("defaultLogin", true);
				Page page = new LoginMainPage(activity, this, b);
				page.start();
			}
		} else if (v == txtReLogin) {

			Bundle b = new Bundle();
			// Unlike the login branch, user may be null here.
			b.putSerializable("defaultUser", user);
			b.putBoolean("show", true);
			Page page = new LoginMainPage(activity, this, b);
			page.start();
		}
	}

	@Override
	protected float getScaleHeight() {
		if (screenHeight > screenWidth) {
			return 0.5f;
		}
		return 0.7f;
	}

	@Override
	public void onForward(int requestCode, Bundle b) {
		super.onForward(requestCode, b);
		if (requestCode == REQUESTCODE_USERLIST) {
			if (b != null) {
				// A null bundle falls back to the first stored user.
				user = (UserInfo) b.getSerializable("user");
			} else {
				user = DBOpenHelper.getInstace(activity).selectFirstUser();
			}
			setUser();
		} else if (requestCode == REQUESTCODE_USERLIST_DELETE) {
			user = DBOpenHelper.getInstace(activity).selectFirstUser();
			if (user == null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("show", true);
				// Started with no previous page, so it is not linked back to this one.
				Page loginMainPage = new LoginMainPage(activity, null, bundle);
				loginMainPage.start();
			} else {
				setUser();
			}
		}
	}

}

/*
 * Plays a welcome message for the logged-in user, then hands control back. show() starts the entry
 * animation; its end posts the exit animation on the shared Page handler after 300 ms, and the
 * exit's end forwards REQUESTCODE_LOGIN_SUCCESS to the previous page. Because it extends Page
 * directly, it has no dialog template and no back or close buttons.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.bean.UserInfo;

public class LoginSuccessPage extends Page {
	private LinearLayout vWelcome;
	private TextView txtWelcomeUsername;
	private Animation animWelcomeIn;
	private Animation animWelcomeOut;

	public LoginSuccessPage(Activity activity) {
		super(activity, null);
	}

	public LoginSuccessPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public LoginSuccessPage(Activity activity, Page prevPage, Bundle parameter) {
		super(activity, prevPage, parameter);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		initView("gamesdk_login_success");
		Bundle b = getParameter();
		// The parameter bundle must exist and hold a "user". Without it, a NullPointerException is
		// thrown from the constructor, since onCreate runs there.
		UserInfo user = (UserInfo) b.getSerializable("user");
		txtWelcomeUsername.setText(user.getCrypticUserName());
		animWelcomeIn = AnimationUtils.loadAnimation(activity,
				findAnimID("gamesdk_welcome_in"));
		animWelcomeOut = AnimationUtils.loadAnimation(activity,
				findAnimID("gamesdk_welcome_out"));
		animWelcomeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Page.handler exists because super.onCreate() created it if it was missing.
				Page.handler.postDelayed(delayRunnable, 300);
			}
		});
		animWelcomeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With no previous page, forward() only clears isShow.
				forward(REQUESTCODE_LOGIN_SUCCESS);
			}
		});
	}

	@Override
	protected void initView(String id) {
		super.initView(id);
		vWelcome = (LinearLayout) findViewById("gamesdk_loginsuccess_welcome");
		txtWelcomeUsername = (TextView) findViewById("gamesdk_loginsuccess_username");
	}

	/**
	 * Assigned only after the Page constructor, and so onCreate, returns. The listener reads this
	 * field when the animation ends, and by then it is set.
	 */
	private Runnable delayRunnable = new Runnable() {

		@Override
		public void run() {
			vWelcome.startAnimation(animWelcomeOut);
		}
	};

	@Override
	public void show() {
		super.show();
		// Starts after super.show() has put rootView on screen.
		vWelcome.startAnimation(animWelcomeIn);
	}

	@Override
	public void onClick(View v) {
		
	}
}

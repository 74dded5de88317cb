/*
 * Base for screens shown one at a time in an activity. Each page inflates its own root view, and
 * start() puts it on screen with setContentView and records it as PlatformActivity.currentPage.
 * Pages form a back chain through prevPage, and forward() delivers a request code and bundle back
 * along it. The screen size and the Handler are static: the first page fills them and all later
 * ones share them. The constructor calls onCreate, so subclasses build their views during
 * construction.
 */
package com.branefen.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.branefen.activity.PlatformActivity;
import com.branefen.utils.Utils;

@SuppressLint("NewApi")
public class Page implements View.OnClickListener {
	/**
	 * Codes that onForward handlers compare by equality.
	 */
	public static final int REQUESTCODE_GRAPHIC_CODE = 10;
	public static final int REQUESTCODE_SETTING_PASSWORD = 13;
	public static final int REQUESTCODE_LOGIN_SUCCESS = 14;
	public static final int REQUESTCODE_USERLIST = 15;
	public static final int REQUESTCODE_USERLIST_DELETE = 16;
	public static final int RESULTCODE_LOGINSTATE = 17;
	public static final int RESULTCODE_USER_REGISTER = 20;
	public static final int RESULTCODE_BIND = 21;
	public static final int RESULTCODE_BIND_PHONE = 22;
	public static final int RESULTCODE_USER_AGREE = 23;
	public static final int RESULTCODE_WEB_PAY = 24;
	public static final int RESULTCODE_COUNTRY_CODE = 25;
	public static final int RESULTCODE_ISUPGRADE = 26;
	protected Activity activity;
	protected Page prevPage;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the first page must be built on
	 * a thread that has one.
	 */
	protected static Handler handler;
	protected LayoutInflater inflater;
	protected ViewGroup rootView;
	protected Bundle parameter;
	protected boolean isShow;
	/**
	 * -1 means not measured yet. The first page sets these once and they are never updated
	 * afterwards.
	 */
	public static int screenWidth = -1;
	public static int screenHeight = -1;

	public Page(Activity activity) {
		this(activity, null);
	}

	public Page(Activity activity, Page prevPage) {
		this(activity, prevPage, null);
	}

	public Page(Activity activity, Page prevPage, Bundle parameter) {
		this.activity = activity;
		if (prevPage != null) {
			this.prevPage = prevPage;
		}
		this.parameter = parameter;
		this.inflater = LayoutInflater.from(activity);
		if (screenWidth == -1 || screenHeight == -1) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(displayMetrics);
			DisplayMetrics dm = new DisplayMetrics();
			try {
				// Real metrics include the area behind system bars, matching the full-screen mode
				// hideBottomUIMenu sets; on an exception, the app-area size from getMetrics is
				// used.
				windowManager.getDefaultDisplay().getRealMetrics(dm);
				screenHeight = dm.heightPixels;
				screenWidth = dm.widthPixels;
			} catch (Exception e) {
				screenHeight = displayMetrics.heightPixels;
				screenWidth = displayMetrics.widthPixels;
			}
		}
		// Runs after this constructor's fields are set, but before any subclass constructor body
		// or field initializer.
		onCreate();
	}

	protected void onCreate() {
		if (Page.handler == null) {
			Page.handler = new Handler();
		}
	}

	protected Bundle getParameter() {
		return parameter;
	}

	public Page getPrevPage() {
		return prevPage;
	}

	public void setPrevPage(Page p) {
		this.prevPage = p;
	}

	protected void initView(String id) {
		initView(findLayoutID(id));
	}

	protected void initView(int id) {
		// Inflated with no parent, so the XML root's layout_ attributes are not applied here.
		this.rootView = (ViewGroup) inflater.inflate(id, null);
	}

	protected int findLayoutID(String name) {
		return Utils.findResID(activity, name, "layout");
	}

	protected int findStringID(String name) {
		return Utils.findResID(activity, name, "string");
	}

	protected int findID(String name) {
		return Utils.findResID(activity, name, "id");
	}

	protected int findStyleID(String name) {
		return Utils.findResID(activity, name, "style");
	}

	protected int findAnimID(String name) {
		return Utils.findResID(activity, name, "anim");
	}

	public int findDrawableID(String name) {
		return Utils.findResID(activity, name, "drawable");
	}

	@Override
	public void onClick(View v) {

	}

	public View findViewById(String id) {
		// Needs rootView; calling this before any inflation throws a NullPointerException.
		return rootView.findViewById(findID(id));
	}

	public String getString(String id) {
		return activity.getString(findStringID(id));
	}

	public void forward(int requestCode, Bundle b) {
		// With no previous page, only this flag changes: nothing is redisplayed and no result is
		// delivered.
		isShow = false;
		if (prevPage != null) {
			// For A ← B ← C where B has already forwarded, C.forward() redisplays A, yet B still
			// receives onForward.
			Page p = prevPage;
			// The walk goes back to the nearest page still marked shown and redisplays it. The
			// result still goes to the direct previous page, which becomes the current page before
			// it handles the result (a page it starts then stays current).
			while (p != null && !p.isShow) {
				p = p.prevPage;
			}
			if (p != null) {
				p.show();
			}
			PlatformActivity.currentPage = prevPage;
			prevPage.onForward(requestCode, b);
		}
	}

	public void forward() {
		// Code 0 matches none of the constants above, so the handlers shown treat it as a plain
		// return.
		forward(0, null);
	}

	public void forward(int requestCode) {
		forward(requestCode, null);
	}

	public void onForward(int requestCode, Bundle b) {

	}

	public void start() {
		// currentPage changes even when show() does nothing because rootView is null.
		show();
		PlatformActivity.currentPage = this;
	}

	public void show() {
		if (rootView != null) {
			isShow = true;
			// Applied on every show, so the system bars are hidden again after each page switch.
			hideBottomUIMenu(activity.getWindow());
			activity.setContentView(rootView);
			initWindow();
		}
	}

	public Activity getContext() {
		return this.activity;
	}

	protected void initWindow() {
		Window w = activity.getWindow();
		WindowManager.LayoutParams params = w.getAttributes();
		// The window is stretched to full screen, and LoginBasePage centers its sized content box
		// inside it.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(params);
	}

	protected void onClose() {
	}

	@SuppressLint("NewApi")
	protected void hideBottomUIMenu(Window w) {
		// API 12 to 18 only hides the navigation bar, API 19 and later uses immersive full screen,
		// and API 11 and below changes nothing.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// for new api versions.
			View decorView = w.getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}

	}

	protected void showMainView() {
		rootView.setVisibility(View.VISIBLE);
	}

	protected void hideMainView() {
		rootView.setVisibility(View.GONE);
	}

	protected void exit() {
		// Ends the whole process with status -1, without running the remaining activity lifecycle
		// callbacks.
		System.exit(-1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onActivityDestroy() {

	}

}

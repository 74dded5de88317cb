/*
 * Gives each page the shared GamePlatform and its login callback, taken in onCreate, plus one
 * modal loading dialog. showLoading inflates a dialog with a spinner, sizes it from the screen,
 * shows it and posts a close on the page handler. closeLoading cancels the current dialog. Only
 * one dialog reference is kept, so a newer showLoading replaces it; each delayed close compares
 * against the dialog it captured and leaves a newer one open.
 */
package com.branefen.pages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.callback.LoginCallBack;
import com.branefen.http.HttpClient;
import com.branefen.lib.GamePlatform;

public class BasePage extends Page {
	protected GamePlatform platform;
	protected LoginCallBack loginCallBack;

	public BasePage(Activity activity, Page prevPage, Bundle bundle) {
		super(activity, prevPage, bundle);
	}

	public BasePage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public BasePage(Activity activity) {
		super(activity, null);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// platform and loginCallBack stay null until onCreate runs, so subclasses call
		// super.onCreate first.
		platform = GamePlatform.getInstance();
		loginCallBack = platform.getLoginCallBack();
	}

	private Dialog loadingDialog;

	protected void showLoading() {
		showLoading("");
	}

	/**
	 * closeTime is in milliseconds. The NET_TIMEOUT close posted by showLoading(String) still runs
	 * as well, and whichever fires first closes the dialog.
	 */
	protected void showLoading(int closeTime) {
		showLoading("");
		final Dialog dialog = loadingDialog;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog == dialog) {
					closeLoading();
				}
			}
		},closeTime);
	}

	protected void showLoading(String _message) {
		View loadingView = inflater.inflate(findLayoutID("gamesdk_toast_style"), null);
		ImageView loading = (ImageView) loadingView.findViewById(findID("gamesdk_dialog_loading"));
		TextView loadingText = (TextView) loadingView.findViewById(findID("gamesdk_toast_text"));
		loading.setVisibility(View.VISIBLE);
		// The 0.5 relative pivots rotate the spinner about its own centre, one full turn per 2000
		// ms, repeated forever.
		Animation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(2000);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(Animation.INFINITE);
		loading.startAnimation(rotateAnim);
		// An empty message sets empty text; null keeps the layout's own text.
		if (_message != null) {
			loadingText.setText(_message);
		}
		loadingDialog = new Dialog(activity, findStyleID("gamesdk_dialog_style"));
		loadingDialog.setContentView(loadingView);
		loadingDialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A portrait screen gets 75% of the width and a landscape screen 45%. For example, width
		// 1080 in portrait gives 810, and lp.x = (1080 - 810) / 2 = 135.
		if (screenHeight > screenWidth) {
			lp.width = (int) (screenWidth * 0.75f);
		} else {
			lp.width = (int) (screenWidth * 0.45f);
		}
		// With LEFT gravity, lp.x is measured from the left edge, which is why x is computed to
		// centre the dialog.
		loadingDialog.getWindow().setGravity(Gravity.LEFT|Gravity.CENTER);
		lp.x = (screenWidth - lp.width)/2;
		loadingDialog.getWindow().setAttributes(lp);

		loadingDialog.show();

		// Guarantees the spinner closes even if no response ever calls closeLoading. A newer
		// loading shown meanwhile is left to its own timer.
		final Dialog dialog = loadingDialog;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog == dialog) {
					closeLoading();
				}
			}
		}, HttpClient.NET_TIMEOUT);

	}

	protected void closeLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.cancel();
				// Clearing the field makes repeated calls and late timers do nothing.
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

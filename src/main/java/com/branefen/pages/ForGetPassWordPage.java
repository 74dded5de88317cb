/*
 * Shows a password-recovery menu inside the login dialog frame and turns each of its three taps
 * into a new page started on top of this one. The phone and email options open a WebPage on a URL
 * made of the web login base, a path constant and the platform's app id as the "appid" query
 * parameter. The help option opens a WebQiyeQQPage on the URL from Urls.getForgetUrl(). Each new
 * page gets this page as its previous page, so its forward() returns here.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.branefen.utils.Urls;

public class ForGetPassWordPage extends LoginBasePage {
	
	private View resetpwdPhone;
	private View resetpwdEmail;
	private View resetpwdService;

	public ForGetPassWordPage(Activity activity, Page prevPage, Bundle parameter) {
		super(activity, prevPage, parameter);
	}

	public ForGetPassWordPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public ForGetPassWordPage(Activity activity) {
		super(activity, null);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// Must run after super.onCreate(), because LoginBasePage builds the container there and
		// its initView(int) adds this layout into it.
		initView("gamesdk_forget_password");
		
	}

	@Override
	protected void initView(String id) {
		super.initView(id);
		resetpwdPhone = findViewById("gamesdk_resetpwd_phone");
		resetpwdEmail = findViewById("gamesdk_resetpwd_email");
		resetpwdService = findViewById("gamesdk_resetpwd_service");
		// The page is the listener for all three views, and onClick tells them apart by reference.
		resetpwdPhone.setOnClickListener(this);
		resetpwdEmail.setOnClickListener(this);
		resetpwdService.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == resetpwdPhone) {
			//通过手机号找回密码
			Bundle bundle = new Bundle();
            bundle.putString("url", Urls.WEB_BASE_LOGIN_URL + Urls.resetpwdPhone + "?appid=" + platform.getAppId());
            Page page = new WebPage(activity, this, bundle);
            page.start();
			
		} else if (v == resetpwdEmail) {
			//通过邮箱找回密码
			Bundle bundle = new Bundle();
            bundle.putString("url", Urls.WEB_BASE_LOGIN_URL + Urls.resetpwdEmail + "?appid=" + platform.getAppId());
            Page page = new WebPage(activity, this, bundle);
            page.start();
		
		} else if (v == resetpwdService) {
			//如何找回密码？
			Bundle bundle = new Bundle();
            bundle.putString("url", Urls.getForgetUrl());
            Page page = new WebQiyeQQPage(activity, this, bundle);
            page.start();
		}
	}

}

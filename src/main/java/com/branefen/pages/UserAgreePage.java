/*
 * Shows a user agreement in a WebView loaded from the URL passed in the page's parameters, in one
 * of two modes chosen by the "isConfirm" flag. In confirm mode only the confirm button's row is
 * visible, and pressing it forwards, or finishes the activity when there is no previous page.
 * Otherwise the refuse button's row is shown. Refusing asks whether to quit and then ends the
 * process. Accepting clears the "openagreement" preference and opens a login page chosen by how
 * many users the database holds. onCreate must fill the fields before start loads the URL.
 */
package com.branefen.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.view.WebView;

public class UserAgreePage extends LoginBasePage{
	/**
	 * 拒绝[-1]
	 */
	public static final int USERAGREE_REFUSE = -1;
	/**
	 * 接受[0]
	 */
	public static final int USERAGREE_ACCEPT = 0;
	
	private Button btnAgreeRefuse;
	private Button btnAgreeAccept;
	private Button btnAgreeConfirm;
	private WebView webView;
	private String agreeUrl;
	private String agreeVersion;
	/**
	 * Chooses which button row onCreate shows; it is false when the parameter is absent, since
	 * Bundle.getBoolean defaults to false.
	 */
	private boolean isConfirm = false;
	private UserInfo user;
	
	public UserAgreePage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}
	public UserAgreePage(Activity activity, Page prevPage, Bundle parameter) {
		super(activity, prevPage, parameter);
	}
	public UserAgreePage(Activity activity) {
		super(activity, null);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// initView must run first because it assigns the buttons whose parent rows are toggled
		// below.
		initView("gamesdk_user_agreements");
		btnPrev.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
		
		Bundle parameter = this.getParameter();
		user = (UserInfo)parameter.getSerializable("user");
		agreeUrl = parameter.getString("agreeUrl");
		agreeVersion = parameter.getString("agreeVersion");
		isConfirm = parameter.getBoolean("isConfirm");
		// Toggling the parents hides or shows whole button rows rather than single buttons.
		if(isConfirm){
			((View)btnAgreeConfirm.getParent()).setVisibility(View.VISIBLE);
			((View)btnAgreeRefuse.getParent()).setVisibility(View.GONE);
		}else{
			((View)btnAgreeConfirm.getParent()).setVisibility(View.GONE);
			((View)btnAgreeRefuse.getParent()).setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	protected void initView(String layName) {
		super.initView(layName);
		webView = (WebView) this.findViewById("gamesdk_user_agreements_webview");
		
        WebSettings webSettings = webView.getSettings(); 
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//支持缩放  
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();//多窗口  
        webSettings.setBuiltInZoomControls(true);//启用内置缩放控件  
        webSettings.setNeedInitialFocus(true);  
        webSettings.setDomStorageEnabled(true);  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口  
        // Mixed-content mode exists only from API 21; on HTTPS pages it blocks HTTP subresources.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
		
		this.btnAgreeRefuse = (Button)this.findViewById("gamesdk_user_agree_refuse");
		this.btnAgreeAccept = (Button)this.findViewById("gamesdk_user_agree_accept");
		this.btnAgreeConfirm = (Button)this.findViewById("gamesdk_user_agree_confirm");
		this.btnAgreeRefuse.setOnClickListener(this);
		this.btnAgreeAccept.setOnClickListener(this);
		this.btnAgreeConfirm.setOnClickListener(this);
        this.webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				// Returning super's result lets the WebView load tapped links itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the request, so the page is left unloaded rather
				// than proceeding.
				handler.cancel();
			}
		});
	}
	@Override
	protected void initView(int layNameId) {
		super.initView(layNameId);
		// Stretches the container to full height; the cast assumes the container sits in a
		// RelativeLayout.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)container.getLayoutParams();
		param.height = ViewGroup.LayoutParams.MATCH_PARENT;
		container.setLayoutParams(param);
	}
	@Override
	public void start() {
		super.start();
		// agreeUrl is read from the parameters in onCreate, so start must come after it.
		webView.loadUrl(agreeUrl);
		this.showLoading(1000);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == btnAgreeRefuse){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setTitle("提示").setMessage("是否退出游戏?");
			alertDialog.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Finishing the activity alone would leave the process running; System.exit(0)
					// ends it at once.
					activity.finish();
					System.exit(0);
				}
			});
			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			// Not cancelable, so the player must pick quit or cancel; cancel only closes the
			// dialog.
			alertDialog.setCancelable(false);
			alertDialog.show();
		}else if(v == btnAgreeAccept){
			SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = mPerferences.edit();
			editor.remove("openagreement");
			editor.commit();
			// Any stored user, for example a count of 1, leads to LoginStatePage. A count of 0
			// opens LoginMainPage with this page's user as the default and the defaultLogin and
			// show flags set.
			int usercount = DBOpenHelper.getInstace(activity).selectUserCount();
			Page page = null;
			if(usercount > 0 ){
				page = new LoginStatePage(activity, null);
			}else{
				Bundle mParameter = new Bundle();
				mParameter.putSerializable("defaultUser", user);
				mParameter.putBoolean("defaultLogin", true);
				mParameter.putBoolean("show", true);
				page = new LoginMainPage(activity, null, mParameter);
			}
			page.start();
		}else if(v == btnAgreeConfirm){
			forward();
		}
	}
	@Override
	public void forward() {
		if(prevPage == null){
			// With no page to return to, the flag is set before the activity is finished.
			hasCallBacked = true;
			activity.finish();
		}else{
			super.forward();
		}
	}
	
	@Override
	protected int contentLayoutHeight() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}
	@Override
	protected int getContentHeight() {
		return (int)(screenHeight * getScaleHeight());
	}
	@Override
	protected float getScaleHeight() {
		// Portrait uses 70% of the height, and any other shape uses 80%. A 1920-pixel-tall
		// portrait screen gives 1344 from getContentHeight, and a square screen takes the 0.8
		// branch.
		return screenHeight > screenWidth ? 0.7f : 0.8f;
	}

}

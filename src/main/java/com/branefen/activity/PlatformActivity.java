/*
 * Hosts the SDK's screens in a single activity: onCreate reads the intent's "action" extra, builds
 * the matching Page with a Bundle of extras and starts it. Window setup runs before that and again
 * on each resume, so the screen stays fullscreen with the system bars hidden. The static
 * currentPage receives the activity results and the destruction that this activity forwards.
 */
package com.branefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.pages.LoginMainPage;
import com.branefen.pages.LoginStatePage;
import com.branefen.pages.Page;
import com.branefen.pages.PayMainPage;
import com.branefen.pages.UserAgreePage;
import com.branefen.pages.WebPage;
import com.branefen.pay.PayOrder;

import java.lang.reflect.Field;

/** 
 * 平台主activity
 */
public class PlatformActivity extends Activity 
{	
	/** 当前界面 */
	public static Page currentPage;
	
	/**
	 * 全面屏/刘海屏适配方法
	 */
	public void doDisplayCutoutMode(Activity act){
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			WindowManager.LayoutParams lp = act.getWindow().getAttributes();
			try{
				// The cutout mode is written by reflection. If that fails, the trace is printed
				// and the attributes are still re-applied below.
				Field layoutInDisplayCutoutModeFlag = lp.getClass().getField("layoutInDisplayCutoutMode");
				layoutInDisplayCutoutModeFlag.set(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
			}catch (Exception e){
				e.printStackTrace();
			}
			act.getWindow().setAttributes(lp);
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * requestWindowFeature must run before any content is added, so window setup comes before the
	 * page is built. A missing or unknown action starts no page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doDisplayCutoutMode(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideBottomUIMenu();
		Intent intent = getIntent();
		String action = intent.getStringExtra("action");
		// If a default user is stored, the main login page opens and logs in automatically. If no
		// users are stored at all, that same page opens with a null defaultUser. Only when users
		// are stored but none is the default does the login-state page open.
		if ("login".equals(action))
		{
			UserInfo userInfo = DBOpenHelper.getInstace(this).selectDefaultUser(); //获取默认用户登录
			int userCount = DBOpenHelper.getInstace(this).selectUserCount(); //获取用户数量
			
			Page page = null;
			if (userInfo == null && userCount > 0) //存在用户，自动登录异常
			{
				page = new LoginStatePage(this,null); //登录异常页面
			}
			else //不存在用户登录
			{
				Bundle bundle = new Bundle(); 
				bundle.putSerializable("defaultUser", userInfo); //默认用户
				bundle.putBoolean("defaultLogin", true); //登录
				bundle.putBoolean("show", true); //是否跳转到主页面
				page = new LoginMainPage(this,null,bundle); //登录主页面
			}
			
			page.start();
		}
		else if ("pay".equals(action)) 
		{
			PayOrder payOrder = (PayOrder) intent.getSerializableExtra("order");
			
			Bundle bundle = new Bundle(); 
			bundle.putSerializable("order", payOrder); //订单
			
			Page page = new PayMainPage(this,null,bundle); //支付主页面
			page.start();
		}
		else if ("usercenter".equals(action))
		{
			String url = getIntent().getStringExtra("url");
			
			Bundle bundle = new Bundle(); 
			bundle.putString("url", url); //URL地址
			
			Page page = new WebPage(this,null,bundle); //网页页面
			page.start();
		}else if ("agree".equals(action)){
			// This path asks the user to confirm the privacy agreement, with no user and an empty
			// version. The "agreement" path below forwards the user and the version from the
			// intent and sets isConfirm to false.
			Bundle bundle = new Bundle();
			bundle.putSerializable("user",null); //用户
			bundle.putString("agreeUrl", getIntent().getStringExtra("agreeUrl")); //协议地址
			bundle.putString("agreeVersion", ""); //协议版本号
			bundle.putBoolean("isConfirm", true); //是否是确认隐私协议
			Page page = new UserAgreePage(this, null, bundle); //用户协议页面
			page.start();
		}else if ("agreement".equals(action)){
			Bundle bundle = new Bundle(); 
			bundle.putSerializable("user", getIntent().getSerializableExtra("user")); //用户
			bundle.putString("agreeUrl", getIntent().getStringExtra("agreeUrl")); //协议地址
			bundle.putString("agreeVersion", getIntent().getStringExtra("agreeVersion")); //协议版本号
			bundle.putBoolean("isConfirm", false); //是否是确认隐私协议
			Page page = new UserAgreePage(this,null,bundle); //用户协议页面
			page.start();
		}
	}
	
	/**
	 * activity返回
	 * 
	 * @param requestCode 请求code
	 * @param resultCode 结果code
	 * @param intent 返回的intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{ 
        super.onActivityResult(requestCode, resultCode, intent);
        
        if (currentPage != null)
        {
        	currentPage.onActivityResult(requestCode, resultCode, intent);
        }
    } 
	
	/**
	 * Left empty, so the back key neither finishes the activity nor reaches the pages.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume, because non-sticky immersive mode clears its flags once the
		// user brings the bars back.
		hideBottomUIMenu();
	}

	/**
	 * On API 12 to 18 only the navigation bar can be hidden. API 19 and up also hide the status
	 * bar and lay content out behind both bars. API 11 and below get no change.
	 */
	protected void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏  
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api  
			View v = this.getWindow().getDecorView();  
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			//for new api versions.  
			View decorView = getWindow().getDecorView();  
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
			| View.SYSTEM_UI_FLAG_FULLSCREEN  
			| View.SYSTEM_UI_FLAG_IMMERSIVE;  
			decorView.setSystemUiVisibility(uiOptions);  
		}  
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// The page is told about destruction before the superclass tears the activity down.
		if (currentPage != null)
			currentPage.onActivityDestroy();

		super.onDestroy();
	}
}

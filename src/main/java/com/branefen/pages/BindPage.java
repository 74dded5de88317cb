/*
 * A page shown after login that offers two ways on: bind a phone through BindPhonePage, or enter
 * the game directly. Both paths end in forward(RESULTCODE_BIND). A toggle stores or clears a
 * per-user date in shared preferences under "bind_date_" plus the user name.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.branefen.bean.UserInfo;
import com.branefen.utils.Utils;

public class BindPage extends LoginBasePage {
	private Button btnBind;
	private Button btnEnterGame;
	private ImageView imgToggle;
	private UserInfo user;

	public BindPage(Activity activity, Page prevPage, Bundle bundle) {
		super(activity, prevPage, bundle);
	}

	public BindPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public BindPage(Activity activity) {
		super(activity, null);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		initView("gamesdk_bind");
		// Reads the "user" object from the page bundle; the toggle needs it. The same bundle is
		// handed to BindPhonePage, which reads "user" too.
		user = (UserInfo) getParameter().getSerializable("user");
	}

	@Override
	protected void initView(String resName) {
		super.initView(resName);
		btnBind = (Button) findViewById("gamesdk_bind_user");
		btnEnterGame = (Button) findViewById("gamesdk_bind_entergame");
		btnEnterGame.setOnClickListener(this);
		btnBind.setOnClickListener(this);
		imgToggle=(ImageView)findViewById("gamesdk_bind_toggle");
		imgToggle.setOnClickListener(this);
		// Back and close are hidden, so the page can be left only through its buttons.
		btnPrev.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == btnBind) {
			Page page = new BindPhonePage(activity, this,getParameter());
			page.start();
		} else if (view == btnEnterGame) {		
			forward(RESULTCODE_BIND);
		}
		else if(view==imgToggle)
		{
			String date = Utils.getDateStr();
			String userName = user.getUserName();
			// If the toggle is selected, it is cleared and "" is stored. Otherwise it is selected
			// and the date string from Utils.getDateStr is stored.
			if(imgToggle.isSelected()){
				imgToggle.setSelected(false);
				Utils.saveSp(activity, "bind_date_"+userName, "");
			}else{
				imgToggle.setSelected(true);
				Utils.saveSp(activity, "bind_date_"+userName, date);				
			}
		}

	}

	@Override
	public void onForward(int requestCode, Bundle bundle) {
		super.onForward(requestCode, bundle);
		// RESULTCODE_BIND_PHONE comes back from BindPhonePage after a successful bind and then continues like
		// entering the game.
		if (requestCode == RESULTCODE_BIND_PHONE) {
			forward(RESULTCODE_BIND);
		}
	}

}

/*
 * Asks for a numeric picture code. onCreate builds the dialog, loads the code image and reads an
 * optional "action" from the parameter bundle. Tapping the image reloads it. Tapping OK sends the
 * typed digits, and the action if present, back to the previous page through forward() with
 * REQUESTCODE_GRAPHIC_CODE.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.branefen.utils.AsyncImageLoader;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

public class GraphicCodePage extends LoginBasePage {
	private ImageView imgCode;
	private AsyncImageLoader imageLoader;
	private EditText edtCode;
	private Button btnOK;
	private String action;

	public GraphicCodePage(Activity activity, Page prevPage) {
		this(activity, prevPage, null);
	}

	public GraphicCodePage(Activity activity, Page prevPage, Bundle parameter) {
		super(activity, prevPage, parameter);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		initView("gamesdk_graphic_code");
		loadImage();

		Bundle parameter = getParameter();
		if (parameter != null) {
			action = parameter.getString("action");
		}
	}

	private void loadImage() {
		if (imageLoader == null) {
			imageLoader = AsyncImageLoader.getLoader(activity);
		}
		String url = Urls.BASE_LOGIN_URL + Urls.getCode;
		String imgName = Utils.getImgNameFromUrl(url);
		// Appending platform.getServerTime() makes the name passed to the loader change with the
		// time of each request.
		imgName = imgName + platform.getServerTime();
		imageLoader.loadImage(imgCode, url, imgName);
	}

	@Override
	protected void initView(String id) {
		super.initView(id);
		edtCode = (EditText) findViewById("gamesdk_edt_code");
		imgCode = (ImageView) findViewById("gamesdk_img_code");
		imgCode.setOnClickListener(this);
		btnOK = (Button) findViewById("gamesdk_code_ok");
		btnOK.setOnClickListener(this);
		// Unlike other login pages, no back button or headline shows here, so OK and the inherited
		// close button are the ways out.
		btnPrev.setVisibility(View.GONE);
		headLine.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == imgCode) {
			loadImage();
		} else if (v == btnOK) {
			checkCode();
		}
	}

	private void checkCode() {
		String data = edtCode.getText().toString();
		// The empty check is what rejects empty input, since isNumeric("") returns true. Input
		// with any non-digit is dropped silently, with nothing forwarded and no message shown.
		if (!"".equals(data) && isNumeric(data)) {
			Bundle b = new Bundle();
			b.putString("code", data);
			if (action != null) {
				b.putString("action", action);
			}
			forward(REQUESTCODE_GRAPHIC_CODE, b);
		}

	}

	/**
	 * True only when Character.isDigit accepts every char, which includes non-ASCII digits such as
	 * full-width ones.
	 */
	public boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}

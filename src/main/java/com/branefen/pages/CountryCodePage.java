/*
 * Shows a list of country codes read from the raw "countrycode" JSON resource, using
 * CountryCodeAdapter in a ListView. Tapping a row forwards RESULTCODE_COUNTRY_CODE with that row's
 * country and code to the page that opened this one. The headline and close button are hidden, and
 * the content height is fixed at 72% of the screen height.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branefen.adapter.CountryCodeAdapter;
import com.branefen.bean.CountryCodePair;
import com.branefen.utils.Utils;

import java.io.InputStream;

import org.json.JSONArray;

public class CountryCodePage extends LoginBasePage {
	private ListView countryCodeList;

	public CountryCodePage(Activity activity, Page prevPage, Bundle bundle) {
		super(activity, prevPage, bundle);
	}

	public CountryCodePage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public CountryCodePage(Activity activity) {
		super(activity, null);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		initView("gamesdk_country_code");
		headLine.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
		// readJson returns null if reading or parsing fails, and that null is passed to the
		// adapter.
		JSONArray jsonArray = readJson();
		ListAdapter adapter = new CountryCodeAdapter(activity, jsonArray);
		countryCodeList.setAdapter(adapter);
		countryCodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's adapter item is cast to CountryCodePair.
				CountryCodePair pair = (CountryCodePair) countryCodeList.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("country", pair.getCountry());
				bundle.putString("code", pair.getCode());
				// RESULTCODE_COUNTRY_CODE carries "country" and "code". BindPhonePage reads "code".
				forward(RESULTCODE_COUNTRY_CODE, bundle);
			}
		});
	}

	// Loads the country code list from the raw "countrycode" JSON resource
	private JSONArray readJson() {
		InputStream is = activity.getResources()
				.openRawResource(Utils.findResID(activity, "countrycode", "raw"));
		byte[] bytes = null;
		String jsonstr = null;
		JSONArray jsonArray = null;
		try {
			// The whole resource is read in one read call into a buffer sized by available(). new
			// String decodes the bytes with the platform default charset.
			bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			jsonstr=new String(bytes);
			jsonArray=new JSONArray(jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	@Override
	protected void initView(String resName) {
		super.initView(resName);
		countryCodeList = (ListView) findViewById("gamesdk_country_code_list");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	public void onForward(int requestCode, Bundle bundle) {
		super.onForward(requestCode, bundle);
	}

	@Override
	protected int getContentHeight() {
		// For example, screenHeight 1920 gives (int) 1382.4 = 1382.
		return (int) (screenHeight*getScaleHeight());
	}

	@Override
	protected float getScaleHeight() {
		return 0.72f;
	}

}

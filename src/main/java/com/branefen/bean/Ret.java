/*
 * Holds the parsed reply of a server request: an error number and description, session cookie and
 * token, account name and password, and bind, adult, real-name and quick-user flags. getRet is the
 * only code that fills the fields, and the class exposes them through getters alone.
 */
package com.branefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Ret {
	private int errornu;
	private String errordesc;
	private String cookie;
	private String token;
	private int code;
	private int init;
	private String password;
	private String username;
	private String is_bind;
	private String mobile;

	public int getIsAdult() {
		return isAdult;
	}

	public int getIsBindPhone() {
		return isBindPhone;
	}

	public int getIsChangePassword() {
		return isChangePassword;
	}

	public int getIsRealname() {
		return isRealname;
	}

	public String getMobile() {
		return mobile;
	}

	private int isAdult;
	private int isRealname;
	private int isBindPhone;
	private int isChangePassword;
	private int isFastUser;
	private String areaCode;

	public int getErrornu() {
		return errornu;
	}

	public String getErrordesc() {
		return errordesc;
	}

	public String getCookie() {
		return cookie;
	}

	public String getToken() {
		return token;
	}

	public int getCode() {
		return code;
	}

	public int getInit() {
		return init;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public String getIs_bind() {
		return is_bind;
	}
	public int getIsFastUser() {
		return isFastUser;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public static Ret getRet(String jsonData) {
		Ret ret = new Ret();
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// errornu and errordesc are required. getInt and getString throw when either is
			// missing or cannot be converted, and the remaining fields are then left unread.
			ret.errornu = jsonObj.getInt("errornu");
			ret.errordesc = jsonObj.getString("errordesc");
			// The opt readers do not throw: a missing key gives "" for strings and 0 for ints.
			// Callers therefore cannot tell an absent value from an empty or zero one.
			ret.cookie = jsonObj.optString("cookie");
			ret.token = jsonObj.optString("token");
			ret.code = jsonObj.optInt("code");
			ret.init = jsonObj.optInt("init");
			ret.password = jsonObj.optString("password");
			ret.username = jsonObj.optString("username");
			ret.is_bind = jsonObj.optString("is_bind");
			ret.isAdult = jsonObj.optInt("isAdult");
			ret.isRealname = jsonObj.optInt("isRealname");
			ret.isBindPhone = jsonObj.optInt("isBindPhone");
			ret.isChangePassword = jsonObj.optInt("isChangePassword");
			ret.isFastUser = jsonObj.optInt("isFastUser");
			ret.mobile = jsonObj.optString("mobile");
			ret.areaCode = jsonObj.optString("areaCode");
		} catch (JSONException e) {
			e.printStackTrace();
			// When parsing fails, the method still returns the object, with errornu set to -1 and
			// a fixed description. A caller can check errornu alone. Any value read before the
			// failure, such as an errornu already parsed, is overwritten here.
			ret.errornu = -1;
			ret.errordesc = "请求出错";
		}
		return ret;
	}
}

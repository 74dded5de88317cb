/*
 * Reads small text files from fixed paths on the system partition and on external storage, and
 * turns two of them into CidInfo and PayStrInfo objects. Every reader goes through readFile, which
 * returns null when the file is missing. The callers therefore check for null or empty text before
 * parsing, and a parse failure ends in a null result.
 */
package com.veltefen.messagesdk.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.veltefen.messagesdk.ServerConfig;
import com.veltefen.messagesdk.entity.CidInfo;
import com.veltefen.messagesdk.entity.PayStrInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class FileAccess {
	private static String tag = "FileAccess";
	/**
	 * 获取SD或者: 文件路径
	 */
	 public static String getSdcardPath()
	 {
		 // When external storage is not mounted, the method falls back to the literal "/sdcard"
		 // path.
		 if(Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ))
		{
			 return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "/sdcard";	 
	 }
	 
	/**
	 * 获取信息
	 */
	public static String readSystemInfo() {
		return readFile("/system/hmcp-info");
	}

	/**
	 * apkinfo信息
	 * 
	 * @param packageName
	 * @return
	 */
	public static String readApkInfo(String packageName) {
		String SdcardPath=getSdcardPath();
		return readFile(SdcardPath + String.format("/hmcp-apkinfos/%s.info", packageName));
	}

	public static CidInfo readCidInfo(String pkg){
		String SdcardPath=getSdcardPath();
		String cidStr = FileAccess.readFile(SdcardPath+String.format("/hmcp-apkinfos/%s-cid", pkg));//读cid功能
		// The text is split at its first and last comma, so "a,b,c" gives a, b and c, and
		// "a,b,c,d" puts "b,c" in the middle. With no comma or only one comma, substring throws
		// and null is returned.
		if (cidStr!=null&&!cidStr.equals("")){
			try{
				String fake = cidStr.substring(0,cidStr.indexOf(","));
				String platformId = cidStr.substring(cidStr.indexOf(",")+1,cidStr.lastIndexOf(","));
				String builder = cidStr.substring(cidStr.lastIndexOf(",")+1);
				return new CidInfo(fake,platformId,builder);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public static PayStrInfo readAuthInfo(String id){
		String SdcardPath= FileAccess.getSdcardPath();
		PayStrInfo payStrInfo = null;

		String payStr = FileAccess.readFile(SdcardPath+String.format("/hmcp-apkinfos/AuthInfo/%s-AuthInfo.info", id));
		if (!TextUtils.isEmpty(payStr)){
			try {
				// The file holds Base64 text that decodes to a JSON object. A missing clientType
				// defaults to 0.
				String authInfo = new String(Base64.decode(payStr.getBytes(), Base64.DEFAULT));
				JSONObject jsonObject = new JSONObject(authInfo);
				String authUrl = jsonObject.optString("authUrl");
				int mobileType = jsonObject.optInt("clientType",0);
				String pay = jsonObject.optString("payStr");
				payStrInfo =new PayStrInfo(mobileType,pay);

				// As a side effect, a non-empty authUrl replaces the global ServerConfig.authUrl.
				// An empty or absent authUrl keeps the current value.
				if(!TextUtils.isEmpty(authUrl)){
					ServerConfig.authUrl = authUrl;
				}
				Log.d(tag,"authUrl:"+ServerConfig.authUrl);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return payStrInfo;
	}
	/**
	 * 读文件
	 * @param filename 文件名
	 * @return
	 */
	public static String readFile(String filename) {
		String result = null;
		StringBuffer sbf = new StringBuffer();
		File file = new File(filename);
		BufferedReader reader = null;
		if (file.exists()) {
			try {
				reader = new BufferedReader(new FileReader(file));
				String tempStr;
				// Lines are joined without separators, so "a\nb" reads back as "ab". An empty file
				// gives an empty string, not null.
				while ((tempStr = reader.readLine()) != null) {
					sbf.append(tempStr);
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
			// 读取出错时返回已读到的内容
			result = sbf.toString();
		} else {
			Log.e(tag, filename + " no exists");
		}
		return result;
	}
}

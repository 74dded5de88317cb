/*
 * Keeps past login accounts in one table of a SQLCipher-encrypted database. It offers queries for
 * the default account, the most recent account, all accounts and a count. getInstace caches the
 * first helper built, so every caller shares the one connection that its constructor opened. Phone
 * accounts are stored under a "countryCode#userName" key: insertUser and deleteUser build that
 * key, and fillUser splits it back apart. insertUser clears defaultLogin on every other row before
 * setting it on the row it writes.
 */
package com.branefen.db;

import android.content.Context;
import android.database.Cursor;

import com.branefen.bean.UserInfo;
import com.branefen.utils.Utils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * onUpgrade handles only the step from version 1 to version 2.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "zyxuser.db";
	public static final String TABLENAME = "loginuser";
	// Opens a database made before keys were per install; it is then rekeyed to a random key kept
	// in the app's private preferences under KEY_PREFERENCE.
	public static String key = "gamesdk";
	private static final String KEY_PREFERENCE = "gamesdk_db_key";

	private static DBOpenHelper instance = null;
	/**
	 * If opening throws, the constructor only prints the exception and db stays null, so any later
	 * query throws.
	 */
	private SQLiteDatabase db = null;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		try {
			// SQLCipher's native libraries must be loaded before any database is opened.
			SQLiteDatabase.loadLibs(context);
			String installKey = Utils.getSp(context, KEY_PREFERENCE, null);
			if (installKey == null) {
				// 130 random bits written in base 32 give a key of up to 26 characters.
				installKey = new BigInteger(130, new SecureRandom()).toString(32);
				// First run: open with the shared key, then rekey. The key is saved only after
				// changePassword returns, so an exception before saving leaves no stored key, and
				// the next construction tries the shared key again.
				db = getWritableDatabase(key);
				db.changePassword(installKey);
				Utils.saveSp(context, KEY_PREFERENCE, installKey);
			} else {
				db = getWritableDatabase(installKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first Context passed in is used. Later calls return the cached helper whatever
	 * context they pass.
	 */
	public static DBOpenHelper getInstace(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no country-code column, so phone accounts fold the code into userName. The bind
		// column holds UserInfo's isBind.
		String sql = "create table loginuser ("+ "id                   INTEGER        primary key autoincrement," +
				"userName             VARCHAR(20)," + 
				"cookie               VARCHAR(256)," + 
				"lastTime             VARCHAR(64)," +
				"token      \t\t  VARCHAR(64)," + 
				"defaultLogin      \t  INTEGER," + 
				"type      \t          INTEGER," + 
				"bind      \t          INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 table lacks the type column, so it is added here. Any other pair of versions
		// is left unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			String sql = "Alter table loginuser add column type INTEGER";
			db.execSQL(sql);
		}
	}

	public void insertUser(UserInfo user) {
		String userName = user.getUserName();
		// Example: type 0, code "86", name "5550100" is stored under the key "86#5550100".
		if (user.getType() == UserInfo.USER_TYPE_PHONE) {
			String countryCode = user.getCountryCode();
			userName = countryCode + "#" + userName;
		}
		String token = user.getToken();
		String cookie = user.getCookie();
		String lastTime = user.getLastTime();
		int type = user.getType();
		int bind = user.getIsBind();
		String sql = "update loginuser set defaultLogin=0 where userName<>?";
		db.execSQL(sql, new String[] { userName });
		// An existing row with the same key is updated in place rather than duplicated, so each
		// key has at most one row.
		if (selectUser(userName) == null) {
			sql = "insert into loginuser (cookie,lastTime,token,defaultLogin,userName,type,bind) values (?,?,?,1,?,?,?)";
			db.execSQL(sql, new Object[] { cookie, lastTime, token, userName, type, bind });
		} else {
			sql = "update loginuser set cookie=?,lastTime=?,token=?,defaultLogin=1,type=?,bind=? where userName=?";
			db.execSQL(sql, new Object[] { cookie, lastTime, token, type, bind, userName });
		}
	}

	public void cancelDefaultUser() {
		String sql = "update loginuser set defaultLogin=0";
		db.execSQL(sql);
	}

	/**
	 * Matches the raw stored key, so a phone account must be looked up as "code#name". Returns the
	 * first match, or null.
	 */
	public UserInfo selectUser(String userName) {
		UserInfo u = null;
		String sql = "select * from loginuser where userName=?";
		Cursor cursor = db.rawQuery(sql, new String[] { userName });
		if (cursor.moveToFirst()) {
			u = fillUser(cursor);
		}
		cursor.close();
		return u;
	}
	
	/**
	 * The key must be built exactly as in insertUser, or no row matches and nothing is deleted.
	 */
	public void deleteUser(UserInfo user) {
		String userName = user.getUserName();
		if (user.getType() == UserInfo.USER_TYPE_PHONE) {
			String countryCode = user.getCountryCode();
			userName = countryCode + "#" + userName;
		}
		String sql = "delete from loginuser where userName=?";
		db.execSQL(sql, new String[] { userName });
	}

	/**
	 * 查询默认的登录用户
	 */
	public UserInfo selectDefaultUser() {
		UserInfo u = null;
		String sql = "select * from loginuser where defaultLogin=1";
		Cursor cursor = db.rawQuery(sql, null);
		// If several rows somehow carried the flag, the first row the cursor returns wins. If
		// cancelDefaultUser ran last, the result is null.
		if (cursor.moveToFirst()) {
			u = fillUser(cursor);
		}
		cursor.close();
		return u;
	}

	/**
	 * 查询登录用户数量
	 */
	public int selectUserCount() {
		String sql = "select count(*) from loginuser";
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) always returns exactly one row, so moveToFirst needs no check.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 根据登录时间最新降序返回一个用户记录，即返回登录时间最新的一个
	 */
	public UserInfo selectFirstUser() {
		UserInfo u = null;
		// lastTime is VARCHAR, so the sort compares text: "9" sorts after "10" unless the values
		// share one fixed format.
		String sql = "select * from loginuser order by lastTime desc";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			u = fillUser(cursor);
		}
		cursor.close();
		return u;
	}

	/**
	 * 将user表数据转成user集合返回
	 */
	public List<UserInfo> selectUser() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		String sql = "select * from loginuser order by lastTime desc";
		Cursor cursor = db.rawQuery(sql, null);
		// moveToNext from the position before the first row visits every row, and an empty table
		// gives an empty list.
		while (cursor.moveToNext()) {
			list.add(fillUser(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * 将cursor中的数据装载成user对象
	 */
	private UserInfo fillUser(Cursor cursor) {
		UserInfo u = new UserInfo();
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String userName = cursor.getString(cursor.getColumnIndex("userName"));
		if (type == UserInfo.USER_TYPE_PHONE) {
			// A stored name without a '#', or with '#' first, keeps its whole text and defaults to
			// "86". Example: "1#5550100" gives code "1" and name "5550100".
			String countryCode = "86";
			int index = userName.indexOf("#");
			if (index > 0) {
				countryCode = userName.substring(0, index);
				userName = userName.substring(index + 1);
			}
			u.setCountryCode(countryCode);
		}
		// The type and country code are set before setUserName, because UserInfo derives the
		// display name at that call.
		u.setType(type);
		u.setUserName(userName);
		u.setToken(cursor.getString(cursor.getColumnIndex("token")));
		u.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
		u.setCookie(cursor.getString(cursor.getColumnIndex("cookie")));
		u.setDefaultLogin(cursor.getInt(cursor.getColumnIndex("defaultLogin")));
		u.setIsBind(cursor.getInt(cursor.getColumnIndex("bind")));
		return u;
	}
}

// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the served SQLCipher AAR needs
// Android-only native libraries that do not load on the JVM (Robolectric). It hands every call on to
// android.database.sqlite (real SQLite under Robolectric). It does NOT encrypt: the key is ignored.
// Only the members DBOpenHelper calls.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** No native libraries to load here. */
	public static void loadLibs(Context context) {
	}

	/** The file is not encrypted here, so there is no key to change. */
	public void changePassword(String password) {
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}
}

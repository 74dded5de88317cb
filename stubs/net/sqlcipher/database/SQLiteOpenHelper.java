// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: the served SQLCipher AAR needs
// Android-only native libraries that do not load on the JVM (Robolectric). It wraps an
// android.database.sqlite.SQLiteOpenHelper (real SQLite under Robolectric). It does NOT encrypt:
// the key given to getWritableDatabase is ignored. Only the members DBOpenHelper calls.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
	private final android.database.sqlite.SQLiteOpenHelper helper;

	public SQLiteOpenHelper(Context context, String name,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	/** The key is ignored: the database file is plain SQLite. */
	public SQLiteDatabase getWritableDatabase(String key) {
		return new SQLiteDatabase(helper.getWritableDatabase());
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

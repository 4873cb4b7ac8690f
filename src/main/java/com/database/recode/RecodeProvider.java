/*
 * Stores rows in one SQLite table named recode, with eleven text columns, and exposes it through
 * ContentProvider calls. onCreate only builds the open helper, and the database file is created on
 * the first getReadableDatabase or getWritableDatabase call, when the helper's onCreate runs the
 * create-table statement. Every query, insert, delete and update ignores the URI's path and works
 * on that one table with the caller's selection.
 */
package com.database.recode;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * content://com.database.recode.recode/ のテーブル recode (全列text)
 */
public class RecodeProvider extends ContentProvider {

	static final String TABLE = "recode";
	SQLiteOpenHelper helper;

	@Override
	public boolean onCreate(){
		helper = new SQLiteOpenHelper(getContext(), "recode.db", null, 1){
			@Override
			public void onCreate(SQLiteDatabase db){
				// Callers put and read values by these column names, so they must match
				// StartView.COLUMNS exactly.
				db.execSQL("create table " + TABLE + "(minuts text,count text,battery text,callword text,"
						+ "miku text,musume text,ren text,rin text,ruka text,teto text,workingflag text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values){
		// The row ID that SQLiteDatabase.insert returns is appended to the caller's URI; a failed
		// insert returns -1, giving a URI that ends in /-1.
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		// With a null selection, as StartView passes, every row is deleted and the count of
		// deleted rows is returned.
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri){
		return null;
	}

}

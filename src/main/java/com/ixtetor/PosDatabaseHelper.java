/*
 * Opens or creates pos.db inside a caller-chosen directory and, on first creation, builds two
 * text-only tables: one of user ID and password pairs, and one of named parameter values grouped
 * by a type string.
 */
package com.ixtetor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PosDatabaseHelper extends SQLiteOpenHelper {
	private static String strDbName = "pos.db";
	private static int nDbVer = 1;

	public PosDatabaseHelper(Context context, String strDbDirection) {
		// The directory is joined to the file name with a slash, so it should be passed without a
		// trailing one; with version 1, onCreate runs only when the file does not exist yet.
		super(context, strDbDirection + "/" + strDbName, null, nDbVer);
	}

	public void onCreate(SQLiteDatabase db) {
		System.out.println("create XXX database");
		db.execSQL("create table t_user(USERID text, PWD text)");
		db.execSQL("create table t_para(PARANAME text, PARAVALUE text, TYPE text)");

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		System.out.println("create policeXX database");
		super.onOpen(db);
	}

}

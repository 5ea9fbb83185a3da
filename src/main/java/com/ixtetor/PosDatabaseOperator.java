/*
 * Wraps the pos.db tables with plain insert, delete and lookup calls. The constructor opens one
 * writable handle that every method reuses, so the object must be built before any call and keeps
 * that connection for as long as it lives. Writes report an SQL failure by returning false instead
 * of throwing. Reads return null, or an empty map, when no row matches.
 */
package com.ixtetor;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class PosDatabaseOperator {
	private PosDatabaseHelper m_posDBHelp;
	private SQLiteDatabase m_codeDb;

	public PosDatabaseOperator(Context context, String strDbDirection) {
		m_posDBHelp = new PosDatabaseHelper(context, strDbDirection);
		// On first use this triggers PosDatabaseHelper.onCreate, so both tables exist before any
		// method below runs.
		m_codeDb = m_posDBHelp.getWritableDatabase();
	}

	public boolean delAllPara(String strType) {
		String strSql = "delete from t_para where TYPE=?";
		try {
			// Removes every parameter of one type at once; SysConfigActivity clears type "0" this
			// way before adding its three values again.
			m_codeDb.execSQL(strSql, new Object[] { strType });
			return true;
		} catch (SQLException e) {
			e.getMessage();

			return false;
		}
	}

	public boolean addUser(String strUSERID, String strPWD) {
		String strSql = "insert into t_user values(?,?)";
		try {
			// The table has no key or unique constraint, so adding the same ID twice inserts a
			// second row instead of failing.
			m_codeDb.execSQL(strSql, new Object[] { strUSERID, strPWD });
			return true;
		} catch (SQLException e) {
			e.getMessage();

			return false;
		}

	}

	public String getUserPwd(String strUSERID) {
		String strPwd = null;
		Cursor cursor = m_codeDb.rawQuery("select * from t_user where USERID=? ",
				new String[] { strUSERID });
		// If an ID appears in several rows, only the first row returned is read; null means the ID
		// has no row at all.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst(); // 游标指到首 行
			strPwd = cursor.getString(cursor.getColumnIndex("PWD"));
		}
		cursor.close();

		return strPwd;
	}

	public boolean addPara(String strParaName, String strParaValue, String strType) {
		String strSql = "insert into t_para values(?,?,?)";
		try {
			m_codeDb.execSQL(strSql, new Object[] { strParaName, strParaValue, strType });
			return true;
		} catch (SQLException e) {
			e.getMessage();

			return false;
		}
	}

	public String getParaValue(String strParaName, String strType) {
		String strValue = null;
		Cursor cursor = m_codeDb.rawQuery("select * from t_para where PARANAME=? and TYPE=?",
				new String[] { strParaName, strType });
		if (cursor.getCount() != 0) {
			cursor.moveToFirst(); // 游标指到首 行
			strValue = cursor.getString(cursor.getColumnIndex("PARAVALUE"));
		}
		cursor.close();

		return strValue;
	}

	/**
	 * Builds a name-to-value map for one type; if a name repeats, the row read later overwrites
	 * the earlier value in the map.
	 */
	public HashMap<String, String> getParaValue(String strType) {

		HashMap<String, String> paraHashMap = new HashMap<String, String>();
		Cursor cursor = m_codeDb.rawQuery("select * from t_para where  TYPE=?",
				new String[] { strType });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst(); // 游标指到首行
			while (cursor.isAfterLast() == false) {
				paraHashMap.put(cursor.getString(cursor.getColumnIndex("PARANAME")),
						cursor.getString(cursor.getColumnIndex("PARAVALUE")));
				cursor.moveToNext();
			}
		} else {
			cursor.close();
			return paraHashMap;
		}

		cursor.close();

		return paraHashMap;
	}

	/**
	 * Loads every parameter whatever its type, so equal names under different types collapse into
	 * one key, and the last row read wins.
	 */
	public HashMap<String, String> getParaValue() {

		HashMap<String, String> paraHashMap = new HashMap<String, String>();
		Cursor cursor = m_codeDb.rawQuery("select * from t_para ", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst(); // 游标指到首行
			while (cursor.isAfterLast() == false) {
				paraHashMap.put(cursor.getString(cursor.getColumnIndex("PARANAME")),
						cursor.getString(cursor.getColumnIndex("PARAVALUE")));
				cursor.moveToNext();
			}
		} else {
			cursor.close();
			return paraHashMap;
		}

		cursor.close();

		return paraHashMap;
	}

}

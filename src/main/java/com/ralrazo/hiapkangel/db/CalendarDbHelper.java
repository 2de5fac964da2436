/*
 * Creates the single SQLite file calendar.db at schema version 1 with four tables: festival,
 * holiday, huangli and tableInfo. Every caller shares one helper through getInstance. onCreate
 * builds all four tables on first open. A downgrade drops and rebuilds them, losing their rows,
 * while an upgrade only logs. countRows is a static helper that other classes call with an already
 * open database to test whether a table has been filled.
 */
package com.ralrazo.hiapkangel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralrazo.hiapkangel.util.Logger;

public class CalendarDbHelper extends SQLiteOpenHelper {

	/**
	 * Volatile, so a thread that reads it outside the lock in getInstance sees a fully built
	 * helper.
	 */
	private static volatile CalendarDbHelper instance;

	/**
	 * Only the Context of the first call is kept; later calls get the same helper whatever Context
	 * they pass.
	 */
	public static CalendarDbHelper getInstance(Context c) {
		if (instance == null) {
			synchronized (CalendarDbHelper.class) {
				if (instance == null) {
					instance = new CalendarDbHelper(c);
				}
			}
		}
		return instance;
	}
	
	private CalendarDbHelper(Context context) {
		super(context, "calendar.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createFestivalTable(db);
		createHolidayTable(db);
		createHuangliTable(db);
		createTableInfoTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.log("CalendarDBHelper", "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.log("CalendarDBHelper", "onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
		/*
		 * 【降级方案】
		 * 删除所有表并重新创建
		 */

		dropTables(db);
		// Runs after dropTables so the CREATE statements do not meet tables that still exist.
		onCreate(db);
	}

	private void createFestivalTable(SQLiteDatabase db) {
		// id is declared INTEGER with PRIMARY KEY(id), so SQLite uses it as the rowid and fills it
		// in, which lets inserts leave it out. festivalId is not unique, so the same festival can
		// be stored twice.
		final String sql = "CREATE TABLE festival (" + "id INTEGER, " // 唯一主键
				+ "festivalId INTEGER, " // 节日id
				+ "month INTEGER NOT NULL, " // 月
				+ "date INTEGER NOT NULL, " // 日
				+ "lunar INTEGER NOT NULL DEFAULT 0, " // 是否为农历
				+ "name TEXT, " // 名称
				+ "shortName TEXT, " // 短名称
				+ "startYear INTEGER DEFAULT 0, " // 起始年份
				+ "endYear INTEGER DEFAULT 0, " // 结束年份
				+ "level INTEGER DEFAULT 30, " // 等级
				+ "fromWhere TEXT DEFAULT 'cn', " // 数据来源
				+ "description TEXT, " // 描述
				+ "common INTEGER DEFAULT 0, " // 是否常见节日
				+ "PRIMARY KEY(id)" + ");";
		db.execSQL(sql);
	}

	private void createHolidayTable(SQLiteDatabase db) {
		final String sql = "CREATE TABLE holiday (" + "id INTEGER NOT NULL, " // holiday ID
				+ "year INTEGER NOT NULL, " // 年
				+ "month INTEGER NOT NULL, " // 月
				+ "date INTEGER NOT NULL, " // 日
				+ "status INTEGER NOT NULL, " // 日期的状态
				+ "fromWhere TEXT, " // 数据来源
				+ "extra TEXT, " // 扩展
				+ "PRIMARY KEY(id)" + ");";
		db.execSQL(sql);
	}

	private void createHuangliTable(SQLiteDatabase db) {
		final String sql = "CREATE TABLE huangli (" 
			+ "id INTEGER NOT NULL, " // 唯一主键
			+ "jx INTEGER NOT NULL, "
			+ "gz INTEGER NOT NULL, " // <干支>
			+ "ji TEXT, " // <忌>
			+ "yi TEXT, " // <宜>
			+ "PRIMARY KEY(id)" + ");";
		db.execSQL(sql);
	}
	
	private void createTableInfoTable(SQLiteDatabase db) {
		final String sql = "CREATE TABLE tableInfo (" 
			+ "id INTEGER NOT NULL, " // 唯一主键			
			+ "tableName TEXT NOT NULL, " // 表名
			+ "version TEXT NOT NULL, " // 版本
			+ "updateTime TEXT DEFAULT '0', " // 上次更新表的时间（默认值为0）
			+ "expirationTime TEXT DEFAULT '0', " // 过期时间（默认值为0）
			+ "PRIMARY KEY(id)" + ");";
		db.execSQL(sql);
	}

	private void dropTables(SQLiteDatabase db) {
		// IF EXISTS lets each drop run even when that table was never created.
		String sql = "DROP TABLE IF EXISTS festival";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS holiday";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS huangli";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS tableInfo";
		db.execSQL(sql);
	}

	/**
	 * 获取表的总行数
	 */
	public static int countRows(SQLiteDatabase db, String tableName, String whereStatement) {
		// Stays 0 when the query throws or returns no row, so callers cannot tell an empty table
		// from a failed query.
		int count = 0;
		Cursor cursor = null;
		try {
			final StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(*) FROM ").append(tableName);
			// whereStatement is appended as raw SQL and must carry its own WHERE keyword; for
			// example, "WHERE common = 1" gives SELECT COUNT(*) FROM festival WHERE common = 1.
			sb.append(TextUtils.isEmpty(whereStatement) ? "" : " " + whereStatement);
			cursor = db.rawQuery(sb.toString(), null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			return count;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public static int countRows(SQLiteDatabase db, String tableName) {
		return countRows(db, tableName, null);
	}
}

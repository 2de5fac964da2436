/*
 * Keeps one bookkeeping row per data table in tableInfo, holding a version string and the last
 * update time, and drives the first fill of the database. initTableInfo seeds those rows and then
 * has the festival, holiday and huangli code import bundled data into the same writable database.
 * updateTableInfo and getTableVersion later write and read the version by table name. All three
 * public methods fetch the shared helper themselves, so callers only pass a Context.
 */
package com.ralrazo.hiapkangel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrazo.hiapkangel.festival.FestivalManager;
import com.ralrazo.hiapkangel.holiday.HolidayStore;
import com.ralrazo.hiapkangel.huangli.HuangliStore;
import com.ralrazo.hiapkangel.util.IoUtils;

public class TableInfoDao {
	/**
	 * 为每张表插入默认的表信息记录，并导入节日、节假日和黄历的默认数据
	 */
	public static void initTableInfo(final Context context) {
        final CalendarDbHelper helper = CalendarDbHelper.getInstance(context);
        if (helper == null) {
            return;
        }
        final SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            return;
        }
        insertDefaultTableInfo(context, sqLiteDatabase);
        // insertCommonFestivals returns early once common rows exist, so calling initTableInfo
        // again does not duplicate bundled festivals.
        FestivalManager.insertCommonFestivals(context, sqLiteDatabase);
        HolidayStore.importHolidays(context, sqLiteDatabase);
        HuangliStore.importHuangli(context, sqLiteDatabase);
	}
	
	private static void insertDefaultTableInfo(final Context context, final SQLiteDatabase db) {
		/* 判断是否为首次初始化 */
        final int rows = CalendarDbHelper.countRows(db, "tableInfo");
        if (rows <= 0) {
            final String[] tableNames = new String[] { "festival", "holiday", "huangli" };
            // One transaction covers the three rows: if an insert throws, setTransactionSuccessful
            // is skipped and endTransaction rolls all of them back.
            db.beginTransaction();
            try {
                for (String tableName : tableNames) {
                    ContentValues values = new ContentValues();
                    values.put("tableName", tableName);
                    // Version "0.0" and time "0" stay until updateTableInfo writes real values for
                    // that table.
                    values.put("version", "0.0");
                    values.put("updateTime", "0");
                    values.put("expirationTime", "0");
                    db.insert("tableInfo", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
	}

	public static void updateTableInfo(final Context context, final String tableName, final String version, final long updateTime) {
		final CalendarDbHelper helper = CalendarDbHelper.getInstance(context);
        if (helper == null) {
            return;
        }
        final SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("version", version);
        // updateTime is stored as text, so 1234L becomes "1234"; expirationTime is not touched,
        // and if no row has this tableName nothing changes.
        values.put("updateTime", String.valueOf(updateTime));

        try {
			sqLiteDatabase.update("tableInfo", values, "tableName = ?", new String[] { tableName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getTableVersion(final Context context, final String tableName) {
		final CalendarDbHelper helper = CalendarDbHelper.getInstance(context);
        if (helper == null) {
            return null;
        }
        final SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            return null;
        }

        final StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("SELECT" + " " + "*").append(" ").append("FROM").append(" ").append("tableInfo").append(" ")
                .append("WHERE").append(" ").append("tableName").append("=?");

		String version = null;
		Cursor cursor = null;
		try {
            cursor = sqLiteDatabase.rawQuery(sqlStatement.toString(), new String[] { tableName });
            // Only the first matching row is read; version stays null when no row matches or the
            // query throws.
            while (cursor.moveToNext()) {
                version = cursor.getString(cursor.getColumnIndex("version"));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }

		return version;
	}
}

/*
 * Stores festival records in the festival table and turns them into a festival name for a single
 * day. Bundled festivals are inserted once with common = 1, while server data replaces only the
 * rows with common = 0 and then records its version in tableInfo. refreshCache loads one record
 * per month, day and lunar flag into the static solar and lunar SparseArrays. getFestivalName
 * fills these lazily, and updateFestivals empties them. A separate map, loaded lazily from a raw
 * JSON resource, supplies the texts returned by getSanfuName.
 */
package com.ralrazo.hiapkangel.festival;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.db.CalendarDbHelper;
import com.ralrazo.hiapkangel.db.TableInfoDao;
import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.util.IoUtils;
import com.ralrazo.hiapkangel.util.JsonUtils;
import com.ralrazo.hiapkangel.lunar.LunarCalendar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 节日数据的存取与缓存，主要用于显示节日
 */
public class FestivalManager {
	/**
	 * The lunar-date festivals, keyed by day key.
	 */
	public static SparseArray<FestivalInfo> lunarFestivals = new SparseArray<>();
	/**
	 * Solar-date counterpart of lunarFestivals; both are filled only by refreshCache and emptied
	 * by clearCache.
	 */
	public static SparseArray<FestivalInfo> solarFestivals = new SparseArray<>();
	/**
	 * Texts from the raw sanfu resource, keyed by CalendarUtil.dateKey; clearCache leaves them in
	 * place.
	 */
	private static SparseArray<String> sanfuTexts = new SparseArray<>();

	public static void insertCommonFestivals(final Context context, final SQLiteDatabase db) {

		// Any row with common = 1 means the bundled list was imported before, so repeated calls
		// insert nothing.
		final int rows = CalendarDbHelper.countRows(db, "festival", "WHERE common = 1");
        if (rows > 0) {
            return;
        }

        final String content = IoUtils.readRawResource(context, R.raw.festival);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // All bundled rows go in one transaction; a JSON parse error or any other exception skips
        // setTransactionSuccessful, so none of them are kept.
        db.beginTransaction();
        try {
            final JSONArray jsonArray = new JSONArray(content.trim());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries for which getObjectAt returns null are skipped while the rest are still
                // imported.
                final JSONObject jsonObject = JsonUtils.getObjectAt(jsonArray, i);
                if (jsonObject == null) {
                    continue;
                }
                final int festivalId = JsonUtils.getInt(jsonObject, "festivalId");
                final int month = JsonUtils.getInt(jsonObject, "month");
                final int date = JsonUtils.getInt(jsonObject, "date");
                final int lunar = JsonUtils.getInt(jsonObject, "lunar");
                final String name = JsonUtils.getString(jsonObject, "name");
                final String shortName = JsonUtils.getString(jsonObject, "shortName");
                final int startYear = JsonUtils.getInt(jsonObject, "startYear");
                final int endYear = JsonUtils.getInt(jsonObject, "endYear");
                final int level = JsonUtils.getInt(jsonObject, "level");
                final String fromWhere = JsonUtils.getString(jsonObject, "fromWhere");
                final String description = JsonUtils.getString(jsonObject, "description");

                final ContentValues values = new ContentValues();
                values.put("festivalId", festivalId);
                values.put("month", month);
                values.put("date", date);
                values.put("lunar", lunar);
                values.put("name", name);
                values.put("shortName", shortName);
                values.put("startYear", startYear);
                values.put("endYear", endYear);
                values.put("level", level);
                values.put("fromWhere", fromWhere);
                values.put("description", description);
                // common = 1 keeps these rows out of reach of deleteNonCommonFestivals.
                values.put("common", 1);
                db.insert("festival", null, values);
            }
            db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the version text kept in tableInfo, which is "0.0" until a successful
	 * updateFestivals records another.
	 */
	public static String getFestivalVersion(final Context context) {
		return TableInfoDao.getTableVersion(context, "festival");
	}

	/**
	 * 删除非常见节日
	 */
	private static void deleteNonCommonFestivals(final SQLiteDatabase db) {
		if (db == null) {
            return;
        }

		try {
			// Removes every row written by insertFestivals; bundled rows with common = 1 stay.
			db.delete("festival", "common=?", new String[] { String.valueOf(0) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入节日信息到数据库中
	 */
	private static boolean insertFestivals(final SQLiteDatabase db, final JSONArray jsonArray) {
		if (db == null || jsonArray == null || jsonArray.length() <= 0) {
            return false;
        }

		// Returns true even when some entries were skipped as null, and false when an exception
		// ends the loop, in which case the whole batch is rolled back.
		db.beginTransaction();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject = JsonUtils.getObjectAt(jsonArray, i);
				if (jsonObject == null) {
                    continue;
                }
				final int festivalId = JsonUtils.getInt(jsonObject, "festivalId");
				final int month = JsonUtils.getInt(jsonObject, "month");
				final int date = JsonUtils.getInt(jsonObject, "date");
				final int lunar = JsonUtils.getInt(jsonObject, "lunar");
				final String name = JsonUtils.getString(jsonObject, "name");
				final String shortName = JsonUtils.getString(jsonObject, "shortName");
				final int startYear = JsonUtils.getInt(jsonObject, "startYear");
				final int endYear = JsonUtils.getInt(jsonObject, "endYear");
				final int level = JsonUtils.getInt(jsonObject, "level");
				final String fromWhere = JsonUtils.getString(jsonObject, "fromWhere");
				final String description = JsonUtils.getString(jsonObject, "description");

				ContentValues values = new ContentValues();
				values.put("festivalId", festivalId);
				values.put("month", month);
				values.put("date", date);
				values.put("lunar", lunar);
				values.put("name", name);
				values.put("shortName", shortName);
				values.put("startYear", startYear);
				values.put("endYear", endYear);
				values.put("level", level);
				values.put("fromWhere", fromWhere);
				values.put("description", description);
				// common = 0 marks these rows as replaceable by the next updateFestivals call.
				values.put("common", 0);
				db.insert("festival", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
        return true;
	}

	/**
	 * 用服务端返回的数据更新节日信息
	 */
	public static boolean updateFestivals(final Context context, final JSONObject jsonObject) {
		if (context == null || jsonObject == null) {
            return false;
        }

		// The payload needs a non-empty ver and a non-empty data array; without either, nothing is
		// deleted or written.
		final String version = JsonUtils.getString(jsonObject, "ver");
		if (TextUtils.isEmpty(version)) {
            return false;
        }

		final CalendarDbHelper dbHelper = CalendarDbHelper.getInstance(context);
		if (dbHelper == null) {
            return false;
        }
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
            return false;
        }

		final JSONArray jsonArray = JsonUtils.getArray(jsonObject, "data");
		if (jsonArray == null || jsonArray.length() <= 0) {
            return false;
        }

		// 先删除非常见节日，再插入新数据
		boolean result = false;
		// Deleting first keeps repeated updates from piling up copies, since festivalId is not
		// unique in the table.
		deleteNonCommonFestivals(db);
		result = insertFestivals(db, jsonArray);
		// Only a successful insert records the new version with the current time and empties the
		// caches, so the next getFestivalName call reloads from the table.
		if (result) {
            TableInfoDao.updateTableInfo(context, "festival", version, System.currentTimeMillis());
            clearCache();
        }

		return result;
	}

	private static void clearCache() {
		lunarFestivals.clear();
		solarFestivals.clear();
    }

	public static HashMap<Integer, FestivalInfo> queryFestivalMap(final Context context) {
		final CalendarDbHelper dbHelper = CalendarDbHelper.getInstance(context);
		if (dbHelper == null) {
            return null;
        }
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
            return null;
        }
		Cursor cursor = null;
		try {
			// Groups rows by day and calendar type. With max(level), SQLite takes the other bare
			// columns from the row with the highest level, so where a bundled and a server
			// festival share a day, the higher-level one is kept.
			cursor = db.rawQuery("SELECT *, max(level) maxLevel FROM festival GROUP BY month, date, lunar", null);
			final HashMap<Integer, FestivalInfo> festivalMap = new HashMap<>();
			while (cursor.moveToNext()) {
				final int festivalId = cursor.getInt(cursor.getColumnIndex("festivalId"));
				final int month = cursor.getInt(cursor.getColumnIndex("month"));
				final int date = cursor.getInt(cursor.getColumnIndex("date"));
				final int lunar = cursor.getInt(cursor.getColumnIndex("lunar"));
				final String name = cursor.getString(cursor.getColumnIndex("name"));
				final String shortName = cursor.getString(cursor.getColumnIndex("shortName"));
				final int startYear = cursor.getInt(cursor.getColumnIndex("startYear"));
				final int endYear = cursor.getInt(cursor.getColumnIndex("endYear"));
				final int level = cursor.getInt(cursor.getColumnIndex("level"));
				final String fromWhere = cursor.getString(cursor.getColumnIndex("fromWhere"));
				final String description = cursor.getString(cursor.getColumnIndex("description"));

                // getFestivalName builds its lookup keys with the same CalendarUtil.toDayKey call,
                // passing 0 for solar and 1 for lunar dates.
                final int dayKey = CalendarUtil.toDayKey(month, date, lunar);
                final FestivalInfo info = new FestivalInfo();
				info.setFestivalId(festivalId);
				info.setMonth(month);
				info.setDate(date);
				// The lunar flag splits the two caches in refreshCache.
				info.setLunar(lunar != 0);
				info.setName(name);
				info.setShortName(shortName);
				info.setStartYear(startYear);
				info.setEndYear(endYear);
				info.setLevel(level);
				info.setFromWhere(fromWhere);
				info.setDescription(description);

				festivalMap.put(dayKey, info);
			}
			// An empty table gives an empty map; a missing helper or database, or a query that
			// throws, gives null.
			return festivalMap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(cursor);
		}
		return null;
	}

	/**
	 * Synchronized so two threads cannot clear and refill the caches at once; without force, the
	 * caches are kept while solarFestivals has entries.
	 */
	public synchronized static void refreshCache(final Context context, final boolean force) {
		if (!force && solarFestivals.size() > 0 && solarFestivals.size() > 0) {
            return;
        }
		solarFestivals.clear();
		lunarFestivals.clear();
		final HashMap<Integer, FestivalInfo> festivalMap = queryFestivalMap(context);
		if (festivalMap == null) {
            // On failure both caches stay empty, so a later getFestivalName call tries the load
            // again.
            return;
        }
		for (Map.Entry<Integer, FestivalInfo> entry : festivalMap.entrySet()) {
			final FestivalInfo info = entry.getValue();
			if (info == null) {
                continue;
            }
			if (info.isLunar()) {
				lunarFestivals.put(entry.getKey(), info);
			} else {
				solarFestivals.put(entry.getKey(), info);
            }
		}
	}

	public static String getFestivalName(final Context context, final long timeInMillis) {
		// Loads the caches on first use.
		if (lunarFestivals.size() <= 0 || solarFestivals.size() <= 0) {
            refreshCache(context, false);
        }

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence month + 1 for the solar key below, while
        // LunarCalendar.solarToLunar receives it unchanged.
        final int month = calendar.get(Calendar.MONTH);
        final int date = calendar.get(Calendar.DAY_OF_MONTH);

        // The three week rules come before any table lookup, so a stored festival on a day in one
        // of those weeks is not shown.
        if (isInWeekOfMonth(calendar, Calendar.MAY, 2)) {
            return context.getString(R.string.drop_down_list_footer_loading_text);
        }
        if (isInWeekOfMonth(calendar, Calendar.JUNE, 3)) {
            return context.getString(R.string.drop_down_list_footer_default_text);
        }

		if (isInNovemberWeek(calendar)) {
            return context.getString(R.string.drop_down_list_header_default_text);
        }

		// A solar festival wins over a lunar one on the same day.
		final FestivalInfo solarFestival = solarFestivals.get(CalendarUtil.toDayKey(month + 1, date, 0));
		if (solarFestival != null && solarFestival.isActiveInYear(year)) {
			return solarFestival.getDisplayName();
		}

		// The result is read as lunar year, month and day at indexes 0 to 2; null ends the lookup.
		final int[] lunarCalendar = LunarCalendar.solarToLunar(year, month, date);
		if (lunarCalendar == null) {
            return null;
        }

        final int lunarYear = lunarCalendar[0];
        final int lunarMonth = lunarCalendar[1];
        final int lunarDate = lunarCalendar[2];

		final FestivalInfo lunarFestival = lunarFestivals.get(CalendarUtil.toDayKey(lunarMonth, lunarDate, 1));
		if (lunarFestival != null && lunarFestival.isActiveInYear(year)) {
            return lunarFestival.getDisplayName();
        }
		// 处理除夕
		if (lunarMonth == 12 && (lunarDate == 29 || lunarDate == 30)) {
			// Day 29 counts only when lunar month 12 has 29 days, and day 30 only when it has 30,
			// as getLunarMonthDays reports.
			if (LunarCalendar.getLunarMonthDays(lunarYear, lunarMonth) == lunarDate) {
                return context.getString(R.string.drop_down_list_footer_no_more_text);
            }
		}
		return null;
	}

	/**
	 * 判断某日期是否为指定的周
	 * 
	 * @param month
	 *            月份
	 * @param week
	 *            一个月的第几个周
	 */
	private static boolean isInWeekOfMonth(final Calendar calendar, int month, int week) {
		final int calendarMonth = calendar.get(Calendar.MONTH);
		// Any date outside May and June returns false before the calendar work.
		if (!(calendarMonth == Calendar.MAY || calendarMonth == Calendar.JUNE)) {
            return false;
        }
		// Builds the Sunday that opens the requested week; with weeks starting on Sunday,
		// WEEK_OF_MONTH 1 holds the 1st of the month.
		final Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        sunday.set(Calendar.MONTH, month);
        sunday.set(Calendar.DAY_OF_MONTH, 1);
        
        int weekOfMonth = week;
        // If the 1st is not a Sunday, week 1 has no Sunday, so the n-th Sunday lies in week n + 1;
        // with May 1 on a Wednesday, the second Sunday, May 12, is in week 3.
        if (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            ++weekOfMonth;
        }
		// Setting WEEK_OF_MONTH and then DAY_OF_WEEK moves the date to the Sunday of that week
		// when the fields are next computed.
		sunday.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
		sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

		return CalendarUtil.isSameWeek(sunday, calendar);
	}

	/**
	 * 判断某日期是否与11月的第4个星期四在同一周
	 */
	private static boolean isInNovemberWeek(final Calendar calendar) {
        final int calendarYear = calendar.get(Calendar.YEAR);
		if (calendar.get(Calendar.MONTH) != Calendar.NOVEMBER || calendarYear < 1941) {
            return false;
        }

		final Calendar thanksgiving = Calendar.getInstance();
        thanksgiving.set(Calendar.YEAR, calendarYear);
		thanksgiving.set(Calendar.MONTH, Calendar.NOVEMBER);
        thanksgiving.set(Calendar.DAY_OF_MONTH, 1);
		int week = 4;
		// For example, with November 1 on a Friday, week 1 holds only the 1st and 2nd, so the
		// fourth Thursday, the 28th, sits in week 5.
		if (thanksgiving.get(Calendar.DAY_OF_WEEK) > Calendar.THURSDAY) {
            ++week;
        }// 11月1日在星期四之后时，第4个星期四落在该月的第5周
		thanksgiving.set(Calendar.WEEK_OF_MONTH, week);
		thanksgiving.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

        // True for any day in the same week as that Thursday, as judged by
        // CalendarUtil.isSameWeek.
        return CalendarUtil.isSameWeek(thanksgiving, calendar);
	}

	private static void loadSanfu(final Context context) {
		// Once the map has entries it is not reloaded; an empty resource leaves it empty, so each
		// later call reads the resource again.
		if (sanfuTexts.size() > 0) {
            return;
        }
		final String content = IoUtils.readRawResource(context, R.raw.sanfu);
		if (TextUtils.isEmpty(content)) {
            return;
        }

		try {
			final JSONObject object = new JSONObject(content.trim());
			final Iterator<String> iterator = object.keys();

			while (iterator.hasNext()) {
				final String key = iterator.next();
				final String value = object.getString(key);
				try {
					// Keys that are not integers are skipped one at a time while the other entries
					// still load.
					sanfuTexts.put(Integer.parseInt(key), value);
				} catch (Exception ne) {
					ne.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSanfuName(final Context context, final long timeInMillis) {
		if (sanfuTexts.size() <= 0) {
            loadSanfu(context);
        }

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		// The key uses the one-based month; a day with no entry gives null.
		return sanfuTexts.get(CalendarUtil.dateKey(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
	}
}

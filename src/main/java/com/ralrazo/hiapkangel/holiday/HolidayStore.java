/*
 * Loads each day's holiday or work status into the SQLite table "holiday", replaces whole years
 * from update payloads, and answers single-day lookups. Both the bundled resource and updates hold
 * an array of years, each with a data array of {month, date, status, fromWhere, extra}. Each year
 * with data is written by deleteHolidayYear followed by insertHolidayYear. getHolidayStatus reads
 * through yearCache, which keeps one map per year from a yyyyMMdd key to a status and is filled by
 * loadHolidayYear. updateHolidays records the version through TableInfoDao and then empties the
 * cache.
 */
package com.ralrazo.hiapkangel.holiday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.db.CalendarDbHelper;
import com.ralrazo.hiapkangel.db.TableInfoDao;
import com.ralrazo.hiapkangel.util.IoUtils;
import com.ralrazo.hiapkangel.util.JsonUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节假日相关
 */
public class HolidayStore {

    /**
     * 内置节假日数据文件导入数据库
     */
    public static void importHolidays(Context context, SQLiteDatabase db) {
        // The bundled file is imported only into an empty table, so a later call never writes the
        // older built-in rows over data stored by updateHolidays.
        if (CalendarDbHelper.countRows(db, "holiday") > 0) {
            return;
        }
        String content = IoUtils.readRawResource(context, R.raw.holiday);
        if (!TextUtils.isEmpty(content)) {
            try {
                // Any parse failure jumps to the catch below, and years already written before the
                // failure stay in the table.
                JSONArray yearArray = new JSONArray(content);
                if (yearArray.length() > 0) {
                    for (int i = 0; i < yearArray.length(); i++) {
                        JSONObject obj = JsonUtils.getObjectAt(yearArray, i);
                        if (obj != null) {
                            int year = JsonUtils.getInt(obj, "year");
                            if (year > 0) {
                                JSONArray dataArray = JsonUtils.getArray(obj, "data");
                                if (dataArray != null && dataArray.length() > 0) {
                                    // Removing the year first keeps one set of rows per year. A
                                    // year whose data array is missing or empty keeps its existing
                                    // rows.
                                    deleteHolidayYear(db, year);
                                    insertHolidayYear(db, year, dataArray);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前节假日信息版本
     *
     * @param context
     * @return
     */
    public static String getHolidayVersion(Context context) {
        return TableInfoDao.getTableVersion(context, "holiday");
    }

    /**
     * 删除指定年份的节假日数据
     *
     * @param db
     * @param year
     */
    private static void deleteHolidayYear(SQLiteDatabase db, int year) {
        try {
            if (db != null) {
                db.delete("holiday", "year=?",
                        new String[]{String.valueOf(year)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 插入指定年份的节假日信息到数据库中
     *
     * @param db
     * @param year
     * @param dataArray
     */
    private static void insertHolidayYear(SQLiteDatabase db, int year, JSONArray dataArray) {
        if (db == null || year <= 0 || dataArray == null || dataArray.length() <= 0) {
            return;
        }
        // All rows of one year commit together. An exception before setTransactionSuccessful rolls
        // back every insert made for that year.
        db.beginTransaction();
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = JsonUtils.getObjectAt(dataArray, i);
                if (object != null) {
                    // month is stored as given, and lookups match it only if it is 1-based,
                    // because getHolidayStatus builds its key from Calendar.MONTH + 1.
                    int month = JsonUtils.getInt(object, "month");
                    int date = JsonUtils.getInt(object, "date");
                    int status = JsonUtils.getInt(object, "status");
                    String from = JsonUtils.getString(object, "fromWhere");
                    String extra = JsonUtils.getString(object, "extra");
                    ContentValues values = new ContentValues();
                    values.put("year", year);
                    values.put("month", month);
                    values.put("date", date);
                    values.put("status", status);
                    values.put("fromWhere", from);
                    values.put("extra", extra);
                    db.insert("holiday", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 更新所有节假日数据
     *
     * @return 是否更新成功
     */
    public static boolean updateHolidays(Context context, JSONObject obj) {
        if (context == null || obj == null) {
            return false;
        }
        // An update without a version string is refused before the database is opened.
        String ver = JsonUtils.getString(obj, "ver");
        if (TextUtils.isEmpty(ver)) {
            return false;
        }

        CalendarDbHelper helper = CalendarDbHelper.getInstance(context);
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }

        JSONArray dataArray = JsonUtils.getArray(obj, "data");
        if (dataArray != null && dataArray.length() > 0) {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = JsonUtils.getObjectAt(dataArray, i);
                if (object != null) {
                    int year = JsonUtils.getInt(object, "year");
                    // Years of zero or below are skipped, and their stored rows stay as they are.
                    if (year <= 0) {
                        continue;
                    }
                    JSONArray itemDataArray = JsonUtils.getArray(object, "data");
                    if (itemDataArray != null && itemDataArray.length() > 0) {
                        deleteHolidayYear(db, year);
                        insertHolidayYear(db, year, itemDataArray);
                    }
                }
            }
        }

        // The version is recorded even when the data array is empty or absent, so the method
        // returns true with no rows changed.
        TableInfoDao.updateTableInfo(context, "holiday", ver,
                System.currentTimeMillis());
        // Cached years may hold the replaced rows, so the cache is emptied and each year is read
        // from the table again on its next lookup.
        yearCache.clear();
        return true;
    }

    /**
     * Lookup maps keyed by Gregorian year. An entry can be null after a failed load.
     */
    private static SparseArray<HashMap<String, Integer>> yearCache = new SparseArray<>();



    /**
     * 加载指定年份的所有节假日信息
     *
     * @param year
     * @return
     */
    private static HashMap<String, Integer> loadHolidayYear(Context context, int year) {
        CalendarDbHelper helper = CalendarDbHelper.getInstance(context);
        // When the helper or database is missing, an empty map comes back and is cached. That year
        // then reports -1 for every day until the cache is cleared.
        HashMap<String, Integer> holidayMap = new HashMap<>();
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                Cursor cursor = null;
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT * FROM").append(" ").append("holiday").append(" ");
                sb.append("WHERE").append(" ").append("year").append("=").append(year);
                String sql = sb.toString();
                try {
                    cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        int y = cursor.getInt(cursor.getColumnIndex("year"));
                        int m = cursor.getInt(cursor.getColumnIndex("month"));
                        int d = cursor.getInt(cursor.getColumnIndex("date"));
                        int status =
                                cursor.getInt(cursor.getColumnIndex("status"));

                        // Keys are zero-padded year, month and date: year 2024, month 10, date 1
                        // gives "20241001". If two rows share a day, the later one read stays in
                        // the map.
                        String key = String.format("%04d%02d%02d", y, m, d);
                        holidayMap.put(key, status);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A null map is a miss for getHolidayStatus, so the next lookup queries again.
                    return null;
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        }
        return holidayMap;
    }

    /**
     * 预加载当前年份数据到内存中
     *
     * @param context
     */
    public synchronized static void preloadCurrentYear(Context context) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // The load runs only while the cache is completely empty. Once any year is cached, this
        // call does nothing, even if the current year is absent.
        if (yearCache.size() <= 0) {
            HashMap<String, Integer> map = loadHolidayYear(context, year);
            yearCache.put(year, map);
        }
    }

    /**
     * 获取某一天的节假日和休班信息
     * 状态为1或0时原样返回，没有记录或其它状态返回-1
     *
     * @param calendar
     * @return
     */
    public static int getHolidayStatus(Context context, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        HashMap<String, Integer> map = yearCache.get(year);
        if (map == null) {
            map = loadHolidayYear(context, year);
            yearCache.put(year, map);
        }
        if (map != null) {
            int month = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is 0-based, so October 1, 2024 gives month 9 and the key "20241001",
            // which matches the stored 1-based month.
            String key = String.format(Locale.getDefault(), "%04d%02d%02d", year, month + 1, date);
            Integer value = map.get(key);
            if (value == null) {
                return -1;
            }
            if (value == 0) {
                return 0;
            } else if (value == 1) {
                return 1;
            } else {
                return -1;
            }
        }

        return -1;
    }
}

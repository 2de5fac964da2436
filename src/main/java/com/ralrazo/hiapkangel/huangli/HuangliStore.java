/*
 * Keeps 宜 and 忌 text in the SQLite table "huangli", one row per pair of jx 0–11 and gz 0–59.
 * importHuangli fills an empty table from the bundled resource. updateHuangli rewrites the text of
 * the existing rows and records a version through TableInfoDao. queryYiJi reads back the row for
 * one pair.
 */
package com.ralrazo.hiapkangel.huangli;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.db.CalendarDbHelper;
import com.ralrazo.hiapkangel.db.TableInfoDao;
import com.ralrazo.hiapkangel.util.IoUtils;
import com.ralrazo.hiapkangel.util.JsonUtils;

import org.json.JSONObject;

/**
 * 黄历数据及操作相关，数据库表huangli
 */
public class HuangliStore {
    /**
     * 导入内置黄历数据
     */
    public static void importHuangli(Context context, SQLiteDatabase db) {
        // Rows are inserted only into an empty table. After that, content changes only through
        // updateHuangli, which edits rows in place.
        if (CalendarDbHelper.countRows(db, "huangli") > 0) {
            return;
        }
        String content = IoUtils.readRawResource(context, R.raw.huangli);
        if (!TextUtils.isEmpty(content)) {
            content = content.trim();
            // The import is one transaction, so a parse error leaves the table empty and the next
            // import call tries again.
            db.beginTransaction();
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Every pair is tried, 720 keys in all. jx 3 with gz 7 gives the key "0307", and
                // keys absent from the file are skipped without a row.
                for (int jx = 0; jx < 12; jx++) {
                    for (int gz = 0; gz < 60; gz++) {
                        String key = String.format("%02d%02d", jx, gz);
                        JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, key);
                        if (dataObject != null) {
                            String yi = JsonUtils.getString(dataObject, "Y");
                            String ji = JsonUtils.getString(dataObject, "J");
                            ContentValues values = new ContentValues();
                            values.put("jx", jx);
                            values.put("gz", gz);
                            values.put("ji", ji);
                            values.put("yi", yi);
                            db.insert("huangli", null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }


        }
    }

    /**
     * 获取当前黄历信息版本
     *
     * @param context
     * @return
     */
    public static String getHuangliVersion(Context context) {
        return TableInfoDao.getTableVersion(context, "huangli");
    }

    /**
     * 保存更新的数据到本地数据库
     *
     * @param obj 完整的黄历更新json数据对象
     * @return 是否已更新
     */
    public static boolean updateHuangli(Context context, JSONObject obj) {
        if (context == null || obj == null) {
            return false;
        }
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

        // One transaction wraps all 720 updates, so a later failure undoes the earlier ones.
        db.beginTransaction();
        try {
            JSONObject dataObject = JsonUtils.getJSONObject(obj, "data");
            for (int jx = 0; jx < 12; jx++) {
                for (int gz = 0; gz < 60; gz++) {
                    String key = String.format("%02d%02d", jx, gz);
                    JSONObject valueObject = JsonUtils.getJSONObject(dataObject, key);
                    if (valueObject != null) {
                        String yi = JsonUtils.getString(valueObject, "Y");
                        String ji = JsonUtils.getString(valueObject, "J");

                        ContentValues values = new ContentValues();
                        values.put("ji", ji);
                        values.put("yi", yi);

                        // update only changes rows that exist. Nothing is inserted here, so a pair
                        // with no row stays absent.
                        db.update("huangli", values,
                                "jx=? AND gz=?",
                                new String[]{
                                        String.valueOf(jx), String.valueOf(gz)
                                });
                    } else {
                        // A single missing key rejects the whole update. Returning here skips
                        // setTransactionSuccessful, so the finally block rolls back every row
                        // already changed, and the version is not recorded.
                        return false;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        // The version is written only after the transaction has committed.
        TableInfoDao.updateTableInfo(context, "huangli", ver,
                System.currentTimeMillis());
        return true;
    }

    /**
     * 查询宜忌 [0] 宜 [1] 忌
     *
     * @param jx
     * @param gz
     * @return
     */
    public static String[] queryYiJi(Context context, int jx, int gz) {
        // Stays null when the helper or database is missing, no row matches or the query fails, so
        // callers must check for null before reading [0] and [1].
        String[] yiJi = null;
        CalendarDbHelper helper = CalendarDbHelper.getInstance(context);
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                Cursor cursor = null;
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT * FROM").append(" ").append("huangli")
                        .append(" ");
                sb.append("WHERE").append(" ").append("jx").append("=").append(jx);
                sb.append(" ").append("AND").append(" ").append("gz").append("=")
                        .append(gz);
                String sql = sb.toString();
                try {
                    cursor = db.rawQuery(sql, null);
                    // Only the first matching row is read.
                    if (cursor.moveToNext()) {
                        String yi =
                                cursor.getString(cursor.getColumnIndex("yi"));
                        String ji =
                                cursor.getString(cursor.getColumnIndex("ji"));
                        yiJi = new String[]{yi, ji};
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(cursor);
                }

            }
        }
        return yiJi;
    }
}

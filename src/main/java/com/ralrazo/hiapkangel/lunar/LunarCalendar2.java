package com.ralrazo.hiapkangel.lunar;

import android.content.Context;
import android.text.TextUtils;

import com.ralrazo.hiapkangel.util.JsonUtils;
import com.ralrazo.hiapkangel.util.PrefsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lunar data LunarCalendar reads, built in and replaced by the weekly update.
 */
public class LunarCalendar2 {

    /**
     * 农历1900-2100年的数据，每年一个数：0x8000到0x10为1到12月（置位为30天），低4位为闰月（0或0xf表示无闰月）；
     * 闰月天数看下一年的低4位，0xf为30天，否则29天
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x06554, 0x056af,
            0x09ad0, 0x055d2, 0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x0d255, 0x0b54f,
            0x0d6a0, 0x08da3, 0x095bf, 0x04977, 0x0497f, 0x0a4b0, 0x0b0b6, 0x06a5f,
            0x06d40, 0x0ab54, 0x02b6f, 0x09570, 0x052f2, 0x04970, 0x06566, 0x0d4a0,
            0x0ea50, 0x06a95, 0x05adf, 0x02b60, 0x086e3, 0x092ef, 0x0c8d7, 0x0c95f,
            0x0d4a0, 0x0d8a6, 0x0b55f, 0x056a0, 0x0a5b4, 0x025df, 0x092d0, 0x0d2b2,
            0x0a950, 0x0b557, 0x06ca0, 0x0b550, 0x05355, 0x04dbf, 0x025b0, 0x08573,
            0x052bf, 0x0a9a8, 0x0e950, 0x06aa0, 0x0aea6, 0x0ab50, 0x04b60, 0x0aae4,
            0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, 0x096d0, 0x04dd5,
            0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x095a6,
            0x095bf, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0ad47,
            0x0ab6f, 0x09570, 0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58,
            0x05ac0, 0x0ab60, 0x096e5, 0x092e0, 0x0c960, 0x0d954, 0x0d4a0, 0x0da50,
            0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, 0x0a950, 0x0b4a0,
            0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x05176, 0x0527f, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260,
            0x0ea65, 0x0d520, 0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0,
            0x0d0b6, 0x0d25f, 0x0d520, 0x0dd45, 0x0b5a0, 0x056d0, 0x055b2, 0x049b0,
            0x0a577, 0x0a4b0, 0x0aa50, 0x0b255, 0x06d2f, 0x0ada0, 0x04b63, 0x0937f,
            0x049f8, 0x04970, 0x064b0, 0x068a6, 0x0ea5f, 0x06b20, 0x0a6c4, 0x0aaef,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0,
            0x0a6d0, 0x055d4, 0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50,
            0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, 0x0b273, 0x06930, 0x07337, 0x06aa0,
            0x0ad50, 0x04b55, 0x04b6f, 0x0a570, 0x054e4, 0x0d160, 0x0e968, 0x0d520,
            0x0daa0, 0x06aa6, 0x056df, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    private static int[] lunarInfo = LUNAR_INFO;

    // "y" + 年份 -> 当年24节气的日期；内置为空，由LunarCalendar计算
    private static Map<String, int[]> solarTermTable = new HashMap<String, int[]>();

    public static int[] getLunarInfo() {
        return lunarInfo;
    }

    public static Map<String, int[]> getSolarTermTable() {
        return solarTermTable;
    }

    public static String getLunarVersion(Context context) {
        return PrefsUtil.getString(context, "lunar_ver", "0.0");
    }

    public static String getSolarTermsVersion(Context context) {
        return PrefsUtil.getString(context, "solar_terms_ver", "0.0");
    }

    /**
     * Stores {"ver", "data": [201 ints]}; reload puts it in use.
     *
     * @return 是否保存
     */
    public static boolean updateLunar(Context context, JSONObject obj) {
        if (obj == null) {
            return false;
        }
        String ver = JsonUtils.getString(obj, "ver");
        JSONArray data = JsonUtils.getArray(obj, "data");
        if (TextUtils.isEmpty(ver) || toInts(data, LUNAR_INFO.length) == null) {
            return false;
        }
        PrefsUtil.putString(context, "lunar_data", data.toString());
        PrefsUtil.putString(context, "lunar_ver", ver);
        return true;
    }

    /**
     * Stores {"ver", "data": {"y2027": [24 days], ...}}; reload puts it in use.
     *
     * @return 是否保存
     */
    public static boolean updateSolarTerms(Context context, JSONObject obj) {
        if (obj == null) {
            return false;
        }
        String ver = JsonUtils.getString(obj, "ver");
        JSONObject data = JsonUtils.getJSONObject(obj, "data");
        if (TextUtils.isEmpty(ver) || toTermTable(data) == null) {
            return false;
        }
        PrefsUtil.putString(context, "solar_terms_data", data.toString());
        PrefsUtil.putString(context, "solar_terms_ver", ver);
        return true;
    }

    /**
     * Puts the stored data in use, the built-in table where none is stored.
     */
    public static void reload(Context context) {
        int[] info = null;
        Map<String, int[]> terms = null;
        try {
            String lunarData = PrefsUtil.getString(context, "lunar_data", null);
            if (lunarData != null) {
                info = toInts(new JSONArray(lunarData), LUNAR_INFO.length);
            }
            String termData = PrefsUtil.getString(context, "solar_terms_data", null);
            if (termData != null) {
                terms = toTermTable(new JSONObject(termData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lunarInfo = info != null ? info : LUNAR_INFO;
        solarTermTable = terms != null ? terms : new HashMap<String, int[]>();
    }

    // null unless every value is an array of 24 ints
    private static Map<String, int[]> toTermTable(JSONObject data) {
        if (data == null) {
            return null;
        }
        Map<String, int[]> table = new HashMap<String, int[]>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            int[] days = toInts(JsonUtils.getArray(data, key), 24);
            if (days == null) {
                return null;
            }
            table.put(key, days);
        }
        return table;
    }

    // null unless the array holds exactly length ints
    private static int[] toInts(JSONArray array, int length) {
        if (array == null || array.length() != length) {
            return null;
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            Object value = array.opt(i);
            if (!(value instanceof Integer)) {
                return null;
            }
            values[i] = (Integer) value;
        }
        return values;
    }
}

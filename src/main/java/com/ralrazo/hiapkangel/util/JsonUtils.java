/*
 * Wraps org.json's opt methods so that lookups can chain through missing parts of a reply without
 * null checks.
 */
package com.ralrazo.hiapkangel.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lookups that never throw: a null object, a missing key or a value of another type gives null
 * or 0.
 */
public class JsonUtils {

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static int getInt(JSONObject object, String key) {
        // Narrows the long to int, so 4294967297 comes back as 1.
        return (int) getLong(object, key);
    }

    public static long getLong(JSONObject object, String key) {
        Object value = object == null ? null : object.opt(key);
        // Any Number counts, so 3.9 reads as 3; a numeric string such as "5" reads as 0.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public static String getString(JSONObject object, String key) {
        Object value = object == null ? null : object.opt(key);
        // Only real strings pass; a number gives null rather than its text.
        return value instanceof String ? (String) value : null;
    }
}

/*
 * Stores typed values in one private SharedPreferences file. Every write uses commit, so each call
 * writes to disk synchronously before returning. put picks the editor method by the value's
 * runtime type, and get reads the raw stored object.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "webapp_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    // 按值的类型保存
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Integer, Boolean, Float and Long are stored natively; anything else is stored through
        // toString, e.g. a Double 1.5 becomes "1.5", and a null value puts a null string, which
        // removes the key.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    // 没有存过时返回默认值; 默认值是字符串时按字符串返回
    public static Object get(Context context, String key, Object defaultValue) {
        // Reading through getAll returns whatever type was stored without a typed getter, so a
        // stored type that differs from the default's type does not throw here.
        Object value = prefs(context).getAll().get(key);
        if (value == null) {
            return defaultValue;
        }
        // Example: a stored Integer 3 with default "" returns "3", while with default 0 it returns
        // the Integer 3.
        return defaultValue instanceof String ? value.toString() : value;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static void clearAll(Context context) {
        prefs(context).edit().clear().commit();
    }
}

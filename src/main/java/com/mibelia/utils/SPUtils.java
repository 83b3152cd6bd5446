/*
 * Stores and reads values in one private SharedPreferences file, picking the typed call from the
 * runtime type of the value or the default. put saves with apply, which does not wait for the disk
 * write. The list helpers store a string list as a JSON string under one key.
 */
package com.mibelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储：值的类型跟随默认值的类型
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Anything else, a Double or null included, is stored as its String.valueOf text. null
            // is stored as the text "null" and reads back as that string.
            editor.putString(key, String.valueOf(object));
        }
        // apply returns before the disk write finishes, but a get right after already sees the new
        // value from memory.
        editor.apply();
    }

    /**
     * The default's type must match how the key was written. Reading a key stored as int with a
     * String default throws ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default passes the cast and returns null when the key is missing. A default of
        // another type, such as Double, throws ClassCastException here.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static void setDataList(Context context, String tag, List<String> datalist) {
        // The list is stored as a JSON array string, so a and b are saved as ["a","b"]; a null
        // list is saved as the text null.
        put(context, tag, new Gson().toJson(datalist));
    }

    public static List<String> getDataList(Context context, String tag) {
        String json = (String) get(context, tag, "");
        // A missing key returns the empty default, which gives an empty list rather than null. A
        // stored null text still comes back from Gson as null.
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}

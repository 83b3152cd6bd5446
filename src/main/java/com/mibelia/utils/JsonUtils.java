/*
 * Reads a JSON asset and pulls named sections out of it. Each getter calls getJsonObj, which
 * parses the asset and keeps the result in one static slot keyed by file name, then reads its own
 * key. Parse or lookup failures print a stack trace and return null. Asking for a different file
 * replaces the cached object.
 */
package com.mibelia.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject getJsonNumber(String fileName, Context context) {
        try {
            // A missing key throws JSONException, which is caught below; the same pattern holds
            // for every getter here.
            return getJsonObj(fileName, context).getJSONObject("strNumber");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static JSONObject getJsonPinyin(String fileName, Context context) {
        try {
            return getJsonObj(fileName, context).getJSONObject("strPinyin");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getJsonSymbol(String fileName, Context context) {
        try {
            return getJsonObj(fileName, context).getJSONArray("symbol");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static List<String> jsonArrayToListString(JSONArray jsonArray) {
        try {

            List<String> list = new ArrayList<String>();
            // Every element goes through getString, so numbers and booleans come back as their
            // text. Any JSONException throws away the partial list and returns null.
            for (int i = 0; i<jsonArray.length();i++){
              list.add(jsonArray.getString(i));
            }
            return list;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static JSONArray getJsonSymbol1(String fileName, Context context) {
        try {
            return getJsonObj(fileName, context).getJSONArray("symbol1");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static JSONArray getJsonEnglishSymbol(String fileName, Context context) {
        try {
            return getJsonObj(fileName, context).getJSONArray("englishSymbol");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getJsonChineseSymbol(String fileName, Context context) {
        try {
            return getJsonObj(fileName, context).getJSONArray("chineseSymbol");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static List<String> getEmojiList(String fileName, Context context) {
        try {
            JSONArray jsonArray = getJsonObj(fileName, context).getJSONArray("emojiList");
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // The unicode field holds a code point. Character.toChars turns one above 0xFFFF
                // into a surrogate pair, so the resulting String can have length 2.
                int unicode = object.getInt("unicode");
                list.add(new String(Character.toChars(unicode)));

            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Single-entry cache shared by every caller, so alternating between two files reparses the
     * asset on each switch.
     */
    public static JSONObject jsonObject = null;
    private static String jsonFileName = null;

    public static JSONObject getJsonObj(String fileName, Context context) {
        // A hit needs both a cached object and the same file name. A failed read or parse leaves
        // the earlier cache untouched.
        if (jsonObject != null && fileName.equals(jsonFileName)) {
            return jsonObject;
        }
        BufferedReader bf = null;
        String line = "";
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            while ((line = bf.readLine()) != null) {
                // Lines are joined with no separator, so line breaks vanish; whitespace between
                // JSON tokens does not matter.
                sb.append(line);
            }
            jsonObject = new JSONObject(sb.toString());
            jsonFileName = fileName;

            return jsonObject;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed on every path, including read and parse failures.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}

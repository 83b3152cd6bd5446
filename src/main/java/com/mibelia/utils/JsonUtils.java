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
            JSONObject jsonObject = getJsonObj(fileName, context).getJSONObject("strNumber");
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static JSONObject getJsonPinyin(String str, Context mContext) {
        try {
            JSONObject jsonObject = getJsonObj(str, mContext).getJSONObject("strPinyin");
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getJsonSymbol(String str, Context mContext) {
        try {
            JSONArray jsonObject = getJsonObj(str, mContext).getJSONArray("symbol");
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static List<String> jsonArrayToListString(JSONArray jsonArray) {
        try {

            List<String> list = new ArrayList<String>();
            for (int i = 0; i<jsonArray.length();i++){
              list.add(jsonArray.getString(i));
            }
            return list;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static JSONArray getJsonSymbol1(String str, Context mContext) {
        try {
            JSONArray jsonObject = getJsonObj(str, mContext).getJSONArray("symbol1");
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static JSONArray getJsonEnglishSymbol1(String str, Context mContext) {
        try {
            JSONArray jsonObject = getJsonObj(str, mContext).getJSONArray("englishSymbol");
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getJsonChineseSymbol1(String str, Context mContext) {
        try {
            JSONArray jsonObject = getJsonObj(str, mContext).getJSONArray("chineseSymbol");
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static List<String> getEmojiList(String str, Context mContext) {
        try {
            JSONArray jsonArray = getJsonObj(str, mContext).getJSONArray("emojiList");
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                int unicode = object.getInt("unicode");
                list.add(new String(Character.toChars(unicode)));

            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject jsonObject = null;
    private static String jsonFileName = null;

    public static JSONObject getJsonObj(String str, Context context) {
        if (jsonObject != null && str.equals(jsonFileName)) {
            return jsonObject;
        }
        BufferedReader bf = null;
        String line = "";
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(assetManager.open(str)));
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            jsonObject = new JSONObject(sb.toString());
            jsonFileName = str;

            return jsonObject;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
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

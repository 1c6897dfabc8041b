package com.weltador.ui.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts: lists kept as JSON arrays in the SharedPreferences that getInstance names.
 */
public class SPUtil {
    private static final SPUtil instance = new SPUtil();
    private static SharedPreferences sp;

    public static SPUtil getInstance(Context context, String name) {
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return instance;
    }

    public static <T> void putListData(String key, List<T> list) {
        sp.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /** @return a new list of what is saved under the key, empty when nothing is */
    public static <T> List<T> getListData(String key, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            JSONArray array = new JSONArray(sp.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(cls.cast(array.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Drops the saved accounts. */
    public static void RemoveUserData() {
        sp.edit().remove("userIDRecord").remove("userPWDRecord").apply();
    }
}

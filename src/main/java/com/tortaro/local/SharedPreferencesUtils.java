/*
 * Static helpers that read and write single values in a named private SharedPreferences file. Each
 * call takes the Context, the file name and the key, then fetches that file; writes open an editor
 * and hand it to apply. The JSON helpers build on setString and getString, storing any object as a
 * string and turning it back with a Type or a Class.
 */
package com.tortaro.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SharedPreferencesUtils {

    // ---------- get操作, 不需要提交 ----------
    public static String getString(Context context, String name, String key, String defValue) {
        // Returns defValue when the key is missing.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    // ---------- set操作, 不需要再commit或者apply ----------
    public static void setString(Context context, String name, String key, String value) {
        // Each call uses a new editor, so each set is a separate write.
        SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        apply(edit);
    }

    public static void setInt(Context context, String name, String key, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        apply(edit);
    }

    public static void setBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        apply(edit);
    }

    // ---------- json ----------
    public static void setGson(Context context, String name, String key, Object object) {
        // Gson serializes the object to a JSON string; a null object is written as the text
        // "null".
        setString(context, name, key, new Gson().toJson(object));
    }

    public static Object getGson(Context context, String name, String key, Type type) {
        Gson gson = new Gson();
        // A null default lets a missing key be told apart from stored text, and in that case the
        // method returns null.
        String json = getString(context, name, key, null);
        if (json == null) {
            return null;
        }
        // The Type form handles generic types such as List<T>, which a Class cannot express; the
        // caller must cast the result.
        return gson.fromJson(json, type);
    }

    /**
     * The Class form returns T directly and suits non-generic types such as AppBookRankInfo.
     */
    public static <T> T getGson(Context context, String name, String key, Class<T> tClass) {
        Gson gson = new Gson();
        String json = getString(context, name, key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, tClass);
    }

    public static void remove(Context context, String name, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        edit.remove(key);
        apply(edit);
    }

    /**
     * True if the key is present, whatever its value.
     */
    public static boolean contains(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * apply queues the disk write and returns at once; commit writes synchronously and is used
     * below Gingerbread, where apply does not exist.
     */
    private static void apply(SharedPreferences.Editor edit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

}

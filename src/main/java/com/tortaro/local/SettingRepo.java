/*
 * Fixes the preferences file name so callers pass only a key. Every method forwards to
 * SharedPreferencesUtils with that name, so all values share one namespace, and two callers using
 * the same key overwrite each other.
 */
package com.tortaro.local;

import android.content.Context;

/**
 * 通用设置: the "setting" file that CommonLocal and UserLocal keep their values in.
 */
public class SettingRepo {

    /**
     * The file name every method passes; changing it would leave earlier saved settings behind in
     * the old file.
     */
    private static final String NAME = "setting";

    public static String getString(Context context, String key, String defValue) {
        return SharedPreferencesUtils.getString(context, NAME, key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferencesUtils.setString(context, NAME, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return SharedPreferencesUtils.getInt(context, NAME, key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferencesUtils.setInt(context, NAME, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return SharedPreferencesUtils.getBoolean(context, NAME, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferencesUtils.setBoolean(context, NAME, key, value);
    }

    /**
     * The caller passes the class the stored value is to be turned back into; the conversion
     * itself is done by SharedPreferencesUtils.
     */
    public static <T> T getGson(Context context, String key, Class<T> tClass) {
        return SharedPreferencesUtils.getGson(context, NAME, key, tClass);
    }

    public static void setGson(Context context, String key, Object object) {
        SharedPreferencesUtils.setGson(context, NAME, key, object);
    }

    public static void remove(Context context, String key) {
        SharedPreferencesUtils.remove(context, NAME, key);
    }
}

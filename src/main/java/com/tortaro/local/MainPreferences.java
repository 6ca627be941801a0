/*
 * Stores an mCode string and four integer batch numbers in the "tortaroInfo" preferences file
 * through SharedPreferencesUtils. Each setter writes one key and each getter reads it back with a
 * default, so values persist across restarts. init must supply a Context before any call because
 * every method uses it.
 */
package com.tortaro.local;

import android.content.Context;

/**
 * This holds mCode and the batch numbers in the "tortaroInfo" file.
 */
public class MainPreferences {

    private static MainPreferences INSTANCE = new MainPreferences();

    private static final String NAME = "tortaroInfo";
    private static final String KEY_MCODE = "mCode";
    private static final String KEY_BATCH_NO = "batchNo";
    private static final String KEY_BATCH_NO2 = "batchNo2";
    private static final String KEY_BATCH_NO3 = "batchNo3";
    private static final String KEY_BATCH_NO5 = "batchNo5";

    private Context context;

    private MainPreferences() {

    }

    public static MainPreferences getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * SharedPreferences treats a null string like a removal, so passing null makes getMCode return
     * the empty default.
     */
    public void setMCode(String mCode) {
        SharedPreferencesUtils.setString(context, NAME, KEY_MCODE, mCode);
    }

    /**
     * Returns an empty string when no mCode has been saved.
     */
    public String getMCode() {
        return SharedPreferencesUtils.getString(context, NAME, KEY_MCODE, "");
    }

    public void setBatchNo(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO, batchNo);
    }

    /**
     * Returns 0 when no batch number has been saved; batchNo2, batchNo3 and batchNo5 use the same
     * default.
     */
    public int getBatchNo() {
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO, 0);
    }

    /**
     * Each batch number has its own key, so writing one leaves the others unchanged.
     */
    public void setBatchNo2(int batchNo2) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO2, batchNo2);
    }

    public int getBatchNo2() {
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO2, 0);
    }

    public void setBatchNo3(int batchNo3) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO3, batchNo3);
    }

    public int getBatchNo3() {
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO3, 0);
    }

    public void setBatchNo5(int batchNo5) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO5, batchNo5);
    }

    public int getBatchNo5() {
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO5, 0);
    }

}

/*
 * Caches search recommendation data as JSON in the "searchcommend" preferences file: a list of
 * KeyValue entries and a list of HotImg entries, under two fixed keys. Setters skip null or empty
 * lists, and getters return null until something is stored; init must set the Context first.
 */
package com.tortaro.local;

import android.content.Context;

import com.tortaro.entities.HotImg;
import com.tortaro.entities.KeyValue;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SearchCommendLocal {

    private static SearchCommendLocal INSTANCE = new SearchCommendLocal();

    private static final String NAME = "searchcommend";
    private static final String KEY_KEY_VALUE = "KEY_KEY_VALUE";
    private static final String KEY_HOT_IMGS = "KEY_HOT_IMGS";

    private Context context;

    private SearchCommendLocal() {
    }

    public static SearchCommendLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Skipping empty input keeps the previously saved list available.
     */
    public void setKeyValues(List<KeyValue> keyValues) {
        if (keyValues == null || keyValues.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_KEY_VALUE, keyValues);
    }

    /**
     * The TypeToken carries List<KeyValue> so Gson builds KeyValue elements rather than plain
     * maps.
     */
    public List<KeyValue> getKeyValues() {
        Type type = new TypeToken<List<KeyValue>>() {
        }.getType();
        return (List<KeyValue>) SharedPreferencesUtils.getGson(context, NAME, KEY_KEY_VALUE, type);
    }

    public void setHotImgs(List<HotImg> hotImgs) {
        if (hotImgs == null || hotImgs.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_HOT_IMGS, hotImgs);
    }

    /**
     * Returns null when no hot images were ever saved.
     */
    public List<HotImg> getHotImgs() {
        Type type = new TypeToken<List<HotImg>>() {
        }.getType();
        return (List<HotImg>) SharedPreferencesUtils.getGson(context, NAME, KEY_HOT_IMGS, type);
    }

}

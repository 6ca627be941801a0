/*
 * Caches the full free-book lists for each sex value, both in memory and as JSON in the "freebook"
 * preferences file. Sex 2 uses the female field and any other value uses the male field, while the
 * preferences key appends the raw sex value. For example, 0 and 1 share the male field but use
 * different keys. Reads fill a field lazily from preferences on first access.
 */
package com.tortaro.local;

import android.content.Context;

import com.tortaro.entities.AppBookDetail;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FreeBookLocal {

    private static FreeBookLocal INSTANCE = new FreeBookLocal();

    private static final String NAME = "freebook";
    private static final String KEY_FULL_FREE = "KEY_FULL_FREE";

    private Context context;

    /**
     * In-memory copies; null means not loaded yet.
     */
    private List<AppBookDetail> listFreeFemale;
    private List<AppBookDetail> listFreeMale;

    private FreeBookLocal() {
    }

    public static FreeBookLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Null or empty lists are ignored, leaving both the field and the stored list as they were.
     */
    public void setFreeData(int sex, List<AppBookDetail> freeBooks) {
        if (freeBooks == null || freeBooks.isEmpty()) {
            return;
        }

        if (sex == 2) {
            listFreeFemale = freeBooks;
        } else {
            listFreeMale = freeBooks;
        }

        SharedPreferencesUtils.setGson(context, NAME, KEY_FULL_FREE + sex, freeBooks);
    }

    /**
     * If nothing is stored, getFree returns null, the field stays null and the next call reads
     * preferences again.
     */
    public List<AppBookDetail> getFreeData(int sex) {
        List<AppBookDetail> list;
        if (sex == 2) {
            if (listFreeFemale == null) {
                listFreeFemale = getFree(sex);
            }
            list = listFreeFemale;
        } else {
            if (listFreeMale == null) {
                listFreeMale = getFree(sex);
            }
            list = listFreeMale;
        }
        return list;
    }

    private List<AppBookDetail> getFree(int sex) {
        Type type = new TypeToken<List<AppBookDetail>>() {
        }.getType();
        return (List<AppBookDetail>) SharedPreferencesUtils.getGson(context, NAME, KEY_FULL_FREE + sex, type);
    }

}

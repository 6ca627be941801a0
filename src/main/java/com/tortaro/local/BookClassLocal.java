/*
 * Caches the list of book classes as JSON in the "bookclass" preferences file through
 * SharedPreferencesUtils, under one fixed key. The singleton needs init with a Context before
 * either accessor runs, because both pass that context on to read or write the file.
 */
package com.tortaro.local;

import android.content.Context;

import com.tortaro.entities.AppBookClass;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 藏书类型数据
 */
public class BookClassLocal {

    private static BookClassLocal INSTANCE = new BookClassLocal();

    private static final String NAME = "bookclass";
    private static final String KEY_BOOK_CLASS_LIST = "KEY_BOOK_CLASS_LIST";

    private Context context;

    private BookClassLocal() {
    }

    public static BookClassLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Null or empty lists return early, so the last saved list stays in place.
     */
    public void setBookClasses(List<AppBookClass> bookClasses) {
        if (bookClasses == null || bookClasses.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_CLASS_LIST, bookClasses);
    }

    /**
     * The TypeToken keeps the generic element type so Gson rebuilds AppBookClass objects; returns
     * null when nothing has been stored yet.
     */
    public List<AppBookClass> getBookClasses() {
        Type type = new TypeToken<List<AppBookClass>>() {
        }.getType();
        return (List<AppBookClass>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_CLASS_LIST, type);
    }

}

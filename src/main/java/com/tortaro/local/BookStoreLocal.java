/*
 * Stores three kinds of book-store data as JSON in the "bookstore" preferences file: comment
 * entries, free books and ad entries, each under its own key for each class ID. Each public getter
 * delegates to a private reader, which builds a Gson TypeToken for its list type and passes it to
 * SharedPreferencesUtils.getGson. init must supply a Context before any call.
 */
package com.tortaro.local;

import android.content.Context;

import com.tortaro.entities.AdInfo;
import com.tortaro.entities.AppBookComment;
import com.tortaro.entities.AppBookDetail;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 书城数据
 */
public class BookStoreLocal {

    private static BookStoreLocal INSTANCE = new BookStoreLocal();

    private static final String NAME = "bookstore";
    private static final String KEY_BOOK_STORE = "KEY_BOOK_STORE";
    private static final String KEY_FREE = "KEY_FREE";
    private static final String KEY_ADINFO = "KEY_ADINFO";

    private Context context;

    private BookStoreLocal() {
    }

    public static BookStoreLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * The key is the prefix followed by the class ID, so class 3 is stored under
     * "KEY_BOOK_STORE3". Null or empty lists return early and keep the last saved list for that
     * class.
     */
    public void setBookStoreData(int classID, List<AppBookComment> bookComments) {
        if (bookComments == null || bookComments.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_STORE + classID, bookComments);
    }

    public List<AppBookComment> getBookStoreData(int classID) {
        return getData(classID);
    }

    /**
     * Returns null when no list has been saved for this class ID.
     */
    private List<AppBookComment> getData(int classID) {
        Type type = new TypeToken<List<AppBookComment>>() {
        }.getType();
        return (List<AppBookComment>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_STORE + classID, type);
    }

    /**
     * Same skip-on-empty rule as setBookStoreData, keyed as "KEY_FREE" plus the class ID.
     */
    public void setFreeData(int classID, List<AppBookDetail> freeBooks) {
        if (freeBooks == null || freeBooks.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_FREE + classID, freeBooks);
    }

    public List<AppBookDetail> getFreeData(int classID) {
        return getFree(classID);
    }

    private List<AppBookDetail> getFree(int classID) {
        Type type = new TypeToken<List<AppBookDetail>>() {
        }.getType();
        return (List<AppBookDetail>) SharedPreferencesUtils.getGson(context, NAME, KEY_FREE + classID, type);
    }

    /**
     * Ad lists are keyed as "KEY_ADINFO" plus the class ID; empty input leaves the stored list
     * untouched.
     */
    public void setAdData(int classID, List<AdInfo> adInfos) {
        if (adInfos == null || adInfos.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_ADINFO + classID, adInfos);
    }

    public List<AdInfo> getAdData(int classID) {
        return getAd(classID);
    }

    private List<AdInfo> getAd(int classID) {
        Type type = new TypeToken<List<AdInfo>>() {
        }.getType();
        return (List<AdInfo>) SharedPreferencesUtils.getGson(context, NAME, KEY_ADINFO + classID, type);
    }

}

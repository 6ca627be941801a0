/*
 * Keeps each book's chapter catalog as JSON in the "bookcatalog" preferences file, under
 * "KEY_BOOK_CATALOG" plus the book ID. Besides saving and loading, it can test whether a catalog
 * key exists and delete it; init must set the Context first.
 */
package com.tortaro.local;

import android.content.Context;

import com.tortaro.entities.AppChapterItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 本地的目录数据
 */
public class CatalogLocal {

    private static CatalogLocal INSTANCE = new CatalogLocal();

    private static final String NAME = "bookcatalog";
    private static final String KEY_BOOK_CATALOG = "KEY_BOOK_CATALOG";

    private Context context;

    private CatalogLocal() {
    }

    public static CatalogLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Null or empty lists are written too, since Gson turns them into "null" or "[]", so isExist
     * reports true afterwards.
     */
    public void setCatalog(int bookId, List<AppChapterItem> chapterItems) {
        //即使没有数据也要存, 需要在本地看出是否有该表即可
        SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_CATALOG + bookId, chapterItems);
    }

    public List<AppChapterItem> getCatalog(int bookId) {
        Type type = new TypeToken<List<AppChapterItem>>() {
        }.getType();
        return (List<AppChapterItem>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_CATALOG + bookId, type);
    }

    /**
     * Checks only that the key is present, not that the stored list has any chapters.
     */
    public boolean isExist(int bookId) {
        return SharedPreferencesUtils.contains(context, NAME, KEY_BOOK_CATALOG + bookId);
    }

    /**
     * After removal, isExist returns false and getCatalog returns null.
     */
    public void remove(int bookId) {
        SharedPreferencesUtils.remove(context, NAME, KEY_BOOK_CATALOG + bookId);
    }

}

/*
 * Holds simple app-wide values, each read and written through SettingRepo under its own key with a
 * default. These are first-launch markers, the recommendation opt-in, the chosen sex, the guide
 * state and the book rank info. The singleton needs init with a Context first, because every call
 * passes that context to SettingRepo.
 */
package com.tortaro.local;

import android.content.Context;

import com.tortaro.entities.AppBookRankInfo;

/**
 * 需要存本地的简单数据
 */
public class CommonLocal {

    private static CommonLocal INSTANCE = new CommonLocal();

    private static final String KEY_GUIDE = "KEY_GUIDE"; // 引导页
    private static final String KEY_SEX = "KEY_SEX"; // 用户选择的性别, 男生还是女生
    private static final String KEY_IS_GET_COMMEND = "KEY_IS_GET_COMMEND"; // 是否接受推荐
    private static final String KEY_IS_FIRST_BOOKSHELF = "KEY_IS_FIRST_BOOKSHELF"; // 是否第一次启动到书架
    private static final String KEY_IS_FIRST_READ = "KEY_IS_FIRST_READ"; // 是否第一次启动到阅读
    private static final String KEY_BOOK_RANK_INFO = "KEY_BOOK_RANK_INFO"; // 书籍排行信息

    private Context context;

    private CommonLocal() {
    }

    public static CommonLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Defaults to true, so a fresh install reports a first read until setFirstRead(false) is
     * stored.
     */
    public boolean isFirstRead() {
        return SettingRepo.getBoolean(context, KEY_IS_FIRST_READ, true);
    }

    public void setFirstRead(boolean first) {
        SettingRepo.setBoolean(context, KEY_IS_FIRST_READ, first);
    }

    /**
     * Same default-true pattern as isFirstRead, for the bookshelf.
     */
    public boolean isFirstBookshelf() {
        return SettingRepo.getBoolean(context, KEY_IS_FIRST_BOOKSHELF, true);
    }

    public void setFirstBookshelf(boolean first) {
        SettingRepo.setBoolean(context, KEY_IS_FIRST_BOOKSHELF, first);
    }

    /**
     * Reads KEY_IS_GET_COMMEND and defaults to true when it was never set.
     */
    public boolean isGetComment() {
        return SettingRepo.getBoolean(context, KEY_IS_GET_COMMEND, true);
    }

    public void setGetComment(boolean getComment) {
        SettingRepo.setBoolean(context, KEY_IS_GET_COMMEND, getComment);
    }

    /**
     * Returns 1 when no value has been stored.
     */
    public int getSex() {
        return SettingRepo.getInt(context, KEY_SEX, 1);
    }

    public void setSex(int sex) {
        SettingRepo.setInt(context, KEY_SEX, sex);
    }

    /**
     * Returns 0 when no guide value has been stored.
     */
    public int getGuide() {
        return SettingRepo.getInt(context, KEY_GUIDE, 0);
    }

    public void setGuide(int guide) {
        SettingRepo.setInt(context, KEY_GUIDE, guide);
    }

    /**
     * SettingRepo.getGson is given the class, so the stored JSON comes back as an AppBookRankInfo.
     */
    public AppBookRankInfo getBookRankInfo() {
        return SettingRepo.getGson(context, KEY_BOOK_RANK_INFO, AppBookRankInfo.class);
    }

    /**
     * A null argument is ignored, so the last stored rank info remains.
     */
    public void setBookRankInfo(AppBookRankInfo appBookRankInfo) {
        if (appBookRankInfo == null) {
            return;
        }
        SettingRepo.setGson(context, KEY_BOOK_RANK_INFO, appBookRankInfo);
    }

}

/*
 * Keeps the logged-in User in a memory field and as JSON through SettingRepo under KEY_USER, with
 * money totals and an expiry date string under separate keys. login and logout update the field
 * and the stored JSON together. getUser reloads from storage when the field is empty and otherwise
 * creates an empty User, so it never returns null. init must run first.
 */
package com.tortaro.local;

import android.content.Context;

import com.tortaro.entities.User;

/**
 * 用户登陆信息
 */
public class UserLocal {

    private static UserLocal INSTANCE = new UserLocal();
    private static String KEY_USER = "KEY_USER";

    private Context context;

    /**
     * Cached user; null after logout or before the first getUser.
     */
    private User current;

    private UserLocal() {
    }

    public static UserLocal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void login(User user) {
        this.current = user;
        // 只保存用户信息了
        SettingRepo.setGson(context, KEY_USER, user);
    }

    /**
     * Clears both the memory copy and the stored JSON, so the next getUser returns a new empty
     * User.
     */
    public void logout() {
        this.current = null;
        SettingRepo.remove(context, KEY_USER);
    }

    /**
     * After a restart, current is null and the stored JSON is loaded; if none exists, a new User
     * is created but not saved.
     */
    public User getUser() {
        if (current == null) {
            current = SettingRepo.getGson(context, KEY_USER, User.class);
        }
        if (current == null) {
            current = new User();
        }
        return current;
    }

    public void setNickname(String nickname) {
        // getUser loads or creates the user when none is held yet (after logout or a restart).
        getUser().setNickname(nickname);
        // Saves current, which getUser has just set, so the nickname change persists.
        SettingRepo.setGson(context, KEY_USER, current);
    }

    public void setHeadportraitUrl(String url) {
        getUser().setHeadportraitUrl(url);
        SettingRepo.setGson(context, KEY_USER, current);
    }

    /**
     * The money totals default to 0 when not stored.
     */
    public int getMoneyTotal() {
        return SettingRepo.getInt(context, "usermoneytotal", 0);
    }

    public int getGiveMoneyTotal() {
        return SettingRepo.getInt(context, "usergivemoneytotal", 0);
    }

    public void setMoneyTotal(int moneyTotal) {
        SettingRepo.setInt(context, "usermoneytotal", moneyTotal);
    }

    public void setGiveMoneyTotal(int giveMoneyTotal) {
        SettingRepo.setInt(context, "usergivemoneytotal", giveMoneyTotal);
    }

    /**
     * Stored as given; getExpDate returns "" when unset.
     */
    public void setExpDate(String expDate) {
        SettingRepo.setString(context, "userreadExpDate", expDate);
    }

    public String getExpDate() {
        return SettingRepo.getString(context, "userreadExpDate", "");
    }

}

package com.tortaro.utils;

import android.content.Context;

import com.tortaro.local.MainPreferences;
import com.tortaro.local.UserLocal;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 公共方法
 */
public class CFun {

	/**
	 * The stored device code, or a new one when none is stored yet.
	 */
	public static String getUUID(Context context) {
		String mCode = MainPreferences.getInstance().getMCode();
		return mCode.length() > 0 ? mCode : UUID.randomUUID().toString();
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * The default name of a new user, e.g. 书友10001.
	 */
	public static String makeUserName(int uId) {
		return "书友" + uId;
	}

	public static void saveMoney(int money, int giveMoney) {
		UserLocal.getInstance().setMoneyTotal(money);
		UserLocal.getInstance().setGiveMoneyTotal(giveMoney);
	}

	public static void saveMoney(int money, int giveMoney, String expDate) {
		saveMoney(money, giveMoney);
		UserLocal.getInstance().setExpDate(expDate);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}

package com.tortaro.comp;

import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.tortaro.entities.AppCommentDetail;
import com.tortaro.entities.AppExchangeLog;
import com.tortaro.entities.AppGiveLog;
import com.tortaro.entities.AppNoteTotal;
import com.tortaro.entities.AppPayLog;
import com.tortaro.entities.AppUserInfo;
import com.tortaro.entities.ZheStatus;

/**
 * User calls of the API client. Each answers the entity, a ZheStatus (ErrStatus 200 = ok) or null
 * when the request fails.
 */
public class UserUtils {

	private static ZheStatus status(Object o) {
		return o instanceof ZheStatus ? (ZheStatus) o : null;
	}

	/** Makes an anonymous user for the device code; ObjCode is the new user id. */
	public static ZheStatus createUser(String mCode) {
		return status(Common.get(ZheStatus.class, "user/create", "mcode", mCode));
	}

	/** AppUserInfo, ZheStatus or null. */
	public static Object getUserInfo(int uId) {
		return Common.get(AppUserInfo.class, "user/info", "uid", uId);
	}

	/** AppNoteTotal (unread notes), ZheStatus or null. */
	public static Object GetNoteInfo(int uId) {
		return Common.get(AppNoteTotal.class, "user/notes", "uid", uId);
	}

	/** An unpaid order: ObjCode the order number, ErrRemark the signing key. */
	public static ZheStatus createNewPay(int uId, int type, int money) {
		return status(Common.get(ZheStatus.class, "user/pay", "uid", uId, "type", type, "money", money));
	}

	/** Asks for a login code sent to phone; ZheStatus 200 when sent. */
	public static Object login(String phone, String mCode, int uId) {
		return Common.get(ZheStatus.class, "user/login", "phone", phone, "mcode", mCode, "uid", uId);
	}

	/** AppUserInfo of the phone's user when captcha is right, else a ZheStatus with a message. */
	public static Object login(String phone, String mCode, String captcha, int uId, int isBind) {
		return Common.get(AppUserInfo.class, "user/login", "phone", phone, "mcode", mCode, "captcha", captcha,
				"uid", uId, "isbind", isBind);
	}

	/** Binds phone to the user; an empty captcha asks for a code. ZheStatus 200 when done. */
	public static Object BindMobile(String phone, int uId, String mCode, String captcha) {
		return Common.get(ZheStatus.class, "user/bind", "phone", phone, "uid", uId, "mcode", mCode, "captcha", captcha);
	}

	/** List of AppExchangeLog (chapter purchases), ZheStatus or null. */
	public static Object GetExchangeLog(int uId) {
		return Common.get(new TypeToken<List<AppExchangeLog>>() {}.getType(), "user/exchange", "uid", uId);
	}

	/** List of AppCommentDetail, ZheStatus or null. */
	public static Object GetMyComment(int uId) {
		return Common.get(new TypeToken<List<AppCommentDetail>>() {}.getType(), "user/comments", "uid", uId);
	}

	/** List of AppPayLog, ZheStatus or null. */
	public static Object GetPayLog(int uId) {
		return Common.get(new TypeToken<List<AppPayLog>>() {}.getType(), "user/paylog", "uid", uId);
	}

	/** List of AppGiveLog (gift-coin records), ZheStatus or null. */
	public static Object GetGiveLog(int uId) {
		return Common.get(new TypeToken<List<AppGiveLog>>() {}.getType(), "user/givelog", "uid", uId);
	}

	/** Today's sign-in: 200 with ObjCode the gift coins credited; once a day. */
	public static ZheStatus Sign(int uId) {
		return status(Common.get(ZheStatus.class, "user/sign", "uid", uId));
	}

	public static ZheStatus FeedBack(int uId, String content) {
		return status(Common.get(ZheStatus.class, "user/feedback", "uid", uId, "content", content));
	}
}

package com.tortaro.comp;

import com.google.gson.JsonObject;
import com.tortaro.entities.AppBookDetail;
import com.tortaro.entities.AppBookingInfo;
import com.tortaro.entities.AppChapterDetail;
import com.tortaro.entities.AppChapterList;
import com.tortaro.entities.AppComment;

/**
 * Book and chapter calls of the API client. Each answers the entity, a ZheStatus, or null when the
 * request fails.
 */
public class BookDetailUtils {

	/** AppChapterDetail, AppBookingInfo (VIP chapter not bought), ZheStatus (2 login, 11 no such chapter) or null. */
	public Object GetChapterDetail(int bid, int cid, int uId) {
		return chapter(Common.get(JsonObject.class, "chapter", "bid", bid, "cid", cid, "uid", uId));
	}

	/** Buys the chapter: AppChapterDetail, ZheStatus (6 too few coins) or null. */
	public Object BookingChapter(int bid, int cid, int uId, int x) {
		return chapter(Common.get(JsonObject.class, "booking", "bid", bid, "cid", cid, "uid", uId));
	}

	private static Object chapter(Object o) {
		if (!(o instanceof JsonObject))
			return o;
		JsonObject json = (JsonObject) o;
		return Common.gson.fromJson(json, json.has("Price") ? AppBookingInfo.class : AppChapterDetail.class);
	}

	/** One page (1-based) of the catalogue, or null. */
	public AppChapterList GetChapterList(int bid, int pageIndex, int pageSize, int x) {
		Object o = Common.get(AppChapterList.class, "chapters", "bid", bid, "page", pageIndex, "size", pageSize);
		return o instanceof AppChapterList ? (AppChapterList) o : null;
	}

	/** AppComment (page 1-based; empty list past the end), ZheStatus 101 (no comments at all) or null. */
	public Object GetComment(int bid, int page, int pageSize) {
		return Common.get(AppComment.class, "comments", "bid", bid, "page", page, "size", pageSize);
	}

	/** AppBookDetail, ZheStatus or null. */
	public static Object GetBookDetail(int bid) {
		return Common.get(AppBookDetail.class, "book", "bid", bid);
	}
}

package com.tortaro.comp;

import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.tortaro.entities.AppBookUpdateInfo;

/** Update info of shelved books; null when the request fails. */
public class BookUpdateUtil {

	/** bookIds: comma-separated book ids. */
	@SuppressWarnings("unchecked")
	public static List<AppBookUpdateInfo> GetBookList(String bookIds) {
		Object o = Common.get(new TypeToken<List<AppBookUpdateInfo>>() {}.getType(), "updates", "ids", bookIds);
		return o instanceof List ? (List<AppBookUpdateInfo>) o : null;
	}
}

package com.tortaro.comp;

import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.tortaro.entities.AppCommendImg;
import com.tortaro.entities.HotImgFav;

/** Book lists of the API client; null when the request fails. */
public class BookUtils {

	/** The books recommended for the shelf of a reader of sex 1 or 2. */
	@SuppressWarnings("unchecked")
	public static List<HotImgFav> getHotImgFav(int sex) {
		Object o = Common.get(new TypeToken<List<HotImgFav>>() {}.getType(), "hot", "sex", sex);
		return o instanceof List ? (List<HotImgFav>) o : null;
	}

	/** All books of the store. */
	@SuppressWarnings("unchecked")
	public static List<AppCommendImg> GetBookStore() {
		Object o = Common.get(new TypeToken<List<AppCommendImg>>() {}.getType(), "store");
		return o instanceof List ? (List<AppCommendImg>) o : null;
	}
}

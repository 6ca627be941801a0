package com.tortaro.comp;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.tortaro.entities.AdInfo;

/** The shelf's text ads; an empty list when there are none or the request fails. */
public class AdUtils {

	@SuppressWarnings("unchecked")
	public static List<AdInfo> GetIndexAdInfo(int page, int pageSize) {
		Object o = Common.get(new TypeToken<List<AdInfo>>() {}.getType(), "ads", "page", page, "size", pageSize);
		return o instanceof List ? (List<AdInfo>) o : new ArrayList<AdInfo>();
	}
}

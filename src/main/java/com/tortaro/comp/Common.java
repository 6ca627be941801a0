package com.tortaro.comp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tortaro.R;
import com.tortaro.entities.ZheStatus;

/**
 * Shared helpers of the API client: the server's base URL (string resource server_url, stored by
 * init) and one GET that turns the JSON answer into a ZheStatus or the wanted entity.
 */
public class Common {

	static final Gson gson = new Gson();
	static String baseUrl;

	public static void init(Context context) {
		baseUrl = context.getString(R.string.server_url);
	}

	/** The number of pages that count rows fill, rounding up. */
	public static int GetPageCount(int count, int pageSize) {
		return (count + pageSize - 1) / pageSize;
	}

	/**
	 * GET path?k1=v1&k2=v2... An answer holding ErrStatus is a ZheStatus, any other is read as
	 * type; null when the request fails.
	 */
	static Object get(Type type, String path, Object... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder url = new StringBuilder(baseUrl).append(path);
			for (int i = 0; i < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			JsonElement json = JsonParser.parseString(out.toString("UTF-8"));
			if (json.isJsonObject() && json.getAsJsonObject().has("ErrStatus"))
				return gson.fromJson(json, ZheStatus.class);
			return gson.fromJson(json, type);
		} catch (Exception e) {
			Log.w("Common", path + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}

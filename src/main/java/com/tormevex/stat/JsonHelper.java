/*
 * Null-tolerant readers for org.json objects: a missing key or JSON null gives the default, an
 * empty list or null. Otherwise each reader uses the strict getter, which throws JSONException
 * when the type does not match.
 */
package com.tormevex.stat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	/**
	 * Elements are turned into strings with String.valueOf, so [1, true] gives "1" and "true".
	 */
	public static List<String> parseList(JSONObject json, String key) throws JSONException {
		List<String> rs = new ArrayList<String>();
		if (!json.isNull(key)) {
			JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				rs.add(String.valueOf(array.get(i)));
			}
		}
		return rs;
	}

	public static String parseValue(JSONObject json, String key, String defautValue) throws JSONException {
		return (!json.isNull(key)) ? json.getString(key) : defautValue;
	}

	/**
	 * getInt also coerces numeric strings, so "7" gives 7.
	 */
	public static int parseValue(JSONObject json, String key, int defautValue) throws JSONException {
		return (!json.isNull(key)) ? json.getInt(key) : defautValue;
	}

	public static JSONObject parseJSONObject(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : json.getJSONObject(key);
	}

	public static JSONArray parseJSONArray(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : json.getJSONArray(key);
	}
}

package net.zalsarix.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to maps and lists and back: objects become HashMaps, arrays ArrayLists, JSON null becomes null.
 */
public class HJSONfunctions {

	/** Map → JSONObject, List → JSONArray, null → JSONObject.NULL, anything else as it is. */
	public static Object toJSON(Object o) throws JSONException {
		if (o == null) return JSONObject.NULL;
		if (o instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				// Keys become strings. A null key becomes "null", and keys equal as strings
				// overwrite each other.
				json.put(String.valueOf(e.getKey()), toJSON(e.getValue()));
			}
			return json;
		}
		if (o instanceof List) {
			JSONArray json = new JSONArray();
			for (Object item : (List<?>) o) json.put(toJSON(item));
			return json;
		}
		return o;
	}

	/** JSONObject → HashMap, JSONArray → ArrayList, JSON null → null, anything else as it is. */
	public static Object fromJson(Object json) throws JSONException {
		// JSON null becomes a real null, so maps may hold null values.
		if (json == null || json == JSONObject.NULL) return null;
		if (json instanceof JSONObject) return toMap((JSONObject) json);
		if (json instanceof JSONArray) return arrayToList((JSONArray) json);
		return json;
	}

	public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, fromJson(object.get(key)));
		}
		return map;
	}

	/**
	 * Same result as toMap.
	 */
	public static HashMap<String, Object> objectToMap(JSONObject object) throws JSONException {
		return toMap(object);
	}

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> arrayToList(JSONArray array) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		// The cast is unchecked. A wrong T fails only where an element is used.
		for (int i = 0; i < array.length(); i++) list.add((T) fromJson(array.get(i)));
		return list;
	}

	/** An array as a map of its indexes ("0", "1", ...); an empty array gives an empty map. */
	public static HashMap<String, Object> arrayToMap(JSONArray array) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// ["a","b"] gives {"0":"a","1":"b"}.
		for (int i = 0; i < array.length(); i++) map.put(String.valueOf(i), fromJson(array.get(i)));
		return map;
	}
}

package net.zalsarix.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Small string helpers of the nap commands.
 */
public class Helper {

	/**
	 * The javascript: URL of a runjs command: "js" holds the script, or "function" a function name
	 * called with the "param" list as JSON arguments. Null when neither is given.
	 */
	@SuppressWarnings("unchecked")
	public static String prepareRunJsUri(HashMap<String, Object> params) {
		if (params == null) return null;
		Object js = params.get("js");
		// A non-empty "js" wins over "function".
		if (js instanceof String && !((String) js).isEmpty()) {
			return "javascript:" + js;
		}
		Object function = params.get("function");
		if (function instanceof String && !((String) function).isEmpty()) {
			StringBuilder args = new StringBuilder();
			Object param = params.get("param");
			if (param != null) {
				// A single non-list param is passed as the only argument.
				ArrayList<Object> list = param instanceof ArrayList ? (ArrayList<Object>) param : new ArrayList<Object>();
				if (!(param instanceof ArrayList)) list.add(param);
				for (Object p : list) {
					if (args.length() > 0) args.append(",");
					try {
						Object json = HJSONfunctions.toJSON(p);
						// Strings are quoted as JS literals, other values written as JSON.
						// Function "f" with param ["a",1] gives javascript:f("a",1).
						args.append(json instanceof String ? org.json.JSONObject.quote((String) json) : String.valueOf(json));
					} catch (JSONException e) {
						// A value that cannot be converted is passed as null.
						args.append("null");
					}
				}
			}
			return "javascript:" + function + "(" + args + ")";
		}
		return null;
	}

	/** Replaces each key of the map, literally, by its value. */
	public static String strReplace(String s, HashMap<String, Object> replace) {
		if (s == null) return null;
		for (Map.Entry<String, Object> e : replace.entrySet()) {
			// HashMap order is undefined, so keys that occur in other values may give different
			// results. A null value removes the key.
			s = s.replace(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
		}
		return s;
	}
}

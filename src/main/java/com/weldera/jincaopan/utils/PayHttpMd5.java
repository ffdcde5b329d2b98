package com.weldera.jincaopan.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * The common fields of a request to the payment gateway, as a JSON body (getJson) and as the map
 * that is signed (getmap); the callers add their own fields to both, then put getMd5(map) into
 * the body as "sign".
 */
public class PayHttpMd5 {

	public static final String PARTNER = "YOUR_PAY_PARTNER";
	public static final String PAY_SECRET = "YOUR_PAY_SECRET";

	public static JSONObject getJson(String service) {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a non-null String key does not throw here. The catch only
			// satisfies the checked exception.
			for (java.util.Map.Entry<String, String> e : getmap(service).entrySet()) {
				json.put(e.getKey(), e.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static HashMap<String, String> getmap(String service) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("service", service);
		map.put("partner", PARTNER);
		map.put("input_charset", "UTF-8");
		return map;
	}

	/**
	 * The secret, then every entry in alphabetical key order as key followed by value; the MD5 of
	 * that string.
	 */
	public static String getMd5(HashMap<String, String> map) {
		// Sorted copy so the order does not depend on HashMap. The three common fields give
		// input_charset, partner, service.
		TreeMap<String, String> sorted = new TreeMap<String, String>(map);
		StringBuilder sb = new StringBuilder(PAY_SECRET);
		for (String key : sorted.keySet()) {
			// Keys and values are joined with no separator, and a null value appends "null".
			sb.append(key).append(sorted.get(key));
		}
		return Md5.getMD5(sb.toString());
	}
}

package HttpMd5;

import com.weldera.jincaopan.utils.Md5;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Signs a request's map: the secret, then "api_key" and the key, then every entry of the map in
 * alphabetical key order, as key followed by value; the MD5 of that string.
 */
public class HttpMd5Demo {

	public static final String API_SECRET = "YOUR_API_SECRET";
	public static final String API_KEY = "YOUR_API_KEY";

	public static String getMd5(HashMap<String, String> map) {
		// Copying into a TreeMap gives alphabetical key order and leaves the caller's map
		// unchanged; a null key throws here.
		TreeMap<String, String> sorted = new TreeMap<String, String>(map);
		// Replaces any "api_key" entry the caller passed.
		sorted.put("api_key", API_KEY);
		StringBuilder sb = new StringBuilder(API_SECRET);
		for (String key : sorted.keySet()) {
			sb.append(key).append(sorted.get(key));
		}
		return Md5.getMD5(sb.toString());
	}
}

/*
 * object2Map collects field values into a map that keeps insertion order. map2Url encodes that map
 * as a query string, and params2UrlExludeAction first drops the action key. getParamsMD5 hashes
 * the action plus that query into the key of a cached reply. The query text, and so its MD5,
 * follows the order in which getDeclaredFields lists fields, subclass first.
 */
package cn.dorrarel.framework.util;

import cn.dorrarel.framework.pojos.IParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers that turn a request object into its parameters: every instance field that is not static
 * or transient and holds a value, taken by name, from the class up to its topmost superclass.
 */
public class FUtils {
	private static final String TAG = "framework";
	private static final String ACTION = "action";

	public static Map<String, Object> object2Map(Object obj) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (obj == null) {
			return map;
		}
		// Walks from the runtime class upward and stops before Object, so subclass fields enter
		// the map first.
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
					continue;
				}
				if (map.containsKey(f.getName())) {
					continue; // a subclass field hides the one of its superclass
				}
				try {
					f.setAccessible(true);
					Object value = f.get(obj);
					// Null fields are left out, so they add neither a key nor a "null" value.
					if (value != null) {
						map.put(f.getName(), value);
					}
				} catch (IllegalAccessException e) {
					// A field that cannot be read is logged and skipped; the other fields still go
					// in.
					Log.w(TAG, e);
				}
			}
		}
		return map;
	}

	/** key=value pairs joined by &amp;, URL-encoded in UTF-8. */
	public static String map2Url(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		// A null map gives an empty string, just as an empty map does.
		if (map == null) {
			return "";
		}
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> e = it.next();
			// Values pass through String.valueOf, so a nested object appears as its toString. Keys
			// and values are encoded separately, so an = or & inside them does not split a pair.
			// Example: {a=1, b="x y"} gives a=1&b=x+y.
			sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
			if (it.hasNext()) {
				sb.append('&');
			}
		}
		return sb.toString();
	}

	/** The request's parameters as a query string, without its action (which the URL already has). */
	public static String params2UrlExludeAction(IParams params) {
		Map<String, Object> map = object2Map(params);
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			// The match ignores case, so fields named Action or ACTION are dropped as well.
			if (ACTION.equalsIgnoreCase(it.next())) {
				it.remove();
			}
		}
		return map2Url(map);
	}

	/** MD5 (hex) of the action and its parameters: the key of a cached reply. */
	public static String getParamsMD5(IParams params) {
		// Example: action "list" with one field page=2 gives "list?page=2". An action with no
		// other set fields gives "list?".
		String text = params.getAction() + "?" + params2UrlExludeAction(params);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so a negative byte still prints as
				// two hex digits. The 16-byte MD5 becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches only wrap checked
			// exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the unencoded text if UTF-8 were ever rejected.
			return s;
		}
	}
}

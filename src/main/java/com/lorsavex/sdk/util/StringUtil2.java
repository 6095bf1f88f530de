/*
 * Parses play addresses with plain string search; values are returned exactly as they appear,
 * without URL decoding.
 */
package com.lorsavex.sdk.util;

/**
 * Parses the SDK's play addresses such as "topvdn://host:port?protocolType=1&token=...".
 */
public class StringUtil2 {

    /** The part before "://", or null when the address has none. */
    public static String getScheme(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("://");
        return i > 0 ? url.substring(0, i) : null;
    }

    /** The first value of a query parameter, or null when absent. */
    public static String getQueryParameter(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }

    /** Same as getQueryParameter: a parameter of the address's query. */
    public static String getParam(String url, String name) {
        return getQueryParameter(url, name);
    }
}

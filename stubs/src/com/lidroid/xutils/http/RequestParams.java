// Stand-in for xUtils 2 (com.lidroid.xutils): query and body parameters of a request (files make it multipart).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    /**
     * A repeated name overwrites the earlier value here, while the library keeps query and body
     * pairs in lists and sends both.
     */
    private final Map<String, String> query = new LinkedHashMap<String, String>();
    private final Map<String, String> body = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addQueryStringParameter(String name, String value) {
        query.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        body.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public Map<String, String> getQueryStringParams() {
        return query;
    }

    public Map<String, String> getBodyParams() {
        return body;
    }

    public Map<String, File> getFileParams() {
        return files;
    }
}

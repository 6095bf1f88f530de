// Stand-in for xUtils 2 (com.lidroid.xutils): only the request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        /**
         * The library's enum also has PUT, DELETE, HEAD and other methods.
         */
        GET, POST
    }
}

// Stand-in for KJFrame (org.kymjs.kjframe): the timeout setting read by KJHttp.
package org.kymjs.kjframe.http;

public class HttpConfig {
    /** Connect and read timeout of KJHttp requests, in milliseconds. */
    public static int TIMEOUT = 15000;
}

/*
 * Models a token request response: a status code, a message, and nested data carrying a single
 * key.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * 类描述：七牛token获取返回
 */

public class TokenResult {
    public int ok;
    public String msg;
    public TokenData data;

    public class TokenData {
        public String key;
    }
}

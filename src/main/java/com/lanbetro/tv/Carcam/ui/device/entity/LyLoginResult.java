/*
 * Login response made of a status code and a nested data block whose tokens, expiry values,
 * addresses and profile details are all kept as strings.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

public class LyLoginResult {
    public LyLoginData data;
    public int status_code;

    /**
     * Inner class, so each instance holds a reference to its enclosing LyLoginResult.
     */
    public class LyLoginData {
        public String user_token_expire;
        public String user_token;
        public String init_string;
        public String phonenumber;
        public String uname;
        public String expire;
        public String nickname;
        public String access_token;
        public String faceimage;
        public String phone_connect_addr;
        public String control;
    }
}

/*
 * Builds a login payload: action and os start as "login" and "android", and only tk comes from the
 * caller through the single constructor.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket.entity;

/*****************************************************************************
 * Class Name: UpdateToken
 *****************************************************************************/
public class UpdateToken {
    public String action = "login";
    public String tk;
    public String os = "android";

    /**
     * tk is stored exactly as passed, so a null argument leaves the field null.
     */
    public UpdateToken(String tk) {
        this.tk = tk;
    }
}

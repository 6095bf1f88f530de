/*
 * A checked exception that carries an int code along with its message. Wrapping another throwable
 * takes over its message and sets the code to -1.
 */
package com.lorsavex.sdk.exception;

/**
 * Error of the video-cloud SDK: a numeric code (negative values come from the native layer) and
 * a message.
 */
public class LYException extends Exception {
    private final int code;

    public LYException(int code, String message) {
        super(message);
        this.code = code;
    }

    public LYException(Throwable cause) {
        // A null cause also leaves the message null.
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = -1;
    }

    public int getCode() {
        return code;
    }
}

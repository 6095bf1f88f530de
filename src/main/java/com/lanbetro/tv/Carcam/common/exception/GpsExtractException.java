/*
 * Checked exception that carries only a detail message, so callers must declare or catch it.
 */
package com.lanbetro.tv.Carcam.common.exception;

public class GpsExtractException extends Exception {
    public GpsExtractException(String detailMessage) {
        super(detailMessage);
    }

}

/*
 * KiteException subtype holding a message and code set by the superclass constructor.
 */
package com.calrera.kiteconnect.kitehttp.exceptions;

public class PermissionException extends KiteException {
    public PermissionException(String message, int code) {
        super(message, code);
    }
}

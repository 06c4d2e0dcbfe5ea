/*
 * Kite error subtype carrying a message and code, both passed to KiteException.
 */
package com.calrera.kiteconnect.kitehttp.exceptions;

public class InputException extends KiteException {
    public InputException(String message, int code) {
        super(message, code);
    }
}

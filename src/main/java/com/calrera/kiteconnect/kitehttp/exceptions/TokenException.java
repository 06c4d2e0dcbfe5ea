/*
 * Kite error subtype; message and integer code are passed to KiteException unchanged.
 */
package com.calrera.kiteconnect.kitehttp.exceptions;

public class TokenException extends KiteException {

    public TokenException(String message, int code) {
        super(message, code);
    }
}

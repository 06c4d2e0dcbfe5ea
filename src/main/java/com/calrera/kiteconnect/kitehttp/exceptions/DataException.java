/*
 * Kite error subtype whose constructor hands message and code to KiteException.
 */
package com.calrera.kiteconnect.kitehttp.exceptions;

public class DataException extends KiteException {

    public DataException(String message, int code) {
        super(message, code);
    }
}

/*
 * KiteException subtype; message and integer code go straight to the superclass.
 */
package com.calrera.kiteconnect.kitehttp.exceptions;

public class GeneralException extends KiteException {

    public GeneralException(String message, int code) {
        super(message, code);
    }
}

/*
 * KiteException subtype whose constructor passes message and numeric code upward.
 */
package com.calrera.kiteconnect.kitehttp.exceptions;

public class NetworkException extends KiteException{
    public NetworkException(String message, int code) {
        super(message, code);
    }
}

/*
 * Kite error subtype; its only constructor forwards message and code to KiteException.
 */
package com.calrera.kiteconnect.kitehttp.exceptions;

public class OrderException extends KiteException {

    public OrderException(String message, int code) {
        super(message, code);
    }
}

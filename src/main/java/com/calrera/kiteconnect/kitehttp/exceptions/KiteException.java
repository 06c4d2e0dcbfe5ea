package com.calrera.kiteconnect.kitehttp.exceptions;

/**
 * Base of the broker's errors: the broker's message and the HTTP code of its reply.
 */
public class KiteException extends Exception {

    /**
     * HTTP status of the reply; always 400 or more when KiteConnect throws.
     */
    public int code;

    public KiteException(String message, int code) {
        super(message);
        this.code = code;
    }
}

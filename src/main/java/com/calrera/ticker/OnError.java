package com.calrera.ticker;

import com.calrera.kiteconnect.kitehttp.exceptions.KiteException;

/**
 * Java picks the KiteException overload when the argument's static type is KiteException,
 * otherwise the Exception one.
 */
public interface OnError {
    /**
     * Callback when some error occurred.
     * @param error Details of the error
     */
    void onError(Exception error);

    /**
     * Callback when error occurred from backend.
     * @param error backend ticker exception.
     */
    void onError(KiteException error);
}

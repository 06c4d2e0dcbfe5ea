package com.calrera.kiteconnect.utils;

/**
 * Values the broker's API takes for order parameters.
 */
public class Constants {

    public static final String ORDER_TYPE_SLM = "SL-M";
    public static final String TRANSACTION_TYPE_BUY = "BUY";
    public static final String TRANSACTION_TYPE_SELL = "SELL";
    public static final String VALIDITY_DAY = "DAY";
    /**
     * Goes into the URL path of placeOrder and modifyOrder, not into the form.
     */
    public static final String VARIETY_REGULAR = "regular";
}

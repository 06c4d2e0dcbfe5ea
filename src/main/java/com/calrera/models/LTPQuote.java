/*
 * Holds an instrument token and its last price, mapped by Gson from the instrument_token and
 * last_price keys.
 */
package com.calrera.models;

import com.google.gson.annotations.SerializedName;

public class LTPQuote {
    @SerializedName("instrument_token")
    public long instrumentToken;
    @SerializedName("last_price")
    public double lastPrice;

}

package com.calrera.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One order, or one entry of an order's history. Gson fills these fields from the JSON keys named
 * in each annotation; prices and the quantity stay as the broker wrote them.
 */
public class Order {
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("exchange_order_id")
    public String exchangeOrderId;
    @SerializedName("account_id")
    public String accountId;
    @SerializedName("average_price")
    public String averagePrice;
    @SerializedName("order_type")
    public String orderType;
    @SerializedName("variety")
    public String orderVariety;
    @SerializedName("parent_order_id")
    public String parentOrderId;
    /**
     * Strings such as "1233.0"; callers use Double.parseDouble before doing arithmetic.
     */
    @SerializedName("price")
    public String price;
    @SerializedName("status")
    public String status;
    @SerializedName("status_message")
    public String statusMessage;
    @SerializedName("symbol")
    public String symbol;
    @SerializedName("tag")
    public String tag;
    @SerializedName("transaction_type")
    public String transactionType;
    @SerializedName("trigger_price")
    public String triggerPrice;
    /**
     * Read with KiteConnect's "yyyy-MM-dd HH:mm:ss" pattern in the JVM's default time zone.
     */
    @SerializedName("exchange_timestamp")
    public Date exchangeTimestamp;
    @SerializedName("order_timestamp")
    public Date orderTimestamp;
    @SerializedName("exchange")
    public String exchange;
    @SerializedName("tradingsymbol")
    public String tradingSymbol;
    @SerializedName("product")
    public String product;
    /**
     * A JSON number arrives here as its text, so 3 becomes "3".
     */
    @SerializedName("quantity")
    public String quantity;
}

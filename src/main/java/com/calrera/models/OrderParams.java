/*
 * Plain holder of order fields, all public and mutable; the boxed numeric types let quantity,
 * prices and stop values stay null when they are not set.
 */
package com.calrera.models;

/**
 * Class that wraps the order parameters.
 */
public class OrderParams {
    public String exchange;
    public String tradingsymbol;
    public String transactionType;
    public Integer quantity;
    public Double price;
    public String product;
    public String orderType;
    public String validity;
    public Integer disclosedQuantity;
    public Double triggerPrice;
    public Double squareoff;
    public Double stoploss;
    public Double trailingStoploss;
    public String tag;
    public String parentOrderId;
}

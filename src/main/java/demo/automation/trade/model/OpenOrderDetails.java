/*
 * Carries one order's identity and trigger price between the worker and the actions, built through
 * the ten-argument constructor. price is the only field with a setter, so only the trigger changes
 * after construction; quantity, accountId, status and timestamp are read only through toString.
 */
package demo.automation.trade.model;

import java.util.Date;

/**
 * The order being watched or adjusted; price is its trigger price.
 */
public class OpenOrderDetails {

	private String exchange;
	private String stockName;
	private String orderId;
	private String product;
	private Integer quantity;
	private String accountId;
	private String transactionType;
	private String status;
	private Date timestamp;
	private Double price;

	/**
	 * Leaves every field null.
	 */
	public OpenOrderDetails() {
	}

	public OpenOrderDetails(String exchange, String stockName, String orderId, String product, Integer quantity,
			String accountId, String transactionType, String status, Date timestamp, Double price) {
		this.exchange = exchange;
		this.stockName = stockName;
		this.orderId = orderId;
		this.product = product;
		this.quantity = quantity;
		this.accountId = accountId;
		this.transactionType = transactionType;
		this.status = status;
		this.timestamp = timestamp;
		this.price = price;
	}

	public String getExchange() {
		return exchange;
	}

	public String getStockName() {
		return stockName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProduct() {
		return product;
	}

	public String getTransactionType() {
		return transactionType;
	}

	/**
	 * Boxed: a null price throws NullPointerException wherever it is unboxed, as in a double
	 * comparison.
	 */
	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "OpenOrderDetails [exchange=" + exchange + ", stockName=" + stockName + ", orderId=" + orderId
				+ ", product=" + product + ", quantity=" + quantity + ", accountId=" + accountId
				+ ", transactionType=" + transactionType + ", status=" + status + ", timestamp=" + timestamp
				+ ", price=" + price + "]";
	}
}

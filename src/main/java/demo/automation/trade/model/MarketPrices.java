/*
 * Holds the last Nifty, Sensex and LTP values and the watched order's side in plain fields behind
 * get/set pairs, with no locking of its own. The prices start at 0.0 and orderStatus at null until
 * first set.
 */
package demo.automation.trade.model;

/**
 * The latest prices and order side, shared by the worker thread and the window.
 */
public class MarketPrices {

	private double niftyValue;
	private double sensexValue;
	private double ltpValue;
	private String orderStatus;

	public double getNiftyValue() {
		return niftyValue;
	}

	public void setNiftyValue(double niftyValue) {
		this.niftyValue = niftyValue;
	}

	public double getSensexValue() {
		return sensexValue;
	}

	public void setSensexValue(double sensexValue) {
		this.sensexValue = sensexValue;
	}

	public double getLtpValue() {
		return ltpValue;
	}

	public void setLtpValue(double ltpValue) {
		this.ltpValue = ltpValue;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}

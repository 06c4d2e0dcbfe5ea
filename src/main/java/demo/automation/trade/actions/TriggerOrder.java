/*
 * Places, modifies and looks up stop-loss-market orders through the Kite Connect client for an
 * instrument named as "EXCHANGE:SYMBOL". placeStockOrder reads an open order's history and places
 * a counter order whose trigger price comes from that order's last average price or from a user
 * price. autoModifyExistingOrder resends a held trigger price against the newest TRIGGER PENDING
 * entry. The lookups scan the day's orders by exchange and symbol, compare statuses with
 * OrderStatuses, and some copy the matched transaction type into the entries. The mock flag from
 * TradeHome swaps some broker calls for fixed data.
 */
package demo.automation.trade.actions;

import com.calrera.kiteconnect.KiteConnect;
import com.calrera.kiteconnect.kitehttp.exceptions.KiteException;
import com.calrera.kiteconnect.utils.Constants;
import com.calrera.models.Order;
import com.calrera.models.OrderParams;

import demo.automation.trade.TradeHome;
import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class TriggerOrder extends TradeHome {

	static Logger log = Logger.getLogger(TriggerOrder.class);

	public static SimpleDateFormat exchangeDateTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

	/**
	 * Shared by every instance. Only getOpenOrderDetail assigns it; the other methods take a
	 * parameter of the same name that hides it.
	 */
	static OpenOrderDetails openOrder;

	public OpenOrderDetails placeStockOrder(KiteConnect kiteConnect, OpenOrderDetails openOrder,
			TradeEntries tradeEntries, boolean firstEntry) throws KiteException, IOException {

		String stockName = tradeEntries.getStockName();
		// The part before the colon is the exchange and the part after it is the trading symbol. A
		// name without a colon throws ArrayIndexOutOfBoundsException two lines down.
		String[] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim();
		String name = stockNames[1].trim();

		OrderParams orderParams = new OrderParams();
		orderParams.quantity = tradeEntries.getStockQuantity();
		orderParams.orderType = Constants.ORDER_TYPE_SLM;
		orderParams.tradingsymbol = name;
		orderParams.product = tradeEntries.getStockProduct();
		orderParams.exchange = exchange;
		// Setting the transactionType to opposite value
		orderParams.transactionType = openOrder.getTransactionType().equalsIgnoreCase("BUY") ? Constants.TRANSACTION_TYPE_SELL
				: Constants.TRANSACTION_TYPE_BUY;
		orderParams.validity = Constants.VALIDITY_DAY;

		Order order;
		double avgPrice = 0;

		// The history's last entry supplies the average price, account id, status and exchange
		// time used below, so an empty history throws IndexOutOfBoundsException.
		try {
			// Get Order History and fetch the Average Price from the order history!
			List<Order> orderDetails = kiteConnect.getOrderHistory(openOrder.getOrderId());

			if (!tradeEntries.isUserPrice()) {

				if (tradeEntries.getRoundValue() > 0) {

					System.out.println("avgPrice==" + orderDetails.get(orderDetails.size() - 1).averagePrice);
					// Rounds the average price to the nearest multiple of the round value and
					// truncates it to int. For example, average 101.7 with round value 5 gives
					// 101.7 / 5 = 20.34, which rounds to 20, and 20 times 5 gives 100.
					int roundedValue = (int) (tradeEntries.getRoundValue() * Math
							.round(Double.valueOf(orderDetails.get(orderDetails.size() - 1).averagePrice) / tradeEntries.getRoundValue()));

					if (orderParams.transactionType.equalsIgnoreCase("BUY")) {

						// The executed price value is an offset. It is added for a BUY counter
						// order and subtracted for a SELL, so 100 with an offset of 2 gives a
						// trigger of 102 or 98.
						avgPrice = roundedValue + tradeEntries.getExecutedPriceValue();
						System.out.println("from >1 BUY=" + avgPrice + ";roundedValue=" + roundedValue
								+ ";execVal=" + tradeEntries.getExecutedPriceValue());
						log.info("BUY=" + avgPrice + ";roundedValue=" + roundedValue + ";execVal="
								+ tradeEntries.getExecutedPriceValue() + ";X=" + tradeEntries.getModifyValueX() + ";Y="
								+ tradeEntries.getModifyValueY());
					} else {

						avgPrice = roundedValue - tradeEntries.getExecutedPriceValue();
						System.out.println("from >1 SELL=" + avgPrice + ";roundedValue=" + roundedValue
								+ ";execVal=" + tradeEntries.getExecutedPriceValue());
						log.info("SELL=" + avgPrice + ";roundedValue=" + roundedValue + ";execVal="
								+ tradeEntries.getExecutedPriceValue() + ";X=" + tradeEntries.getModifyValueX() + ";Y="
								+ tradeEntries.getModifyValueY());
					}

				} else {

					// Without rounding, the same offset is applied to the raw average price.
					if (orderParams.transactionType.equalsIgnoreCase("BUY")) {

						avgPrice = Double.valueOf(orderDetails.get(orderDetails.size() - 1).averagePrice)
								+ tradeEntries.getExecutedPriceValue();
					} else {

						avgPrice = Double.valueOf(orderDetails.get(orderDetails.size() - 1).averagePrice)
								- tradeEntries.getExecutedPriceValue();
					}
				}
			} else {
				// A user price replaces the computed trigger outright, with no rounding or offset.
				avgPrice = tradeEntries.getUserPriceValue();
			}

			orderParams.triggerPrice = avgPrice;

			log.info("Before placing New Order: Qty=" + orderParams.quantity + "|type=" + orderParams.orderType + "|symbol="
					+ orderParams.tradingsymbol + "|product=" + orderParams.product + "|exchange=" + orderParams.exchange
					+ "|transType=" + orderParams.transactionType + "|validity=" + orderParams.validity + "|triggerPrice="
					+ orderParams.triggerPrice);

			System.out.println("Before placing New Order: Qty=" + orderParams.quantity + "|type=" + orderParams.orderType + "|symbol="
					+ orderParams.tradingsymbol + "|product=" + orderParams.product + "|exchange=" + orderParams.exchange
					+ "|transType=" + orderParams.transactionType + "|validity=" + orderParams.validity + "|triggerPrice="
					+ orderParams.triggerPrice);

			// Only the order id is taken from the response.
			order = kiteConnect.placeOrder(orderParams, Constants.VARIETY_REGULAR);

			// The new details combine the new order's id and parameters with the account id,
			// status and exchange time of the earlier order's last history entry, not of the new
			// order.
			openOrder = new OpenOrderDetails(orderParams.exchange, orderParams.tradingsymbol, order.orderId, orderParams.product,
					orderParams.quantity, orderDetails.get(orderDetails.size() - 1).accountId, orderParams.transactionType,
					orderDetails.get(orderDetails.size() - 1).status, orderDetails.get(orderDetails.size() - 1).exchangeTimestamp,
					orderParams.triggerPrice);

			log.info("New Order placed:" + openOrder.toString());
			System.out.println("New Order placed:" + openOrder.toString());

			// The time shown here is the earlier order's last exchange time.
			statusTextArea.appendText("\nNew Order:" + orderParams.transactionType + "|Qty=" + orderParams.quantity + "|Price" + orderParams.triggerPrice + "|Time=" + orderDetails.get(orderDetails.size() - 1).exchangeTimestamp);
			
		} catch (JSONException | IOException | KiteException e) {
			// write into log file
			log.error("Exception occured while placing order!" + e.getMessage() + ";" + e.getCause());
			e.printStackTrace();
			// The exception is rethrown after logging, so in that case the caller gets no details
			// back.
			throw e;

		} 

		// After a successful placement, this parameter holds the new order's details.
		return openOrder;
	}
	

	/**
	 * Quantity comes from the entries, and symbol, product, exchange and transaction type come
	 * from openOrder. In mock mode no broker call is made and openOrder is returned as passed.
	 * extendedTimes appears only in the status text.
	 */
	public OpenOrderDetails autoModifyExistingOrder(KiteConnect kiteConnect, OpenOrderDetails openOrder, TradeEntries tradeEntries, int extendedTimes) throws KiteException, IOException {

		String stockName = tradeEntries.getStockName();
		String[] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim();
		String name = stockNames[1].trim();

		OrderParams orderParams = new OrderParams();
		orderParams.quantity = tradeEntries.getStockQuantity();
		orderParams.orderType = Constants.ORDER_TYPE_SLM;
		orderParams.tradingsymbol = openOrder.getStockName();
		orderParams.product = openOrder.getProduct();
		orderParams.exchange = openOrder.getExchange();
		orderParams.transactionType = openOrder.getTransactionType();
		orderParams.validity = Constants.VALIDITY_DAY;
		
		try {

			if (!isMock) {

				// Get Order History and modify the latest trigger pending entry
				List<Order> orderDetails = kiteConnect.getOrderHistory(openOrder.getOrderId());
				// Walks the history from newest to oldest so the most recent TRIGGER PENDING entry
				// is the one acted on. The break ends the walk after the first modify.
				for (int reverseCount = (orderDetails.size() - 1); reverseCount >= 0; reverseCount--) {
					log.info("orderId=" + orderDetails.get(reverseCount).orderId + "|status=" + orderDetails.get(reverseCount).status);

					if (orderDetails.get(reverseCount).status.equalsIgnoreCase(OrderStatuses.orderTriggerPending)) {
						// The only trigger price sent is the one held in openOrder, so a new
						// trigger level must already be in openOrder when this is called.
						orderParams.triggerPrice = openOrder.getPrice();

						System.out.println("BeforeModify:orderId=" + openOrder.getOrderId());

						System.out.println("BeforeModify==" + orderDetails.get(reverseCount).accountId + "|avgPrice="
								+ orderDetails.get(reverseCount).averagePrice + "|xngordrid=" + orderDetails.get(reverseCount).exchangeOrderId + "|ordrId="
								+ orderDetails.get(reverseCount).orderId + "|ordrType=" + orderDetails.get(reverseCount).orderType + "|variety="
								+ orderDetails.get(reverseCount).orderVariety + "|parntOrdrId=" + orderDetails.get(reverseCount).parentOrderId
								+ "|price=" + orderDetails.get(reverseCount).price + "|status=" + orderDetails.get(reverseCount).status + "|statusMsg="
								+ orderDetails.get(reverseCount).statusMessage + "|symbol=" + orderDetails.get(reverseCount).symbol + "|tag="
								+ orderDetails.get(reverseCount).tag + "|transType=" + orderDetails.get(reverseCount).transactionType + "|trigrPrice="
								+ openOrder.getPrice() + "|xngTimeStmp=" + orderDetails.get(reverseCount).exchangeTimestamp + "|ordrTimeStmp="
								+ orderDetails.get(reverseCount).orderTimestamp + "|toStr=" + orderDetails.get(reverseCount).toString());

						kiteConnect.modifyOrder(openOrder.getOrderId(), orderParams, Constants.VARIETY_REGULAR);

						// Status and exchange time come from the matched history entry, which was
						// read before the modify call. The returned status is therefore the one
						// from before the modify.
						openOrder = new OpenOrderDetails(orderParams.exchange, orderParams.tradingsymbol, orderDetails.get(reverseCount).orderId,
								orderParams.product, orderParams.quantity, orderDetails.get(reverseCount).accountId, orderParams.transactionType,
								orderDetails.get(reverseCount).status, orderDetails.get(reverseCount).exchangeTimestamp, orderParams.triggerPrice);

						log.info("Auto Modified Existing Order:" + openOrder.toString());
						System.out.println("Auto Modified Existing Order:" + openOrder.toString());

						statusTextArea.appendText("\nOrder Modified:" + orderParams.transactionType + "|Qty=" + orderParams.quantity + "|Price" +
								orderParams.triggerPrice + "|Times=" + extendedTimes + "|Time=" + orderDetails.get(orderDetails.size() - 1).exchangeTimestamp);
						break;
					}

					// Logged for each newer entry that is not TRIGGER PENDING before a match is
					// found, and for every entry when none matches, so the message can repeat.
					log.info("Could not modify order - " + openOrder.getOrderId());
					System.out.println("Could not modify order - " + openOrder.getOrderId());
				}
			}
		} catch (JSONException | IOException | KiteException e) {
			// write into log file
			log.error("Exception occured while auto modifying existing record" + e.getMessage() + ";" + e.getCause());
			e.printStackTrace();
			throw e;

		}

		return openOrder;

	}

	/**
	 * Returns the static openOrder. In mock mode it is a fixed sample; otherwise it is the last
	 * order in the day's list whose exchange and symbol match and whose status is MODIFIED or
	 * TRIGGER PENDING. When nothing matches, the value left by an earlier call is returned, or
	 * null if there was none.
	 */
	public OpenOrderDetails getOpenOrderDetail(KiteConnect kiteConnect, String stockName) throws KiteException, IOException {

		String[] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim();
		String name = stockNames[1].trim();

		if(isMock) {
			openOrder = new OpenOrderDetails(exchange, name, "orderId","MIS", 1, "XABCD", "BUY", "OPEN", new Date(), 12.5);
		} else {
			// Valid Order Status Names
			List<String> orderStatusNames = OrderStatuses.getOpenOrderNames();

			try {
				// Get all orders of the day
				List<Order> orderDetails = kiteConnect.getOrders();

				for (int count = 0; count < orderDetails.size(); count++) {
					// Match by exchange and symbol
					if (exchange.equalsIgnoreCase(orderDetails.get(count).exchange)
							&& name.equalsIgnoreCase(orderDetails.get(count).tradingSymbol)) {

						for (int orderStatusCount = 0; orderStatusCount < orderStatusNames.size();
								orderStatusCount++) {

							// Check by order status
							if (orderStatusNames.get(orderStatusCount)
									.equalsIgnoreCase(orderDetails.get(count).status)) {

								// Quantity and trigger price are converted with Integer.valueOf
								// and Double.valueOf for the constructor. A later matching order
								// overwrites an earlier one.
								openOrder = new OpenOrderDetails(orderDetails.get(count).exchange,
										orderDetails.get(count).tradingSymbol, orderDetails.get(count).orderId,
										orderDetails.get(count).product, Integer.valueOf(orderDetails.get(count).quantity),
										orderDetails.get(count).accountId, orderDetails.get(count).transactionType,
										orderDetails.get(count).status, orderDetails.get(count).exchangeTimestamp,
										Double.valueOf(orderDetails.get(count).triggerPrice));
							}
						}
					}
				}
			} catch (JSONException | IOException | KiteException e) {
				throw e;
			}
		}

		return openOrder;
	}

	/**
	 * Static and with no mock branch. It returns true when any of the day's orders for the
	 * exchange and symbol has status REJECTED, whatever the other orders for it show, and it scans
	 * the whole list even after a match.
	 */
	public static boolean isOrderRejected(KiteConnect kiteConnect, String stockName) throws KiteException, IOException {
		String[] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim();
		String name = stockNames[1].trim();

		boolean isRejected = false;

		try {
			// Get all orders of the day
			List<Order> orderDetails = kiteConnect.getOrders();

			for (int count = 0; count < orderDetails.size(); count++) {
				// Match by exchange, symbol and rejected status
				if (exchange.equalsIgnoreCase(orderDetails.get(count).exchange)
						&& name.equalsIgnoreCase(orderDetails.get(count).tradingSymbol)) {
					if (OrderStatuses.orderRejected.equalsIgnoreCase(orderDetails.get(count).status)) {
						isRejected = true;
					}

				}
			}
		} catch (JSONException | IOException | KiteException e) {
			throw e;
		}

		return isRejected;
	}

	/**
	 * Unlike isOrderRejected, a rejected order followed in the day's list by any other order gives
	 * false, and an empty list throws IndexOutOfBoundsException. On a rejection, that order's
	 * transaction type is copied into the entries' stock type.
	 */
	public boolean isOrderByNameRejected(KiteConnect kiteConnect, TradeEntries tradeEntries) throws KiteException, IOException {
		String stockName = tradeEntries.getStockName();
		String[] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim();
		String name = stockNames[1].trim();
		
		boolean isRejected = false;

		try {
			// Get all orders of the day
			List<Order> orderDetails = kiteConnect.getOrders();

			// Only the latest order is checked
			if (exchange.equalsIgnoreCase(orderDetails.get(orderDetails.size() - 1).exchange)
					&& name.equalsIgnoreCase(orderDetails.get(orderDetails.size() - 1).tradingSymbol)) {
				if (orderDetails.get(orderDetails.size() - 1).status.equalsIgnoreCase(OrderStatuses.orderRejected)) {
					isRejected = true;
					
					tradeEntries.setStockType(orderDetails.get(orderDetails.size() - 1).transactionType);
				}

			}
		} catch (JSONException | IOException | KiteException e) {
			//write into log file
			log.error("Exception occured - order rejected:" + e.getMessage() + ";" + e.getCause());
			e.printStackTrace();
			throw e;
		}

		// Runs after the broker lookup, so in mock mode the stock type ends as BUY whatever the
		// lookup set.
		if(isMock) {
			tradeEntries.setStockType("BUY");
		}
		
		return isRejected;
	}
	
	/**
	 * Synchronized on the instance, so threads sharing one TriggerOrder run this check one at a
	 * time. It returns true when any of the day's orders for the symbol is MODIFIED or TRIGGER
	 * PENDING.
	 */
	public synchronized boolean isOrderByNameOpen(KiteConnect kiteConnect, TradeEntries tradeEntries) throws KiteException, IOException {

		String stockName = tradeEntries.getStockName();
		String[] stockNames = stockName.split("\\:");
		String exchange = stockNames[0].trim();
		String name = stockNames[1].trim();

		boolean isOpen = false;
		
		// Valid Order Status Names
		List<String> orderStatusNames = OrderStatuses.getOpenOrderNames();

		try {
			// Get all orders of the day
			List<Order> orderDetails = kiteConnect.getOrders();

			for (int count = 0; count < orderDetails.size(); count++) {
				// Match by exchange and symbol
				if (exchange.equalsIgnoreCase(orderDetails.get(count).exchange)
						&& name.equalsIgnoreCase(orderDetails.get(count).tradingSymbol)) {

					for (int orderStatusCount = 0; orderStatusCount < orderStatusNames.size(); orderStatusCount++) {

						// Check by order status
						if (orderStatusNames.get(orderStatusCount).equalsIgnoreCase(orderDetails.get(count).status)) {
							isOpen = true;
							// Each match overwrites the stock type, so the last such order in list
							// order decides it.
							tradeEntries.setStockType(orderDetails.get(count).transactionType);
						}
					}
				}
			}
		} catch (JSONException | IOException | KiteException e) {
			throw e;
		}

		if(isMock) {
			tradeEntries.setStockType("BUY");
		}
		return isOpen;
	}
}

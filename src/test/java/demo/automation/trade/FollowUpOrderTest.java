package demo.automation.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrera.models.Order;

import demo.automation.trade.actions.TriggerOrder;
import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

import java.util.List;

import org.junit.Test;

/**
 * The watched order executes at the stand-in and the program places the opposite SL-M order, then
 * may move its trigger in the same pass.
 */
public class FollowUpOrderTest extends WindowTest {

	/**
	 * Watches an order of the given side at the LTP 100 until it executes at fillPrice, and returns
	 * the follow-up order's history once it has the expected number of entries.
	 */
	static List<Order> followUp(String stock, String watchedSide, double fillPrice, int entries) throws Exception {
		setLtp(stock, 100);
		String watched = placeSlm(stock, watchedSide, watchedSide.equals("BUY") ? 100.5 : 99.5);
		press("Start");
		waitFor(() -> watched.equals(TradeHome.tradeProcess.openOrder.getOrderId()));
		setLtp(stock, fillPrice);
		waitFor(() -> orders(stock).size() == 2 && broker.getOrderHistory(orders(stock).get(1).orderId).size() == entries);
		pauseAndWait();
		return broker.getOrderHistory(orders(stock).get(1).orderId);
	}

	@Test
	public void placesTheOppositeOrderOnceTheWatchedOneHasExecuted() throws Exception {
		fillForm("NSE:PLACE");
		fx(() -> TradeHome.roundTxt.setText("5"));
		Order placed = followUp("NSE:PLACE", "BUY", 1234.6, 1).get(0);
		assertEquals("SELL", placed.transactionType);
		assertEquals("TRIGGER PENDING", placed.status);
		assertEquals(1233.0, Double.parseDouble(placed.triggerPrice), 0);
		assertTrue(TradeHome.statusTextArea.getText().contains("New Order:SELL|Qty=1|Price1233.0"));
	}

	@Test
	public void followUpTriggerRoundsAndAddsOrSubtractsTheOffsetOrTakesTheUserPrice() throws Exception {
		setLtp("NSE:RULE", 1240);
		String watched = placeSlm("NSE:RULE", "SELL", 1235);
		setLtp("NSE:RULE", 1234.6);
		OpenOrderDetails sold = new OpenOrderDetails("NSE", "RULE", watched, "MIS", 1, null, "SELL", "COMPLETE", null, 1235.0);
		TriggerOrder triggerOrder = new TriggerOrder();
		assertEquals(1237.0, triggerOrder.placeStockOrder(broker, sold, entries(false, 5), false).getPrice(), 0);
		assertEquals(1236.6, triggerOrder.placeStockOrder(broker, sold, entries(false, 0), false).getPrice(), 1e-9);
		assertEquals(1300.0, triggerOrder.placeStockOrder(broker, sold, entries(true, 5), false).getPrice(), 0);
		assertEquals(4, orders("NSE:RULE").size());
	}

	static TradeEntries entries(boolean userPrice, int roundValue) {
		return new TradeEntries("NSE:RULE", "MIS", 1, userPrice, 1300.0, 2.0, roundValue, false, 0.0, 0.0, 0, 0.5,
				100.0, null, false, 0);
	}

	@Test
	public void movesTheTriggerByXWhenTheLtpHasMovedByY() throws Exception {
		fillForm("NSE:SELLSIDE");
		fx(() -> TradeHome.modifyTxtY.setText("1"));
		List<Order> sellSide = followUp("NSE:SELLSIDE", "BUY", 101, 2);
		assertEquals(99.0, Double.parseDouble(sellSide.get(0).triggerPrice), 0);
		assertEquals(99.5, Double.parseDouble(sellSide.get(1).triggerPrice), 0);
		assertTrue(TradeHome.statusTextArea.getText().contains("Order Modified:SELL|Qty=1|Price99.5"));

		fx(() -> TradeHome.stockNameTxt.setText("NSE:BUYSIDE"));
		List<Order> buySide = followUp("NSE:BUYSIDE", "SELL", 99, 2);
		assertEquals(101.0, Double.parseDouble(buySide.get(0).triggerPrice), 0);
		assertEquals(100.5, Double.parseDouble(buySide.get(1).triggerPrice), 0);
	}

	@Test
	public void extendedXAndYReplaceXAndYWhileOccurrencesRemain() throws Exception {
		fillForm("NSE:EXTENDED");
		fx(() -> {
			TradeHome.extendedYesRb.setSelected(true);
			TradeHome.extendedModifyTxtX.setText("0.25");
			TradeHome.extendedModifyTxtY.setText("1");
			TradeHome.extendedTimesTxt.setText("2");
		});
		List<Order> history = followUp("NSE:EXTENDED", "BUY", 101, 2);
		assertEquals(99.25, Double.parseDouble(history.get(1).triggerPrice), 0);
		assertTrue(TradeHome.statusTextArea.getText().contains("Price99.25|Times=2"));
	}

	@Test
	public void exitQuantityReplacesTheQuantityOfTheModify() throws Exception {
		fillForm("NSE:EXIT");
		fx(() -> {
			TradeHome.modifyTxtY.setText("1");
			TradeHome.exitYesRb.setSelected(true);
			TradeHome.exitQtyTxt.setText("3");
		});
		List<Order> history = followUp("NSE:EXIT", "BUY", 101, 2);
		assertEquals("1", history.get(0).quantity);
		assertEquals("3", history.get(1).quantity);
	}
}

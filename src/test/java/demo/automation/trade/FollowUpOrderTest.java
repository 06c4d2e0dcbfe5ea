/*
 * Drives the worker through a watched SLM order that executes and checks the opposite follow-up
 * order: its rounding and offset, its moves by X when the LTP moves by Y, the extended X and Y,
 * the exit quantity and failed lookups. Most tests share followUp, which places the watched order,
 * waits for the worker to adopt it, moves the price across it and returns the second order's
 * history once the worker is paused.
 */
package demo.automation.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrera.kiteconnect.KiteConnect;
import com.calrera.kiteconnect.kitehttp.exceptions.KiteException;
import com.calrera.models.LTPQuote;
import com.calrera.models.Order;

import demo.automation.trade.actions.TriggerOrder;
import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
		// Triggers half a point beyond LTP 100, above for a BUY and below for a SELL, so the order
		// waits until fillPrice passes it.
		String watched = placeSlm(stock, watchedSide, watchedSide.equals("BUY") ? 100.5 : 99.5);
		press("Start");
		// Moving the price only after the worker holds this order keeps it from executing unseen.
		waitFor(() -> watched.equals(TradeHome.tradeProcess.openOrder.getOrderId()));
		setLtp(stock, fillPrice);
		// Index 0 is the watched order and 1 the follow-up; entries is 1 when it was only placed
		// and 2 when it was also modified.
		waitFor(() -> orders(stock).size() == 2 && history(stock, 1).size() == entries);
		pauseAndWait();
		return history(stock, 1);
	}

	@Test
	public void placesTheOppositeOrderOnceTheWatchedOneHasExecuted() throws Exception {
		fillForm("NSE:PLACE");
		fx(() -> TradeHome.roundTxt.setText("5"));
		Order placed = followUp("NSE:PLACE", "BUY", 1234.6, 1).get(0);
		assertEquals("SELL", placed.transactionType);
		assertEquals("TRIGGER PENDING", placed.status);
		// The watched BUY filled at 1234.6 gives a SELL below it, 1233.0 with round value 5.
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
		// sold is a SELL filled with the LTP at 1234.6, so the BUY follow-up is 1234.6 + 2.0 =
		// 1236.6, made 1237.0 by round 5, kept by round 0, and 1300.0 when the user price is
		// chosen.
		assertEquals(1237.0, triggerOrder.placeStockOrder(broker, sold, entries(false, 5), false).getPrice(), 0);
		assertEquals(1236.6, triggerOrder.placeStockOrder(broker, sold, entries(false, 0), false).getPrice(), 1e-9);
		assertEquals(1300.0, triggerOrder.placeStockOrder(broker, sold, entries(true, 5), false).getPrice(), 0);
		assertEquals(4, orders("NSE:RULE").size());
	}

	static TradeEntries entries(boolean userPrice, int roundValue) {
		// Positionally: user price 1300.0, executed offset 2.0, X 0.5, Y 100.0, extended and exit
		// off.
		return new TradeEntries("NSE:RULE", "MIS", 1, userPrice, 1300.0, 2.0, roundValue, false, 0.0, 0.0, 0, 0.5,
				100.0, null, false, 0);
	}

	@Test
	public void movesTheTriggerByXWhenTheLtpHasMovedByY() throws Exception {
		fillForm("NSE:SELLSIDE");
		fx(() -> TradeHome.modifyTxtY.setText("1"));
		List<Order> sellSide = followUp("NSE:SELLSIDE", "BUY", 101, 2);
		// The SELL follow-up starts at 99.0 and moves up by 0.5 once the LTP has moved by Y = 1.
		assertEquals(99.0, Double.parseDouble(sellSide.get(0).triggerPrice), 0);
		assertEquals(99.5, Double.parseDouble(sellSide.get(1).triggerPrice), 0);
		assertTrue(TradeHome.statusTextArea.getText().contains("Order Modified:SELL|Qty=1|Price99.5"));

		fx(() -> TradeHome.stockNameTxt.setText("NSE:BUYSIDE"));
		// Same form with another stock: the watched SELL at 99.5 fills at 99, and the BUY
		// follow-up moves down from 101.0 to 100.5.
		List<Order> buySide = followUp("NSE:BUYSIDE", "SELL", 99, 2);
		assertEquals(101.0, Double.parseDouble(buySide.get(0).triggerPrice), 0);
		assertEquals(100.5, Double.parseDouble(buySide.get(1).triggerPrice), 0);
	}

	@Test
	public void extendedXAndYReplaceXAndYWhileOccurrencesRemain() throws Exception {
		fillForm("NSE:EXTENDED");
		fx(() -> {
			TradeHome.modifyTxtY.setText("1");
			TradeHome.extendedYesRb.setSelected(true);
			TradeHome.extendedModifyTxtX.setText("0.25");
			TradeHome.extendedModifyTxtY.setText("1");
			TradeHome.extendedTimesTxt.setText("1");
		});
		List<Order> history = followUp("NSE:EXTENDED", "BUY", 101, 2);
		// Extended X 0.25 replaces X 0.5: 99.0 + 0.25.
		assertEquals(99.25, Double.parseDouble(history.get(1).triggerPrice), 0);
		assertTrue(TradeHome.statusTextArea.getText().contains("Price99.25|Times=1"));

		// The one occurrence is used: the next follow-up order, a BUY at 100, moves by X
		press("Start");
		// LTP 98 passes the SELL at 99.25, giving a third order, a BUY whose trigger then drops by
		// X to 99.5.
		setLtp("NSE:EXTENDED", 98);
		waitFor(() -> orders("NSE:EXTENDED").size() == 3 && history("NSE:EXTENDED", 2).size() == 2);
		pauseAndWait();
		assertEquals(99.5, Double.parseDouble(history("NSE:EXTENDED", 2).get(1).triggerPrice), 0);
	}

	static List<Order> history(String stock, int index) throws Exception {
		return broker.getOrderHistory(orders(stock).get(index).orderId);
	}

	/** The program's client, whose getLTP or getOrders call number failAt runs whenFailing and then fails. */
	static class DroppingBroker extends KiteConnect {
		/**
		 * volatile because the worker thread counts while the test thread reads calls and sets
		 * failAt; with failAt 0 no call fails until drop is used.
		 */
		volatile int calls, failAt;
		Callable<?> whenFailing;

		DroppingBroker() {
			super("test", "test", root);
		}

		void drop(int call, Callable<?> then) {
			// Relative to the calls so far: with calls at 7, drop(2) sets failAt 9, so call 8
			// succeeds and call 9 fails.
			failAt = calls + call;
			whenFailing = then;
		}

		void count() throws IOException {
			if (++calls == failAt) {
				try {
					if (whenFailing != null) {
						// Runs on the worker thread just before the failure; an exception from it
						// becomes the IOException instead.
						whenFailing.call();
					}
				} catch (Exception e) {
					throw new IOException(e);
				}
				// One call fails per drop, since calls keeps rising past failAt.
				throw new IOException("The network is down");
			}
		}

		@Override
		public Map<String, LTPQuote> getLTP(String[] instruments) throws KiteException, IOException {
			count();
			return super.getLTP(instruments);
		}

		@Override
		public List<Order> getOrders() throws KiteException, IOException {
			count();
			return super.getOrders();
		}
	}

	@Test
	public void aFailedLookupOfThePriceOrTheOrdersEndsThePass() throws Exception {
		DroppingBroker dropping = new DroppingBroker();
		// Swapped before Start, so every counted call of the worker goes through dropping.
		TradeHome.tradeProcess.kiteConnect = dropping;
		fillForm("NSE:DROP");
		fx(() -> TradeHome.modifyTxtY.setText("1.5"));
		setLtp("NSE:DROP", 100);
		String watched = placeSlm("NSE:DROP", "BUY", 100.5);
		press("Start");
		waitFor(() -> watched.equals(TradeHome.tradeProcess.openOrder.getOrderId()));
		pauseAndWait();

		// Whether the watched order is open is not known: no order is placed
		dropping.drop(2, null);
		press("Start");
		// Three counted calls after the failing one show that the loop went on past it.
		waitFor(() -> dropping.calls > dropping.failAt + 3);
		pauseAndWait();
		assertEquals(1, orders("NSE:DROP").size());

		// The price fails as the order executes at 101: the LTP 100 shown before is not compared
		setLtp("NSE:DROP", 101);
		// The very next counted call fails.
		dropping.drop(1, null);
		press("Start");
		waitFor(() -> orders("NSE:DROP").size() == 2 && history("NSE:DROP", 1).size() == 2);
		pauseAndWait();

		// The order placed next, a BUY, executes while its lookup fails: the next order is opposite to it
		setLtp("NSE:DROP", 99);
		// The fifth counted call first moves the LTP to 101 and then fails.
		dropping.drop(5, () -> {
			setLtp("NSE:DROP", 101);
			return null;
		});
		press("Start");
		waitFor(() -> orders("NSE:DROP").size() == 4);
		pauseAndWait();
		assertEquals("BUY", orders("NSE:DROP").get(2).transactionType);
		assertEquals("SELL", orders("NSE:DROP").get(3).transactionType);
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
		// The broker writes quantities as text: 1 when placed, 3 after the modify.
		assertEquals("1", history.get(0).quantity);
		assertEquals("3", history.get(1).quantity);
	}
}

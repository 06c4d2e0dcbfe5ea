/*
 * Checks how the loop pauses when no open order of the form's stock is found: with "Order
 * rejected!" after a rejection of that stock, and with "No Open Order exist!" otherwise, writing
 * nothing to the area. It also checks isOrderRejected directly and the KiteException an error
 * reply becomes.
 */
package demo.automation.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrera.kiteconnect.kitehttp.exceptions.KiteException;

import demo.automation.trade.actions.TriggerOrder;

import org.junit.Test;

/**
 * No order of the stock in the form is ever seen open here, so the loop stops by itself after its
 * first pass.
 */
public class StopTest extends WindowTest {

	@Test
	public void pausesWhenTheLatestOrderWasRejected() throws Exception {
		// An order watched before for another stock does not count
		setLtp("NSE:WATCHED", 100);
		// Gives the worker an openOrder of another stock, which must not count for NSE:REJECT.
		String watched = placeSlm("NSE:WATCHED", "BUY", 105);
		fillForm("NSE:WATCHED");
		press("Start");
		waitFor(() -> watched.equals(TradeHome.tradeProcess.openOrder.getOrderId()));
		pauseAndWait();

		setLtp("NSE:REJECT", 100);
		// A BUY triggered below the LTP of 100, which the test expects to be rejected.
		placeSlm("NSE:REJECT", "BUY", 99);
		fillForm("NSE:REJECT");
		press("Start");
		waitFor(() -> TradeHome.statusTxt.getText().startsWith("Order rejected!"));
		synchronized (TradeHome.tradeProcess) {
			assertTrue(TradeHome.statusTextArea.getText().contains("Order rejected at"));
		}
		// The rejection leads to no further order.
		assertEquals(1, orders("NSE:REJECT").size());
	}

	@Test
	public void pausesWithNoOpenOrderWhenTheLatestOrderIsNotARejectionOfTheSymbol() throws Exception {
		setLtp("NSE:EARLIER", 100);
		placeSlm("NSE:EARLIER", "SELL", 101);
		// The day's latest order is then NSE:LATER's, not a rejection of NSE:EARLIER.
		placeSlm("NSE:LATER", "BUY", 105);
		fillForm("NSE:EARLIER");
		String shown = TradeHome.statusTextArea.getText();
		press("Start");
		waitFor(() -> TradeHome.statusTxt.getText().startsWith("No Open Order exist!"));
		synchronized (TradeHome.tradeProcess) {
			assertEquals(shown, TradeHome.statusTextArea.getText());
		}
	}

	@Test
	public void isOrderRejectedFindsAnyRejectionOfTheDayForTheSymbol() throws Exception {
		setLtp("NSE:ANY", 100);
		placeSlm("NSE:ANY", "BUY", 99);
		// A later order that is not rejected does not hide the earlier rejection.
		placeSlm("NSE:ANY", "BUY", 101);
		placeSlm("NSE:NONE", "BUY", 101);
		assertTrue(TriggerOrder.isOrderRejected(broker, "NSE:ANY"));
		assertFalse(TriggerOrder.isOrderRejected(broker, "NSE:NONE"));
	}

	@Test
	public void anErrorReplyReachesTheCallerAsAKiteException() throws Exception {
		try {
			broker.getOrderHistory("unknown");
			fail();
		} catch (KiteException e) {
			assertEquals("Unknown order id unknown", e.getMessage());
			assertEquals(400, e.code);
		}
	}
}

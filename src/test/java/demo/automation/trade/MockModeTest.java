/*
 * Runs the window in mock mode and checks that the prices shown are random values and that the
 * watched order is the fixed mock one, not the order placed with the broker.
 */
package demo.automation.trade;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MockModeTest extends WindowTest {

	/** Shadows the one of WindowTest, so that the window starts with mock=true. */
	@BeforeClass
	public static void startProgram() throws Exception {
		// Set before the window starts, since setting() prefers a system property to the file.
		System.setProperty("mock", "true");
		WindowTest.startProgram();
	}

	static boolean randomPrice(String shown) {
		double price = Double.parseDouble(shown);
		// Bounds are inclusive; parseDouble throws on empty text, hence the non-empty check in the
		// wait.
		return price >= 11 && price <= 20;
	}

	@Test
	public void showsRandomPricesAndWatchesTheFixedMockOrder() throws Exception {
		setLtp("NSE:MOCK", 100);
		placeSlm("NSE:MOCK", "BUY", 105);
		fillForm("NSE:MOCK");
		press("Start");
		waitFor(() -> "orderId".equals(TradeHome.tradeProcess.openOrder.getOrderId()) && !TradeHome.ltpTxt.getText().isEmpty());
		pauseAndWait();
		assertEquals(true, randomPrice(TradeHome.ltpTxt.getText()) && randomPrice(TradeHome.niftyTxt.getText())
				&& randomPrice(TradeHome.sensexTxt.getText()));
		assertEquals("SELL", TradeHome.orderStatusTxt.getText());
		assertEquals(12.5, TradeHome.tradeProcess.openOrder.getPrice(), 0);
	}
}

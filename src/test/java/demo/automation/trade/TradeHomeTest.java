/*
 * Checks that the window holds every control, that Start shows the LTP and the open order's side,
 * which order of the form's stock is watched, and that Pause stops updates until Start runs the
 * loop again.
 */
package demo.automation.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;

import org.junit.Test;

public class TradeHomeTest extends WindowTest {

	@Test
	public void windowShowsTheFormThePricesAndTheButtons() {
		Scene scene = TradeHome.statusTextArea.getScene();
		for (Node control : List.of(TradeHome.stockNameTxt, TradeHome.quantityTxt, TradeHome.userRb, TradeHome.execRb,
				TradeHome.userPriceTxt, TradeHome.execPriceTxt, TradeHome.roundTxt, TradeHome.modifyTxtX,
				TradeHome.modifyTxtY, TradeHome.extendedYesRb, TradeHome.extendedModifyTxtX,
				TradeHome.extendedModifyTxtY, TradeHome.extendedTimesTxt, TradeHome.exitYesRb, TradeHome.exitQtyTxt,
				TradeHome.misProdRb, TradeHome.cncProdRb, TradeHome.niftyTxt, TradeHome.sensexTxt, TradeHome.ltpTxt,
				TradeHome.orderStatusTxt, TradeHome.statusTxt)) {
			assertSame(scene, control.getScene());
		}
		// Radio buttons carry the radio-button style class, so only Start and Pause match .button.
		assertEquals(2, scene.getRoot().lookupAll(".button").size());
	}

	@Test
	public void startShowsTheLtpAndTheSideOfTheOpenOrder() throws Exception {
		setLtp("NSE:PRICE", 100.25);
		placeSlm("NSE:PRICE", "SELL", 95);
		fillForm("NSE:PRICE");
		press("Start");
		waitFor(() -> "100.25".equals(TradeHome.ltpTxt.getText()) && "SELL".equals(TradeHome.orderStatusTxt.getText()));
		pauseAndWait();
	}

	@Test
	public void watchesTheOpenOrderOfTheSymbol() throws Exception {
		setLtp("NSE:WATCH", 100);
		placeSlm("NSE:WATCH", "BUY", 101);
		setLtp("NSE:WATCH", 101);
		// The open order is this later SELL at 95; the earlier BUY and the order of NSE:OTHER are
		// passed over.
		String open = placeSlm("NSE:WATCH", "SELL", 95);
		setLtp("NSE:OTHER", 100);
		placeSlm("NSE:OTHER", "BUY", 105);
		fillForm("NSE:WATCH");
		press("Start");
		waitFor(() -> open.equals(TradeHome.tradeProcess.openOrder.getOrderId()));
		pauseAndWait();
		assertEquals("SELL", TradeHome.tradeProcess.openOrder.getTransactionType());
		assertEquals(95.0, TradeHome.tradeProcess.openOrder.getPrice(), 0);
	}

	@Test
	public void pauseEndsTheLoopAndStartRunsItAgain() throws Exception {
		setLtp("NSE:PAUSE", 50);
		placeSlm("NSE:PAUSE", "BUY", 60);
		fillForm("NSE:PAUSE");
		press("Start");
		// The LTP text follows Double.toString: 100.25 stays as is, 50 shows as 50.0.
		waitFor(() -> "50.0".equals(TradeHome.ltpTxt.getText()));
		pauseAndWait();
		setLtp("NSE:PAUSE", 51);
		// Time for passes to run had the loop gone on; the LTP must still show 50.0.
		Thread.sleep(1500);
		assertEquals("50.0", TradeHome.ltpTxt.getText());
		press("Start");
		waitFor(() -> "51.0".equals(TradeHome.ltpTxt.getText()));
		pauseAndWait();
	}
}

/*
 * Refreshes the shared price holder and shows its values on screen. In mock mode nifty, sensex and
 * last price get random numbers and the status is fixed to SELL. Otherwise only the last price of
 * the entry's instrument is fetched and the status is copied from the entry's stock type.
 */
package demo.automation.trade.actions;

import com.calrera.kiteconnect.KiteConnect;
import com.calrera.kiteconnect.kitehttp.exceptions.KiteException;

import demo.automation.trade.TradeHome;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.text.DecimalFormat;

import javafx.application.Platform;

import org.json.JSONException;

public class GetNiftySensexPrices extends TradeHome {

	public static void getPrices(KiteConnect kiteConnect, TradeEntries tradeEntries) throws KiteException, IOException {

		try {
			if(isMock) {
				DecimalFormat dFormat = new DecimalFormat("###.##");
				// With these bounds (max - min) + 1 is -9, so each value is 20 minus up to 9 times
				// a random fraction. It lands above 11 and at most 20, is cut to at most two
				// decimals by the format, and is parsed back.
				double max = 10.0, min = 20.0;
				globalMarketPrices.setNiftyValue(Double.valueOf(dFormat.format((Math.random() * ((max - min) + 1)) + min)));
				globalMarketPrices.setSensexValue(Double.valueOf(dFormat.format((Math.random() * ((max - min) + 1)) + min)));
				globalMarketPrices.setLtpValue(Double.valueOf(dFormat.format((Math.random() * ((max - min) + 1)) + min)));
				globalMarketPrices.setOrderStatus("SELL");
			} else {
			    String[] markets = {tradeEntries.getStockName()};
			    // Only the last price is fetched here; nifty and sensex keep whatever values the
			    // holder already had.
			    globalMarketPrices.setLtpValue(kiteConnect.getLTP(markets).get(tradeEntries.getStockName()).lastPrice);
			    globalMarketPrices.setOrderStatus(tradeEntries.getStockType());
			}
		} catch (JSONException | IOException | KiteException e) {
			// A failed fetch ends the pass in TradeProcess.run(), which logs it, so that no price
			// shown before is taken as current.
			throw e;
		}

		// The text fields are JavaFX controls, so they are set on the application thread. The
		// holder's values are read when the task runs, not when it is queued.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				niftyTxt.setText(String.valueOf(globalMarketPrices.getNiftyValue()));
				sensexTxt.setText(String.valueOf(globalMarketPrices.getSensexValue()));
				ltpTxt.setText(String.valueOf(globalMarketPrices.getLtpValue()));
				orderStatusTxt.setText(globalMarketPrices.getOrderStatus());
			}
		});
		
	}

}

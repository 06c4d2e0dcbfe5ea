/*
 * Polls an order on a background thread every half second and reworks it. Each pass reads the UI
 * into a fresh TradeEntries, refreshes prices, and asks TriggerOrder whether an order for the
 * entered stock is open. While one is open its details are kept in openOrder; once the order
 * followed before is no longer open, the next order is placed and its price may be shifted against
 * the last traded price, first with the extended X/Y values for a set number of times, then with
 * the normal ones. A rejected order, or no order at all, pauses the loop, and pause() stops
 * polling after the current pass.
 */
package demo.automation.trade;

import com.calrera.kiteconnect.KiteConnect;
import com.calrera.kiteconnect.kitehttp.exceptions.KiteException;

import demo.automation.trade.actions.GetNiftySensexPrices;
import demo.automation.trade.actions.TriggerOrder;
import demo.automation.trade.model.OpenOrderDetails;
import demo.automation.trade.model.TradeEntries;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.application.Platform;

import org.apache.log4j.Logger;

public class TradeProcess extends TradeHome implements Runnable{

	static Logger log = Logger.getLogger(TradeProcess.class);
	int i = 0;
	double progressVal = 0;
	/**
	 * Volatile so that a pause() made from another thread is seen at the loop's next check; the
	 * pass already under way still completes.
	 */
	volatile boolean isRunning = false;
	boolean oddOrder = false;
	KiteConnect kiteConnect;
	/**
	 * Remaining price steps to make with the extended modify values; at zero or below, the normal
	 * modify values are used instead.
	 */
	int extendedOccurances = 0;
	/** Whether extendedOccurances holds the count for the extended mode now on. */
	boolean isExtendedCountSet = false;
	TriggerOrder triggerOrder = new TriggerOrder();
	/**
	 * Last known details of the followed order; it is replaced by each lookup, placement and
	 * modification result.
	 */
	OpenOrderDetails openOrder = new OpenOrderDetails();
	/**
	 * Rebuilt from the UI by validate() at the start of every pass; null before the first pass.
	 */
	TradeEntries tradeEntries;
	/**
	 * Never cleared here, so once an open order has been seen it stays true for the life of this
	 * object.
	 */
	boolean isProcessStarted = false;
	boolean isFirstOrderPlaced = false;

	public TradeProcess(KiteConnect kiteConnect){
		this.kiteConnect = kiteConnect;
	}

	/**
	 * Synchronized on this object, so a second thread calling run() waits until the current loop
	 * ends instead of polling alongside it.
	 */
	@Override
	public synchronized void run() {
		// Set on entry, so a pause() made before run() starts has no effect.
		isRunning =true;
		String timeStamp;
		boolean isStockOpen,isStockRejected;

		while(isRunning){
			try{
				// Sleeping first spaces the broker calls about half a second apart plus the time
				// each pass takes; an interrupt here is caught below and the loop goes on.
				Thread.sleep(500);
				++i;
				// 1. Validate for input values.
				boolean isValid = validate();
				isValid = true;
				if(!isValid){
					pause();
					System.out.println("--Paused--");
					continue;
				}
				progressVal = progressVal+1.5;

				// 2. Get current prices
				GetNiftySensexPrices.getPrices(kiteConnect,tradeEntries);

				// 3. Check if Order placed already
				isStockOpen = triggerOrder.isOrderByNameOpen(kiteConnect,tradeEntries);
				// If Order Exists
				if(isStockOpen){
					// Seeing an open order of the stock at least once is what later lets a closed
					// one trigger the next placement; one watched for another stock does not.
					openOrder = triggerOrder.getOpenOrderDetail(kiteConnect,tradeEntries.getStockName());
					isProcessStarted = true;
				}
				// If Order not open
				else{
					// Whitespace is stripped from the entered name before a case-insensitive match
					// with EXCHANGE:SYMBOL from the last open order; for example " NSE : ABC "
					// becomes "NSE:ABC" and matches exchange NSE with name ABC.
					if(isProcessStarted && tradeEntries.getStockName().replaceAll("\\s", "")
							.equalsIgnoreCase(openOrder.getExchange()+":"+openOrder.getStockName())){
						// Previous order is no longer open, place the next one
						openOrder = triggerOrder.placeStockOrder(kiteConnect,openOrder,tradeEntries,isFirstOrderPlaced);
						// Set by the first placement with extended on, and 0 while it is off;
						// hasExtendedOccurances() counts it down across placements.
						if(!isExtendedCountSet || !tradeEntries.isExtendedEnabled())
							extendedOccurances = tradeEntries.isExtendedEnabled()? tradeEntries.getExtendedOccurance() : 0;
						// Keeps later placements counting down rather than reloading the count;
						// switching extended off resets it, and switching it back on reloads the
						// full count.
						isExtendedCountSet = tradeEntries.isExtendedEnabled();
						double lTPValue = 0;
						// A null text leaves the LTP at 0; a non-numeric text throws here, after
						// the placement, so that pass makes no price adjustment.
						if (ltpTxt.getText() != null)
							lTPValue = Double.valueOf(ltpTxt.getText());
						// Example: with extended on and 3 occurrences, each placement whose LTP
						// check passes uses the extended values and takes one off; once the count
						// reaches 0, the normal values apply.
						if(extendedOccurances > 0 ){
							hasExtendedOccurances(lTPValue);
						}else{
							if(extendedOccurances < 1){
								// Set after placeStockOrder has run, so the exit quantity reaches
								// the modification below, not the order just placed.
								if(tradeEntries.isExitEnabled())
									tradeEntries.setStockQuantity(tradeEntries.getExitQuantity());
								System.out.println(tradeEntries.toString());
								log.info(tradeEntries.toString());
								noExtendedOccurances(lTPValue);
							}
						}
					}else{
						//Check if isOrderRejected
						isStockRejected = triggerOrder.isOrderByNameRejected(kiteConnect,tradeEntries);
						if(isStockRejected){
							// Pausing ends the loop after this pass, so this status stays until
							// run() is started again.
							pause();
							// Day, month abbreviation and year, an underscore, then 24-hour time
							// to the second, in the default locale and time zone.
							timeStamp = new SimpleDateFormat("ddMMMyyyy_HHmmss").format(Calendar.getInstance().getTime());
							// A separate local is needed because timeStamp is reassigned in the
							// loop and so cannot be captured by the lambda.
							String rejectedAt = "\nOrder rejected at "+timeStamp;
							// Controls are changed on the JavaFX application thread, as in getPrices().
							Platform.runLater(() -> {
								statusTextArea.appendText(rejectedAt);
								statusTxt.setText("Order rejected! Please pause and update values");
							});
							System.out.println("Order rejected! Please pause and update values"+tradeEntries.toString());
							log.info("Order rejected! Please pause and update values"+tradeEntries.toString());
						}else{
							// Also reached before any open order has been seen, so starting with
							// no open order pauses on the first pass.
							pause();
							Platform.runLater(() -> statusTxt.setText("No Open Order exist! Click pause/stop button"));
							System.out.println("No Open Order exist! Click pause/stop button");
							log.info("No Open Order exist! Click pause/stop button");
						}
					}
				}

			}catch(Exception ex){
				// Any failure is logged and polling continues; isRunning is left unchanged.
				log.error("Exception occured!"+ex.getMessage()+";"+ex.getCause());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Applies one step with the normal values. Example: BUY at 100 with Y=2 and X=1 gives a
	 * compare price of 98; an LTP of 97.5 compares as -1, so the price becomes 99 and is sent to
	 * autoModifyExistingOrder.
	 */
	private void noExtendedOccurances(double lTPValue) throws KiteException, IOException {
		double comparePrice;
		Double adjustedPrice = 0.0;
		int compareValue;
		// Case-insensitive, so "buy" also counts; every other value takes the sell branch.
		if(openOrder.getTransactionType().equalsIgnoreCase("BUY")){
			comparePrice = openOrder.getPrice() - tradeEntries.getModifyValueY();
			// Double.compare puts NaN above every number, so a NaN LTP never triggers this BUY
			// step, though it does trigger the sell one.
			compareValue = Double.compare(lTPValue,comparePrice);
			System.out.println("NoExt-BUY--LTP="+lTPValue+"|cmpPrice="+comparePrice+"|cmpVal="+compareValue);
			log.info("NoExt-BUY--LTP="+lTPValue+"|cmpPrice="+comparePrice+"|cmpVal="+compareValue);
			if(compareValue <= 0){
				//buy-> original price-ModifyValueX
				adjustedPrice = openOrder.getPrice() - tradeEntries.getModifyValueX();
				// The new price is set on openOrder before the call so the modification carries
				// it; the returned object then replaces openOrder.
				openOrder.setPrice(adjustedPrice);
				System.out.println("NoExt-BUY-automodifyingOrder.."+openOrder.toString());
				log.info("NoExt-BUY-automodifyingOrder.."+openOrder.toString());
				openOrder = triggerOrder.autoModifyExistingOrder(kiteConnect,
						openOrder,tradeEntries,extendedOccurances);
				log.info("After NoExt-BUY-automodifyingOrder.."+openOrder.toString());
			}
		}//if sell
		else{
			comparePrice = openOrder.getPrice() + tradeEntries.getModifyValueY();
			compareValue = Double.compare(lTPValue,comparePrice);
			System.out.println("NoExt-SELL--LTP="+lTPValue+"|cmpPrice="+comparePrice+"|cmpVal="+compareValue);
			log.info("NoExt-SELL--LTP="+lTPValue+"|cmpPrice="+comparePrice+"|cmpVal="+compareValue);
			// Inclusive, so an LTP exactly at price plus Y triggers: SELL at 100 with Y=2 and X=1
			// moves to 101 once LTP reaches 102.
			if(compareValue >= 0){
				adjustedPrice = openOrder.getPrice() + tradeEntries.getModifyValueX();
				openOrder.setPrice(adjustedPrice);
				System.out.println("NoExt-SELL-automodifyingOrder.."+openOrder.toString());
				log.info("NoExt-SELL-automodifyingOrder.."+openOrder.toString());
				openOrder = triggerOrder.autoModifyExistingOrder(kiteConnect,
						openOrder,tradeEntries,extendedOccurances);
				log.info("After NoExt-SELL-automodifyingOrder.."+openOrder.toString());
			}
		}
	}

	/**
	 * Same checks as noExtendedOccurances but with the extended X and Y values; one occurrence is
	 * used only when a modification is sent, so a pass where LTP has not crossed leaves the count
	 * unchanged.
	 */
	private void hasExtendedOccurances(double lTPValue) throws KiteException, IOException {
		double comparePrice;
		Double adjustedPrice = 0.0;
		int compareValue;
		if(openOrder.getTransactionType().equalsIgnoreCase("BUY")){
			comparePrice = openOrder.getPrice() - tradeEntries.getExtendedModifyValueY();
			compareValue = Double.compare(lTPValue,comparePrice);
			System.out.println("BUY--LTP="+lTPValue+"|cmpPrice="+comparePrice+"|cmpVal="+compareValue);
			log.info("BUY--LTP="+lTPValue+"|cmpPrice="+comparePrice+"|cmpVal="+compareValue);
			if(compareValue <= 0){
				//buy-> original price-ExtendedModifyValueX
				adjustedPrice = openOrder.getPrice() - tradeEntries.getExtendedModifyValueX();
				openOrder.setPrice(adjustedPrice);
				System.out.println("BUY-automodifyingOrder.."+openOrder.toString());
				log.info("BUY-automodifyingOrder.."+openOrder.toString());
				// The call receives the count before this step's decrement, for example 3 on the
				// first of three; if it throws, the decrement is skipped.
				openOrder = triggerOrder.autoModifyExistingOrder(kiteConnect,
						openOrder,tradeEntries,extendedOccurances);
				extendedOccurances--;
				log.info("After BUY-automodifyingOrder.."+openOrder.toString());
			}
		}//if sell
		else{
			comparePrice = openOrder.getPrice() + tradeEntries.getExtendedModifyValueY();
			compareValue = Double.compare(lTPValue,comparePrice);
			System.out.println("SELL--LTP="+lTPValue+"|cmpPrice="+comparePrice+"|cmpVal="+compareValue);
			log.info("SELL--LTP="+lTPValue+"|cmpPrice="+comparePrice+"|cmpVal="+compareValue);
			if(compareValue >= 0){
				adjustedPrice = openOrder.getPrice() + tradeEntries.getExtendedModifyValueX();
				openOrder.setPrice(adjustedPrice);
				System.out.println("SELL-automodifyingOrder.."+openOrder.toString());
				log.info("SELL-automodifyingOrder.."+openOrder.toString());
				openOrder = triggerOrder.autoModifyExistingOrder(kiteConnect,
						openOrder,tradeEntries,extendedOccurances);
				log.info("After - SELL-automodifyingOrder.."+openOrder.toString());
				extendedOccurances--;
			}
		}
	}

	/**
	 * Not synchronized, so it can run while run() holds the lock; it only clears the flag, and the
	 * loop exits after finishing its current pass.
	 */
	public void pause(){
		isRunning = false;
	}

	/**
	 * Reads the values entered in the UI into tradeEntries.
	 * @return always true
	 */
	private boolean validate() {
		boolean isValid = true;

		boolean isUserPriceSelected = userRb.isSelected();
		// Fields are parsed only for selected options, so text in an unselected one is ignored; a
		// bad value in a selected one throws, which run() logs, and that pass ends before any
		// price or order call.
		Double userPrice = isUserPriceSelected?Double.valueOf(userPriceTxt.getText()):0d;

		boolean isExecPriceSelected = execRb.isSelected();
		Double execPrice = 0d;
		Integer rounded_off = 0;
		if(isExecPriceSelected){
			execPrice = Double.valueOf(execPriceTxt.getText());
			rounded_off = Integer.parseInt(roundTxt.getText());
		}

		boolean isExtendedEnabled = extendedYesRb.isSelected();
		Double extendedXPrice = 0d;
		Double extendedYPrice = 0d;
		Integer extendedOccurance = 0;
		if(isExtendedEnabled){
			extendedXPrice = Double.valueOf(extendedModifyTxtX.getText());
			extendedYPrice = Double.valueOf(extendedModifyTxtY.getText());
			extendedOccurance = Integer.parseInt(extendedTimesTxt.getText());
		}
		boolean isExitEnabled = exitYesRb.isSelected();
		Integer exitQuantity = isExitEnabled?Integer.valueOf(exitQtyTxt.getText()):0;

		if(isValid) {
			// The CNC label is used whenever MIS is not selected, even if neither option is.
			String product = misProdRb.isSelected()?misProdRb.getText():cncProdRb.getText();
			// A new object each call, discarding any quantity override set on the previous one; the
			// side found by the previous pass's lookup is kept, so that getPrices() can show it.
			tradeEntries = new TradeEntries(
					stockNameTxt.getText(),
					product,
					Integer.valueOf(quantityTxt.getText()),
					isUserPriceSelected,
					userPrice,
					execPrice,
					rounded_off,
					isExtendedEnabled,
					extendedXPrice,
					extendedYPrice,
					extendedOccurance,
					Double.valueOf(modifyTxtX.getText()),
					Double.valueOf(modifyTxtY.getText()),
					tradeEntries == null ? null : tradeEntries.getStockType(),
					isExitEnabled,
					exitQuantity);
		}
		return isValid;
	}
}

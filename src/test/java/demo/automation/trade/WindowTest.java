package demo.automation.trade;

import static org.junit.Assert.assertTrue;

import com.calrera.kiteconnect.KiteConnect;
import com.calrera.kiteconnect.utils.Constants;
import com.calrera.models.Order;
import com.calrera.models.OrderParams;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Button;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Starts the stand-in broker of stubs/ on a free port and the real window pointed at it, once for
 * each test class (each runs in a JVM of its own). The tests fill the form and press the buttons.
 */
public abstract class WindowTest {

	static String root;
	/** The tests' own client, for what a person does at the broker: placing orders and reading them. */
	static KiteConnect broker;

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void startProgram() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// StandInBroker is in the default package, which a class in a named package cannot import,
		// so it is reached by name through reflection.
		Class.forName("StandInBroker").getMethod("main", String[].class).invoke(null, (Object) new String[] {"" + port});
		root = "http://localhost:" + port;
		System.setProperty("root_url", root);
		broker = new KiteConnect("test", "test", root);
		Thread program = new Thread(() -> TradeHome.main(new String[0]));
		// Daemon, so this thread cannot keep the JVM alive once the tests end.
		program.setDaemon(true);
		program.start();
		waitFor(() -> TradeHome.tradeProcess != null);
		// This empty action can only run after the FX thread has finished the program's start-up
		// work queued ahead of it.
		fx(() -> {}); // runs once start() has returned
	}

	/** Fills the form for the executed price with offset 2, no rounding, X 0.5 and Y 100, extended and exit No. */
	static void fillForm(String stock) throws Exception {
		fx(() -> {
			TradeHome.stockNameTxt.setText(stock);
			TradeHome.quantityTxt.setText("1");
			TradeHome.execRb.setSelected(true);
			TradeHome.execPriceTxt.setText("2");
			TradeHome.roundTxt.setText("0");
			TradeHome.modifyTxtX.setText("0.5");
			TradeHome.modifyTxtY.setText("100");
			// These select the first toggle of each group, whichever button that is, not the named
			// buttons.
			TradeHome.extendedYesRb.getToggleGroup().getToggles().get(0).setSelected(true);
			TradeHome.exitYesRb.getToggleGroup().getToggles().get(0).setSelected(true);
		});
	}

	static void press(String text) throws Exception {
		// This fires every button whose text matches, and does nothing if none matches.
		fx(() -> TradeHome.statusTextArea.getScene().getRoot().lookupAll(".button").stream()
				.filter(node -> text.equals(((Button) node).getText())).forEach(node -> ((Button) node).fire()));
	}

	/** Presses Pause and waits until the pass that is running has ended. */
	static void pauseAndWait() throws Exception {
		press("Pause");
		// The empty block returns only once no other thread holds the monitor of tradeProcess.
		synchronized (TradeHome.tradeProcess) {
		}
	}

	static void fx(Runnable action) throws Exception {
		FutureTask<Void> task = new FutureTask<>(action, null);
		Platform.runLater(task);
		// This blocks the caller until the action has run, and rethrows its exception wrapped in
		// an ExecutionException. Calling it from the FX thread would never return.
		task.get();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is polled every 100 ms, and the test fails after 10 s.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/** Moves the market through the stand-in's own route. */
	static void setLtp(String instrument, double lastPrice) throws Exception {
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(root + "/ltp"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("i=" + instrument + "&last_price=" + lastPrice)).build(),
				HttpResponse.BodyHandlers.discarding());
	}

	static String placeSlm(String instrument, String side, double trigger) throws Exception {
		OrderParams params = new OrderParams();
		// The instrument is written as EXCHANGE:SYMBOL, so "NSE:ABC" gives exchange NSE and symbol
		// ABC. Without a colon, this throws.
		params.exchange = instrument.split(":")[0];
		params.tradingsymbol = instrument.split(":")[1];
		params.transactionType = side;
		params.quantity = 1;
		params.product = "MIS";
		params.orderType = Constants.ORDER_TYPE_SLM;
		params.validity = Constants.VALIDITY_DAY;
		params.triggerPrice = trigger;
		return broker.placeOrder(params, Constants.VARIETY_REGULAR).orderId;
	}

	/** The latest state of the instrument's orders at the stand-in, in the order they were placed. */
	static List<Order> orders(String instrument) throws Exception {
		List<Order> orders = broker.getOrders();
		orders.removeIf(order -> !instrument.equals(order.exchange + ":" + order.tradingSymbol));
		return orders;
	}
}

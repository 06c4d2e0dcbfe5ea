/*
 * Builds the trading window and hands the work to one TradeProcess. start reads trade.properties,
 * where a system property of the same key wins, sets isMock and creates the TradeProcess over a
 * KiteConnect built from api_key, access_token and root_url. It then lays out the form on the
 * left, the read-only prices and status area in the centre and the two buttons at the bottom,
 * storing each control in a static field. Start runs tradeProcess on a new daemon thread and Pause
 * calls its pause(). The static fields stay null until start has run.
 */
package demo.automation.trade;

import com.calrera.kiteconnect.KiteConnect;

import demo.automation.trade.model.MarketPrices;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Properties;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * The window: the form, the prices, the status line and area, and the Start and Pause buttons. The
 * controls are static so that TradeProcess and the actions, which extend this class, read and update
 * them.
 */
public class TradeHome extends Application {

	/** Read at start from the working directory; a system property of the same name overrides each key. */
	static final String SETTINGS_FILE = "trade.properties";

	protected static TextField stockNameTxt, quantityTxt, userPriceTxt, execPriceTxt, roundTxt, modifyTxtX, modifyTxtY,
			extendedModifyTxtX, extendedModifyTxtY, extendedTimesTxt, exitQtyTxt;
	protected static TextField niftyTxt, sensexTxt, ltpTxt, orderStatusTxt, statusTxt;
	protected static RadioButton userRb, execRb, extendedYesRb, exitYesRb, misProdRb, cncProdRb;
	protected static TextArea statusTextArea;
	protected static boolean isMock;
	protected static MarketPrices globalMarketPrices = new MarketPrices();
	/**
	 * Created once in start; every Start press runs this same instance on a fresh thread, so its
	 * state carries over between runs.
	 */
	static TradeProcess tradeProcess;

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) throws IOException {
		Properties settings = new Properties();
		// A missing or unreadable file throws out of start before any control exists, and the
		// window never opens.
		try (Reader reader = new FileReader(SETTINGS_FILE)) {
			settings.load(reader);
		}
		// parseBoolean gives false for null or any text but "true" in any case, so an absent mock
		// key means live mode.
		isMock = Boolean.parseBoolean(setting(settings, "mock"));
		tradeProcess = new TradeProcess(new KiteConnect(setting(settings, "api_key"),
				setting(settings, "access_token"), setting(settings, "root_url")));

		GridPane form = grid();
		stockNameTxt = field(form, "Stock (EXCHANGE:SYMBOL)");
		quantityTxt = field(form, "Quantity");
		// choice returns the buttons in the order of its texts and selects the first, so Executed
		// price, No, No and MIS are the defaults.
		RadioButton[] priceFrom = choice(form, "Trigger from", "Executed price", "User price");
		execRb = priceFrom[0];
		userRb = priceFrom[1];
		userPriceTxt = field(form, "User price");
		execPriceTxt = field(form, "Executed offset");
		roundTxt = field(form, "Round value");
		modifyTxtX = field(form, "Modify by X");
		modifyTxtY = field(form, "When LTP moved Y");
		// Only the Yes button is kept; No being selected reads as extendedYesRb not selected.
		extendedYesRb = choice(form, "Extended", "No", "Yes")[1];
		extendedModifyTxtX = field(form, "Extended X");
		extendedModifyTxtY = field(form, "Extended Y");
		extendedTimesTxt = field(form, "Extended times");
		exitYesRb = choice(form, "Exit", "No", "Yes")[1];
		exitQtyTxt = field(form, "Exit quantity");
		RadioButton[] product = choice(form, "Product", "MIS", "CNC");
		misProdRb = product[0];
		cncProdRb = product[1];

		GridPane prices = grid();
		niftyTxt = field(prices, "Nifty");
		sensexTxt = field(prices, "Sensex");
		ltpTxt = field(prices, "LTP");
		orderStatusTxt = field(prices, "Order");
		statusTxt = field(prices, "Status");
		for (TextField shown : List.of(niftyTxt, sensexTxt, ltpTxt, orderStatusTxt, statusTxt)) {
			shown.setEditable(false);
			shown.setFocusTraversable(false);
		}
		statusTextArea = new TextArea();
		statusTextArea.setEditable(false);
		statusTextArea.setPrefRowCount(12);
		// getRowCount is the first free row here, so the area sits under Status and spans both
		// columns.
		prices.add(statusTextArea, 0, prices.getRowCount(), 2, 1);

		Button startBtn = new Button("Start");
		startBtn.setOnAction(event -> {
			statusTxt.setText("Running");
			Thread worker = new Thread(tradeProcess, "trade-process");
			// A running loop then does not keep the JVM alive after the window closes.
			worker.setDaemon(true);
			worker.start();
		});
		Button pauseBtn = new Button("Pause");
		pauseBtn.setOnAction(event -> {
			tradeProcess.pause();
			statusTxt.setText("Paused");
		});
		HBox buttons = new HBox(10, startBtn, pauseBtn);
		buttons.setPadding(new Insets(10));

		// The arguments are centre, top, right, bottom and left: prices in the middle, buttons
		// below, form on the left.
		BorderPane root = new BorderPane(prices, null, null, buttons, form);
		stage.setTitle("Stop-loss trade");
		stage.setScene(new Scene(root));
		stage.show();
	}

	private static String setting(Properties settings, String key) {
		// The system property wins over the file; a key found in neither gives null.
		return System.getProperty(key, settings.getProperty(key));
	}

	private static GridPane grid() {
		GridPane grid = new GridPane();
		grid.setHgap(8);
		grid.setVgap(6);
		grid.setPadding(new Insets(10));
		return grid;
	}

	/** Adds a labelled text field as the next row. */
	private static TextField field(GridPane grid, String label) {
		TextField field = new TextField();
		// getRowCount is the next free row, 0 on an empty grid, so rows stack in call order.
		grid.addRow(grid.getRowCount(), new Label(label), field);
		return field;
	}

	/** Adds a row of radio buttons in one toggle group, the first selected. */
	private static RadioButton[] choice(GridPane grid, String label, String... texts) {
		ToggleGroup group = new ToggleGroup();
		HBox row = new HBox(10);
		RadioButton[] buttons = new RadioButton[texts.length];
		for (int i = 0; i < texts.length; i++) {
			buttons[i] = new RadioButton(texts[i]);
			buttons[i].setToggleGroup(group);
			row.getChildren().add(buttons[i]);
		}
		// texts must not be empty: with none, buttons[0] throws ArrayIndexOutOfBoundsException.
		buttons[0].setSelected(true);
		grid.addRow(grid.getRowCount(), new Label(label), row);
		return buttons;
	}
}

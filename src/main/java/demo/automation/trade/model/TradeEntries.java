/*
 * Snapshot of the form as boxed values, built through one sixteen-argument positional constructor.
 * Neighbouring parameters often share a type, such as the four Doubles from extendedModifyValueX
 * to modifyValueY, so swapped arguments still compile. Only stockQuantity and stockType can change
 * after construction.
 */
package demo.automation.trade.model;

/**
 * The values of the form, read anew on every pass of TradeProcess.
 */
public class TradeEntries {

	private String stockName;
	private String stockProduct;
	private Integer stockQuantity;
	/**
	 * When true the follow-up trigger is userPriceValue as given, 1300.0 in the tests; when false
	 * it is the LTP moved by executedPriceValue, e.g. 1234.6 + 2.0 = 1236.6 for a follow-up BUY.
	 */
	private boolean userPrice;
	private Double userPriceValue;
	private Double executedPriceValue;
	/**
	 * 0 leaves the trigger unrounded; in the tests 5 turns 1236.6 into 1237.0.
	 */
	private Integer roundValue;
	/**
	 * While enabled and occurrences remain, the extended X and Y take the place of modifyValueX
	 * and Y; once used up, the plain ones apply again.
	 */
	private boolean extendedEnabled;
	private Double extendedModifyValueX;
	private Double extendedModifyValueY;
	private Integer extendedOccurance;
	/**
	 * The trigger moves by X when the LTP has moved by Y: with X 0.5, a SELL at 99.0 becomes 99.5.
	 */
	private Double modifyValueX;
	private Double modifyValueY;
	private String stockType;
	/**
	 * When enabled, exitQuantity replaces the quantity of the modify: 1 on placing, 3 after.
	 */
	private boolean exitEnabled;
	private Integer exitQuantity;

	public TradeEntries(String stockName, String stockProduct, Integer stockQuantity, boolean userPrice,
			Double userPriceValue, Double executedPriceValue, Integer roundValue, boolean extendedEnabled,
			Double extendedModifyValueX, Double extendedModifyValueY, Integer extendedOccurance, Double modifyValueX,
			Double modifyValueY, String stockType, boolean exitEnabled, Integer exitQuantity) {
		this.stockName = stockName;
		this.stockProduct = stockProduct;
		this.stockQuantity = stockQuantity;
		this.userPrice = userPrice;
		this.userPriceValue = userPriceValue;
		this.executedPriceValue = executedPriceValue;
		this.roundValue = roundValue;
		this.extendedEnabled = extendedEnabled;
		this.extendedModifyValueX = extendedModifyValueX;
		this.extendedModifyValueY = extendedModifyValueY;
		this.extendedOccurance = extendedOccurance;
		this.modifyValueX = modifyValueX;
		this.modifyValueY = modifyValueY;
		this.stockType = stockType;
		this.exitEnabled = exitEnabled;
		this.exitQuantity = exitQuantity;
	}

	public String getStockName() {
		return stockName;
	}

	public String getStockProduct() {
		return stockProduct;
	}

	public Integer getStockQuantity() {
		return stockQuantity;
	}

	public void setStockQuantity(Integer stockQuantity) {
		this.stockQuantity = stockQuantity;
	}

	public boolean isUserPrice() {
		return userPrice;
	}

	public Double getUserPriceValue() {
		return userPriceValue;
	}

	public Double getExecutedPriceValue() {
		return executedPriceValue;
	}

	public Integer getRoundValue() {
		return roundValue;
	}

	public boolean isExtendedEnabled() {
		return extendedEnabled;
	}

	public Double getExtendedModifyValueX() {
		return extendedModifyValueX;
	}

	public Double getExtendedModifyValueY() {
		return extendedModifyValueY;
	}

	public Integer getExtendedOccurance() {
		return extendedOccurance;
	}

	public Double getModifyValueX() {
		return modifyValueX;
	}

	public Double getModifyValueY() {
		return modifyValueY;
	}

	public String getStockType() {
		return stockType;
	}

	public void setStockType(String stockType) {
		this.stockType = stockType;
	}

	public boolean isExitEnabled() {
		return exitEnabled;
	}

	public Integer getExitQuantity() {
		return exitQuantity;
	}

	@Override
	public String toString() {
		return "TradeEntries [stockName=" + stockName + ", stockProduct=" + stockProduct + ", stockQuantity="
				+ stockQuantity + ", userPrice=" + userPrice + ", userPriceValue=" + userPriceValue
				+ ", executedPriceValue=" + executedPriceValue + ", roundValue=" + roundValue + ", extendedEnabled="
				+ extendedEnabled + ", extendedModifyValueX=" + extendedModifyValueX + ", extendedModifyValueY="
				+ extendedModifyValueY + ", extendedOccurance=" + extendedOccurance + ", modifyValueX="
				+ modifyValueX + ", modifyValueY=" + modifyValueY + ", stockType=" + stockType + ", exitEnabled="
				+ exitEnabled + ", exitQuantity=" + exitQuantity + "]";
	}
}

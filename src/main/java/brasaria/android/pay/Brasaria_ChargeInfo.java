/*
 * Brasaria_Pay_Console builds one of these for each payment and stores it in
 * Brasaria_Entry_Model.mChargeInfo. RequestOrder then sets the order id on its worker thread, and
 * Brasaria_Statics reads it back for the game's callbacks.
 */
package brasaria.android.pay;

/**
 * One payment as the game asked for it in Brasaria_Pay_Console, with the pay server's order id.
 */
public class Brasaria_ChargeInfo {
	/**
	 * Stays null until RequestOrder sets it. It also stays null offline, or when the server's
	 * answer has no order_id, and the game then gets a null orderId.
	 */
	private String orderId;
	private String currencyPrice;
	private String currencyType;
	private String propId;
	private String propName;
	private String virtualCoinUnit;
	private String virtualCoin;

	public Brasaria_ChargeInfo(String propId, String currencyPrice, String currencyType, String propName,
			String virtualCoinUnit, String virtualCoin) {
		this.propId = propId;
		this.currencyPrice = currencyPrice;
		this.currencyType = currencyType;
		this.propName = propName;
		this.virtualCoinUnit = virtualCoinUnit;
		this.virtualCoin = virtualCoin;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCurrencyPrice() {
		return currencyPrice;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getPropId() {
		return propId;
	}

	public String getPropName() {
		return propName;
	}

	public String getVirtualCoinUnit() {
		return virtualCoinUnit;
	}

	public String getVirtualCoin() {
		return virtualCoin;
	}
}

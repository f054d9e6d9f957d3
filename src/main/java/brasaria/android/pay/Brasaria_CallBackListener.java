package brasaria.android.pay;

/**
 * What the game hears from the SDK: the result of Brasaria_Init and of each payment.
 */
public interface Brasaria_CallBackListener {
	/**
	 * Goes to the listener passed last to Brasaria_Init or Brasaria_Pay_Console, because each of
	 * them replaces the listener.
	 */
	void Brasaria_InitSuccess();

	/**
	 * @param code the channel's failure code
	 */
	void Brasaria_InitFail(int code);

	/**
	 * @param orderId the order that was paid
	 */
	void Brasaria_PaySuccess(String orderId);

	/**
	 * @param code 102 for a failed payment, 103 for one the player cancelled
	 * @param orderId the order that was not paid, or null when no order was made
	 */
	void Brasaria_PayFail(int code, String orderId);
}

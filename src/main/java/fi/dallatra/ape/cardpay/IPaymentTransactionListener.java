package fi.dallatra.ape.cardpay;

/**
 * Events of a card payment, told by NetsCardPaymentService to the screen that runs the payment.
 * They may arrive on any thread.
 */
public interface IPaymentTransactionListener {

	/**
	 * The payment has ended.
	 * @param success true when the payment was accepted
	 * @param archiveID the terminal's reference of an accepted payment; "" when it failed
	 */
	void onCardPaymentFinished(boolean success, String archiveID);

	/**
	 * The terminal shows a new text (instructions for the customer or the driver).
	 */
	void onDisplayCardPaymentText(String displayText);

	/**
	 * The terminal is ready for a new transaction.
	 */
	void onTerminalReady();
}

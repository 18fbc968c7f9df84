package fi.dallatra.ape.cardpay;

/**
 * Identity of the connected payment terminal, read by NetsCardPaymentService when the terminal
 * reports ready.
 */
public class PaymentTerminalInfoPackage {

	public String TerminalID;
	public String TerminalSerialNo;
	public String TerminalVersion;

	/**
	 * One line per field, for the terminal status dialog and the log.
	 */
	@Override
	public String toString() {
		return "Päätteen tunnus: " + TerminalID
				+ "\nSarjanumero: " + TerminalSerialNo
				+ "\nOhjelmistoversio: " + TerminalVersion;
	}
}

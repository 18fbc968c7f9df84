/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.client), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls; the terminal itself is simulated by BaxiCtrl.
 */
package eu.nets.baxi.client;

/** A piece of the customer receipt; the pieces are joined as they come. */
public class PrintTextEventArgs {
    private final String printText;

    public PrintTextEventArgs(String printText) {
        this.printText = printText;
    }

    public String getPrintText() {
        return printText;
    }
}

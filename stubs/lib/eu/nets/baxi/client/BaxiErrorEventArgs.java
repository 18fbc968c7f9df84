/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.client), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls; the terminal itself is simulated by BaxiCtrl.
 */
package eu.nets.baxi.client;

public class BaxiErrorEventArgs {
    private final int errorCode;
    private final String errorString;

    public BaxiErrorEventArgs(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}

/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.client), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls; the terminal itself is simulated by BaxiCtrl.
 */
package eu.nets.baxi.client;

/**
 * The outcome of an operation. Result: 0 = financial transaction approved, 1 = administrative
 * operation done, 2 = rejected (see the rejection reason).
 */
public class LocalModeEventArgs {
    private final int result;
    private final int totalAmount;
    private final String stanAuth;
    private final String rejectionReason;

    public LocalModeEventArgs(int result, int totalAmount, String stanAuth, String rejectionReason) {
        this.result = result;
        this.totalAmount = totalAmount;
        this.stanAuth = stanAuth;
        this.rejectionReason = rejectionReason;
    }

    public int getResult() {
        return result;
    }

    /** In cents. */
    public int getTotalAmount() {
        return totalAmount;
    }

    /** The STAN (6 digits) followed by the authorisation code (6 characters); "" when rejected. */
    public String getStanAuth() {
        return stanAuth;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }
}

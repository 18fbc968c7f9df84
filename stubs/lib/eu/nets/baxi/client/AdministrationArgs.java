/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.client), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls; the terminal itself is simulated by BaxiCtrl.
 */
package eu.nets.baxi.client;

/**
 * An administrative operation. AdmCode 12594 (0x3132) cancels the ongoing transaction, 12600
 * (0x3138) sends the stored transactions to the host.
 */
public class AdministrationArgs {
    public int AdmCode;
    public String OperID;
    public String OptionalData;

    public AdministrationArgs() {
    }

    public AdministrationArgs(int admCode, String operID, String optionalData) {
        this.AdmCode = admCode;
        this.OperID = operID;
        this.OptionalData = optionalData;
    }
}

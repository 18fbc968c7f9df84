/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.client), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls; the terminal itself is simulated by BaxiCtrl.
 */
package eu.nets.baxi.client;

public class SendJsonArgs {
    private final String jsonData;

    public SendJsonArgs(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return jsonData;
    }
}

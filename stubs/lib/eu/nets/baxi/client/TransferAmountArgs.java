/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.client), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls; the terminal itself is simulated by BaxiCtrl.
 */
package eu.nets.baxi.client;

/**
 * A financial transaction. Types: 48 (0x30) purchase, 50 (0x32) refund, 64 (0x40) purchase
 * approved by phone with a manual authorisation code. Amounts are in cents.
 */
public class TransferAmountArgs {
    private String operID;
    private int type1;
    private int amount1;
    private int type2;
    private int amount2;
    private int type3;
    private int amount3;
    private String hostData;
    private String articleDetails;
    private String paymentConditionCode;
    private String authCode;

    public TransferAmountArgs() {
    }

    public void setOperID(String operID) { this.operID = operID; }
    public String getOperID() { return operID; }

    public void setType1(int type1) { this.type1 = type1; }
    public int getType1() { return type1; }
    public void setAmount1(int amount1) { this.amount1 = amount1; }
    public int getAmount1() { return amount1; }

    public void setType2(int type2) { this.type2 = type2; }
    public int getType2() { return type2; }
    public void setAmount2(int amount2) { this.amount2 = amount2; }
    public int getAmount2() { return amount2; }

    public void setType3(int type3) { this.type3 = type3; }
    public int getType3() { return type3; }
    public void setAmount3(int amount3) { this.amount3 = amount3; }
    public int getAmount3() { return amount3; }

    public void setHostData(String hostData) { this.hostData = hostData; }
    public String getHostData() { return hostData; }

    public void setArticleDetails(String articleDetails) { this.articleDetails = articleDetails; }
    public String getArticleDetails() { return articleDetails; }

    public void setPaymentConditionCode(String paymentConditionCode) { this.paymentConditionCode = paymentConditionCode; }
    public String getPaymentConditionCode() { return paymentConditionCode; }

    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public String getAuthCode() { return authCode; }
}

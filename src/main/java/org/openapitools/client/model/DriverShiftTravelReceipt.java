/*
 * Holds one driver-shift travel receipt as a Gson-mapped data object. Each field is filled from
 * the JSON key named in its @SerializedName, and a key missing from the JSON leaves that field
 * null. Equality, hashing and the text form all cover the same five fields. As a result, two
 * receipts with equal field values behave as the same key in hash-based collections.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

@ApiModel(
        description = ""
)
public class DriverShiftTravelReceipt implements Serializable {
    @SerializedName("receiptId")
    private String receiptId = null;
    /**
     * Compared in equals by Date.equals, which matches on the millisecond instant.
     */
    @SerializedName("receiptDateTime")
    private Date receiptDateTime = null;
    @SerializedName("receiptSum")
    private Float receiptSum = null;
    @SerializedName("paymentType")
    private String paymentType = null;
    @SerializedName("driverPaymentAmount")
    private Float driverPaymentAmount = null;

    public DriverShiftTravelReceipt() {
    }

    @ApiModelProperty("")
    public String getReceiptId() {
        return this.receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    @ApiModelProperty("")
    public Date getReceiptDateTime() {
        return this.receiptDateTime;
    }

    public void setReceiptDateTime(Date receiptDateTime) {
        this.receiptDateTime = receiptDateTime;
    }

    @ApiModelProperty("")
    public Float getReceiptSum() {
        return this.receiptSum;
    }

    public void setReceiptSum(Float receiptSum) {
        this.receiptSum = receiptSum;
    }

    @ApiModelProperty("")
    public String getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    @ApiModelProperty("")
    public Float getDriverPaymentAmount() {
        return this.driverPaymentAmount;
    }

    public void setDriverPaymentAmount(Float driverPaymentAmount) {
        this.driverPaymentAmount = driverPaymentAmount;
    }

    /**
     * Matches only another object of exactly this class, never a subclass. Each field is compared
     * null-safely, so two nulls match but null never matches a value. The Float fields use
     * Float.equals, where NaN equals NaN and 0.0f differs from -0.0f.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            DriverShiftTravelReceipt driverShiftTravelReceipt = (DriverShiftTravelReceipt) o;
            return (this.receiptId == null ? driverShiftTravelReceipt.receiptId == null : this.receiptId.equals(driverShiftTravelReceipt.receiptId))
                    && (this.receiptDateTime == null ? driverShiftTravelReceipt.receiptDateTime == null : this.receiptDateTime.equals(driverShiftTravelReceipt.receiptDateTime))
                    && (this.receiptSum == null ? driverShiftTravelReceipt.receiptSum == null : this.receiptSum.equals(driverShiftTravelReceipt.receiptSum))
                    && (this.paymentType == null ? driverShiftTravelReceipt.paymentType == null : this.paymentType.equals(driverShiftTravelReceipt.paymentType))
                    && (this.driverPaymentAmount == null ? driverShiftTravelReceipt.driverPaymentAmount == null : this.driverPaymentAmount.equals(driverShiftTravelReceipt.driverPaymentAmount));
        } else {
            return false;
        }
    }

    /**
     * Starts at 17 and folds in each field by multiplying by 31, with a null field adding 0, so
     * field order changes the result. With all five fields null the result is 17 * 31^5 =
     * 486695567; once fields hold values, the int arithmetic can wrap around.
     */
    public int hashCode() {
        byte result = 17;
        int result1 = result * 31 + (this.receiptId == null ? 0 : this.receiptId.hashCode());
        result1 = result1 * 31 + (this.receiptDateTime == null ? 0 : this.receiptDateTime.hashCode());
        result1 = result1 * 31 + (this.receiptSum == null ? 0 : this.receiptSum.hashCode());
        result1 = result1 * 31 + (this.paymentType == null ? 0 : this.paymentType.hashCode());
        result1 = result1 * 31 + (this.driverPaymentAmount == null ? 0 : this.driverPaymentAmount.hashCode());
        return result1;
    }

    /**
     * Null fields print as the word null. Each field goes on its own indented line, and a newline
     * follows the closing brace.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriverShiftTravelReceipt {\n");
        sb.append("  receiptId: ").append(this.receiptId).append("\n");
        sb.append("  receiptDateTime: ").append(this.receiptDateTime).append("\n");
        sb.append("  receiptSum: ").append(this.receiptSum).append("\n");
        sb.append("  paymentType: ").append(this.paymentType).append("\n");
        sb.append("  driverPaymentAmount: ").append(this.driverPaymentAmount).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}

/*
 * Holds a mutable payment summary as thirty-seven boxed numeric fields, each tied by Gson's
 * @SerializedName to a JSON key with the same spelling, so a Gson instance can fill an object from
 * JSON and write it back out. Values come in through deserialization or the setters and go out
 * through the getters. No method derives one field from another, so every total is only what was
 * stored. The fields form four groups of nine named total, cash, card and invoicing, each with a
 * count, gross, net and three VAT pairs, plus a lone travel count. equals, hashCode and toString
 * each walk all the fields in declaration order and must stay in step when a field is added or
 * removed.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

@ApiModel(description = "")

public class DriverShiftSummaryPaymentSpecification  implements Serializable {
  
  @SerializedName("totalPaymentCount")
  private Integer totalPaymentCount = null;

  /**
   * Gross and net are independent Float fields. Nothing in this class checks that they agree with
   * each other or with the VAT fields, so their consistency depends entirely on whoever sets them.
   */
  @SerializedName("totalPaymentGross")
  private Float totalPaymentGross = null;

  @SerializedName("totalPaymentNet")
  private Float totalPaymentNet = null;

  /**
   * The VAT10, VAT14 and VAT24 entries each come as a plain value plus a matching Part value. The
   * same six-field pattern repeats in the cash, card and invoicing groups, and equals, hashCode
   * and toString name every one of them explicitly, so keep the four groups aligned when extending
   * one.
   */
  @SerializedName("totalPaymentVAT10")
  private Float totalPaymentVAT10 = null;

  @SerializedName("totalPaymentVAT10Part")
  private Float totalPaymentVAT10Part = null;

  @SerializedName("totalPaymentVAT14")
  private Float totalPaymentVAT14 = null;

  @SerializedName("totalPaymentVAT14Part")
  private Float totalPaymentVAT14Part = null;

  @SerializedName("totalPaymentVAT24")
  private Float totalPaymentVAT24 = null;

  @SerializedName("totalPaymentVAT24Part")
  private Float totalPaymentVAT24Part = null;

  /**
   * The cash group repeats the total group's nine-field layout. Nothing enforces that the cash,
   * card and invoicing counts or amounts add up to the total group's values.
   */
  @SerializedName("cashPaymentCount")
  private Integer cashPaymentCount = null;

  @SerializedName("cashPaymentGross")
  private Float cashPaymentGross = null;

  @SerializedName("cashPaymentNet")
  private Float cashPaymentNet = null;

  @SerializedName("cashPaymentVAT10")
  private Float cashPaymentVAT10 = null;

  @SerializedName("cashPaymentVAT10Part")
  private Float cashPaymentVAT10Part = null;

  @SerializedName("cashPaymentVAT14")
  private Float cashPaymentVAT14 = null;

  @SerializedName("cashPaymentVAT14Part")
  private Float cashPaymentVAT14Part = null;

  @SerializedName("cashPaymentVAT24")
  private Float cashPaymentVAT24 = null;

  @SerializedName("cashPaymentVAT24Part")
  private Float cashPaymentVAT24Part = null;

  /**
   * The card group has the same layout: Count is an Integer and every amount is a Float, and the
   * getters return these boxed objects directly.
   */
  @SerializedName("cardPaymentCount")
  private Integer cardPaymentCount = null;

  @SerializedName("cardPaymentGross")
  private Float cardPaymentGross = null;

  @SerializedName("cardPaymentNet")
  private Float cardPaymentNet = null;

  @SerializedName("cardPaymentVAT10")
  private Float cardPaymentVAT10 = null;

  @SerializedName("cardPaymentVAT10Part")
  private Float cardPaymentVAT10Part = null;

  @SerializedName("cardPaymentVAT14")
  private Float cardPaymentVAT14 = null;

  @SerializedName("cardPaymentVAT14Part")
  private Float cardPaymentVAT14Part = null;

  @SerializedName("cardPaymentVAT24")
  private Float cardPaymentVAT24 = null;

  @SerializedName("cardPaymentVAT24Part")
  private Float cardPaymentVAT24Part = null;

  /**
   * The invoicing group is the last payment group. Its fields are compared, hashed and printed
   * after the card group's, and that position fixes where they fall in the hash fold.
   */
  @SerializedName("invoicingPaymentCount")
  private Integer invoicingPaymentCount = null;

  @SerializedName("invoicingPaymentGross")
  private Float invoicingPaymentGross = null;

  @SerializedName("invoicingPaymentNet")
  private Float invoicingPaymentNet = null;

  @SerializedName("invoicingPaymentVAT10")
  private Float invoicingPaymentVAT10 = null;

  @SerializedName("invoicingPaymentVAT10Part")
  private Float invoicingPaymentVAT10Part = null;

  @SerializedName("invoicingPaymentVAT14")
  private Float invoicingPaymentVAT14 = null;

  @SerializedName("invoicingPaymentVAT14Part")
  private Float invoicingPaymentVAT14Part = null;

  @SerializedName("invoicingPaymentVAT24")
  private Float invoicingPaymentVAT24 = null;

  @SerializedName("invoicingPaymentVAT24Part")
  private Float invoicingPaymentVAT24Part = null;

  /**
   * travelCount stands outside the payment groups and is the last field in every per-field method.
   * A new field declared after it must also go at the end of equals, hashCode and toString so that
   * output order keeps matching declaration order.
   */
  @SerializedName("travelCount")
  private Integer travelCount = null;

  /**
   * Getters return the stored boxed value as it is, possibly null. A caller that assigns the
   * result to an int or float unboxes it and gets a NullPointerException when the key was missing
   * from the parsed JSON.
   */
  @ApiModelProperty(value = "")
  public Integer getTotalPaymentCount() {
    return totalPaymentCount;
  }
  /**
   * Setters store the argument unchanged with no null, sign or range check. A negative count is
   * accepted, and so is a null that clears a value set earlier.
   */
  public void setTotalPaymentCount(Integer totalPaymentCount) {
    this.totalPaymentCount = totalPaymentCount;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentGross() {
    return totalPaymentGross;
  }
  public void setTotalPaymentGross(Float totalPaymentGross) {
    this.totalPaymentGross = totalPaymentGross;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentNet() {
    return totalPaymentNet;
  }
  public void setTotalPaymentNet(Float totalPaymentNet) {
    this.totalPaymentNet = totalPaymentNet;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT10() {
    return totalPaymentVAT10;
  }
  public void setTotalPaymentVAT10(Float totalPaymentVAT10) {
    this.totalPaymentVAT10 = totalPaymentVAT10;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT10Part() {
    return totalPaymentVAT10Part;
  }
  public void setTotalPaymentVAT10Part(Float totalPaymentVAT10Part) {
    this.totalPaymentVAT10Part = totalPaymentVAT10Part;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT14() {
    return totalPaymentVAT14;
  }
  public void setTotalPaymentVAT14(Float totalPaymentVAT14) {
    this.totalPaymentVAT14 = totalPaymentVAT14;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT14Part() {
    return totalPaymentVAT14Part;
  }
  public void setTotalPaymentVAT14Part(Float totalPaymentVAT14Part) {
    this.totalPaymentVAT14Part = totalPaymentVAT14Part;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT24() {
    return totalPaymentVAT24;
  }
  public void setTotalPaymentVAT24(Float totalPaymentVAT24) {
    this.totalPaymentVAT24 = totalPaymentVAT24;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT24Part() {
    return totalPaymentVAT24Part;
  }
  public void setTotalPaymentVAT24Part(Float totalPaymentVAT24Part) {
    this.totalPaymentVAT24Part = totalPaymentVAT24Part;
  }

  /**
   * The cash accessors follow the same pattern: a null return means the value was never set and
   * never arrived in parsed JSON.
   */
  @ApiModelProperty(value = "")
  public Integer getCashPaymentCount() {
    return cashPaymentCount;
  }
  public void setCashPaymentCount(Integer cashPaymentCount) {
    this.cashPaymentCount = cashPaymentCount;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentGross() {
    return cashPaymentGross;
  }
  public void setCashPaymentGross(Float cashPaymentGross) {
    this.cashPaymentGross = cashPaymentGross;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentNet() {
    return cashPaymentNet;
  }
  public void setCashPaymentNet(Float cashPaymentNet) {
    this.cashPaymentNet = cashPaymentNet;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT10() {
    return cashPaymentVAT10;
  }
  public void setCashPaymentVAT10(Float cashPaymentVAT10) {
    this.cashPaymentVAT10 = cashPaymentVAT10;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT10Part() {
    return cashPaymentVAT10Part;
  }
  public void setCashPaymentVAT10Part(Float cashPaymentVAT10Part) {
    this.cashPaymentVAT10Part = cashPaymentVAT10Part;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT14() {
    return cashPaymentVAT14;
  }
  public void setCashPaymentVAT14(Float cashPaymentVAT14) {
    this.cashPaymentVAT14 = cashPaymentVAT14;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT14Part() {
    return cashPaymentVAT14Part;
  }
  public void setCashPaymentVAT14Part(Float cashPaymentVAT14Part) {
    this.cashPaymentVAT14Part = cashPaymentVAT14Part;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT24() {
    return cashPaymentVAT24;
  }
  public void setCashPaymentVAT24(Float cashPaymentVAT24) {
    this.cashPaymentVAT24 = cashPaymentVAT24;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT24Part() {
    return cashPaymentVAT24Part;
  }
  public void setCashPaymentVAT24Part(Float cashPaymentVAT24Part) {
    this.cashPaymentVAT24Part = cashPaymentVAT24Part;
  }

  /**
   * The card accessors behave identically. Integer and Float are immutable, so returning a field
   * directly lets no caller alter this object's state except through a setter.
   */
  @ApiModelProperty(value = "")
  public Integer getCardPaymentCount() {
    return cardPaymentCount;
  }
  public void setCardPaymentCount(Integer cardPaymentCount) {
    this.cardPaymentCount = cardPaymentCount;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentGross() {
    return cardPaymentGross;
  }
  public void setCardPaymentGross(Float cardPaymentGross) {
    this.cardPaymentGross = cardPaymentGross;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentNet() {
    return cardPaymentNet;
  }
  public void setCardPaymentNet(Float cardPaymentNet) {
    this.cardPaymentNet = cardPaymentNet;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT10() {
    return cardPaymentVAT10;
  }
  public void setCardPaymentVAT10(Float cardPaymentVAT10) {
    this.cardPaymentVAT10 = cardPaymentVAT10;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT10Part() {
    return cardPaymentVAT10Part;
  }
  public void setCardPaymentVAT10Part(Float cardPaymentVAT10Part) {
    this.cardPaymentVAT10Part = cardPaymentVAT10Part;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT14() {
    return cardPaymentVAT14;
  }
  public void setCardPaymentVAT14(Float cardPaymentVAT14) {
    this.cardPaymentVAT14 = cardPaymentVAT14;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT14Part() {
    return cardPaymentVAT14Part;
  }
  public void setCardPaymentVAT14Part(Float cardPaymentVAT14Part) {
    this.cardPaymentVAT14Part = cardPaymentVAT14Part;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT24() {
    return cardPaymentVAT24;
  }
  public void setCardPaymentVAT24(Float cardPaymentVAT24) {
    this.cardPaymentVAT24 = cardPaymentVAT24;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT24Part() {
    return cardPaymentVAT24Part;
  }
  public void setCardPaymentVAT24Part(Float cardPaymentVAT24Part) {
    this.cardPaymentVAT24Part = cardPaymentVAT24Part;
  }

  /**
   * The invoicing accessors close the payment groups and add no conversion, defaulting or
   * validation of their own.
   */
  @ApiModelProperty(value = "")
  public Integer getInvoicingPaymentCount() {
    return invoicingPaymentCount;
  }
  public void setInvoicingPaymentCount(Integer invoicingPaymentCount) {
    this.invoicingPaymentCount = invoicingPaymentCount;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentGross() {
    return invoicingPaymentGross;
  }
  public void setInvoicingPaymentGross(Float invoicingPaymentGross) {
    this.invoicingPaymentGross = invoicingPaymentGross;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentNet() {
    return invoicingPaymentNet;
  }
  public void setInvoicingPaymentNet(Float invoicingPaymentNet) {
    this.invoicingPaymentNet = invoicingPaymentNet;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT10() {
    return invoicingPaymentVAT10;
  }
  public void setInvoicingPaymentVAT10(Float invoicingPaymentVAT10) {
    this.invoicingPaymentVAT10 = invoicingPaymentVAT10;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT10Part() {
    return invoicingPaymentVAT10Part;
  }
  public void setInvoicingPaymentVAT10Part(Float invoicingPaymentVAT10Part) {
    this.invoicingPaymentVAT10Part = invoicingPaymentVAT10Part;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT14() {
    return invoicingPaymentVAT14;
  }
  public void setInvoicingPaymentVAT14(Float invoicingPaymentVAT14) {
    this.invoicingPaymentVAT14 = invoicingPaymentVAT14;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT14Part() {
    return invoicingPaymentVAT14Part;
  }
  public void setInvoicingPaymentVAT14Part(Float invoicingPaymentVAT14Part) {
    this.invoicingPaymentVAT14Part = invoicingPaymentVAT14Part;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT24() {
    return invoicingPaymentVAT24;
  }
  public void setInvoicingPaymentVAT24(Float invoicingPaymentVAT24) {
    this.invoicingPaymentVAT24 = invoicingPaymentVAT24;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT24Part() {
    return invoicingPaymentVAT24Part;
  }
  public void setInvoicingPaymentVAT24Part(Float invoicingPaymentVAT24Part) {
    this.invoicingPaymentVAT24Part = invoicingPaymentVAT24Part;
  }

  /**
   * getTravelCount and setTravelCount are the last accessor pair. Like the rest, they pass the
   * boxed Integer straight through in both directions.
   */
  @ApiModelProperty(value = "")
  public Integer getTravelCount() {
    return travelCount;
  }
  public void setTravelCount(Integer travelCount) {
    this.travelCount = travelCount;
  }


  /**
   * equals first checks identity, then exact class, and then compares every field.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    // Returning at once for the same reference skips comparing all thirty-seven fields.
    if (this == o) {
      return true;
    }
    // Using getClass rather than instanceof means a subclass instance never equals an instance of
    // this class, even with identical field values. This keeps equals symmetric when either object
    // is a subclass.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail, because the check above has already confirmed that o is exactly this
    // class.
    DriverShiftSummaryPaymentSpecification driverShiftSummaryPaymentSpecification = (DriverShiftSummaryPaymentSpecification) o;
    // Objects.equals treats two nulls as equal and a null against a value as unequal. Float fields
    // compare through Float.equals, which works on bit patterns: two NaN values count as equal,
    // while 0.0f and -0.0f do not, even though 0.0f == -0.0f is true. The && chain stops at the
    // first field that differs.
    return Objects.equals(this.totalPaymentCount, driverShiftSummaryPaymentSpecification.totalPaymentCount) &&
        Objects.equals(this.totalPaymentGross, driverShiftSummaryPaymentSpecification.totalPaymentGross) &&
        Objects.equals(this.totalPaymentNet, driverShiftSummaryPaymentSpecification.totalPaymentNet) &&
        Objects.equals(this.totalPaymentVAT10, driverShiftSummaryPaymentSpecification.totalPaymentVAT10) &&
        Objects.equals(this.totalPaymentVAT10Part, driverShiftSummaryPaymentSpecification.totalPaymentVAT10Part) &&
        Objects.equals(this.totalPaymentVAT14, driverShiftSummaryPaymentSpecification.totalPaymentVAT14) &&
        Objects.equals(this.totalPaymentVAT14Part, driverShiftSummaryPaymentSpecification.totalPaymentVAT14Part) &&
        Objects.equals(this.totalPaymentVAT24, driverShiftSummaryPaymentSpecification.totalPaymentVAT24) &&
        Objects.equals(this.totalPaymentVAT24Part, driverShiftSummaryPaymentSpecification.totalPaymentVAT24Part) &&
        Objects.equals(this.cashPaymentCount, driverShiftSummaryPaymentSpecification.cashPaymentCount) &&
        Objects.equals(this.cashPaymentGross, driverShiftSummaryPaymentSpecification.cashPaymentGross) &&
        Objects.equals(this.cashPaymentNet, driverShiftSummaryPaymentSpecification.cashPaymentNet) &&
        Objects.equals(this.cashPaymentVAT10, driverShiftSummaryPaymentSpecification.cashPaymentVAT10) &&
        Objects.equals(this.cashPaymentVAT10Part, driverShiftSummaryPaymentSpecification.cashPaymentVAT10Part) &&
        Objects.equals(this.cashPaymentVAT14, driverShiftSummaryPaymentSpecification.cashPaymentVAT14) &&
        Objects.equals(this.cashPaymentVAT14Part, driverShiftSummaryPaymentSpecification.cashPaymentVAT14Part) &&
        Objects.equals(this.cashPaymentVAT24, driverShiftSummaryPaymentSpecification.cashPaymentVAT24) &&
        Objects.equals(this.cashPaymentVAT24Part, driverShiftSummaryPaymentSpecification.cashPaymentVAT24Part) &&
        Objects.equals(this.cardPaymentCount, driverShiftSummaryPaymentSpecification.cardPaymentCount) &&
        Objects.equals(this.cardPaymentGross, driverShiftSummaryPaymentSpecification.cardPaymentGross) &&
        Objects.equals(this.cardPaymentNet, driverShiftSummaryPaymentSpecification.cardPaymentNet) &&
        Objects.equals(this.cardPaymentVAT10, driverShiftSummaryPaymentSpecification.cardPaymentVAT10) &&
        Objects.equals(this.cardPaymentVAT10Part, driverShiftSummaryPaymentSpecification.cardPaymentVAT10Part) &&
        Objects.equals(this.cardPaymentVAT14, driverShiftSummaryPaymentSpecification.cardPaymentVAT14) &&
        Objects.equals(this.cardPaymentVAT14Part, driverShiftSummaryPaymentSpecification.cardPaymentVAT14Part) &&
        Objects.equals(this.cardPaymentVAT24, driverShiftSummaryPaymentSpecification.cardPaymentVAT24) &&
        Objects.equals(this.cardPaymentVAT24Part, driverShiftSummaryPaymentSpecification.cardPaymentVAT24Part) &&
        Objects.equals(this.invoicingPaymentCount, driverShiftSummaryPaymentSpecification.invoicingPaymentCount) &&
        Objects.equals(this.invoicingPaymentGross, driverShiftSummaryPaymentSpecification.invoicingPaymentGross) &&
        Objects.equals(this.invoicingPaymentNet, driverShiftSummaryPaymentSpecification.invoicingPaymentNet) &&
        Objects.equals(this.invoicingPaymentVAT10, driverShiftSummaryPaymentSpecification.invoicingPaymentVAT10) &&
        Objects.equals(this.invoicingPaymentVAT10Part, driverShiftSummaryPaymentSpecification.invoicingPaymentVAT10Part) &&
        Objects.equals(this.invoicingPaymentVAT14, driverShiftSummaryPaymentSpecification.invoicingPaymentVAT14) &&
        Objects.equals(this.invoicingPaymentVAT14Part, driverShiftSummaryPaymentSpecification.invoicingPaymentVAT14Part) &&
        Objects.equals(this.invoicingPaymentVAT24, driverShiftSummaryPaymentSpecification.invoicingPaymentVAT24) &&
        Objects.equals(this.invoicingPaymentVAT24Part, driverShiftSummaryPaymentSpecification.invoicingPaymentVAT24Part) &&
        Objects.equals(this.travelCount, driverShiftSummaryPaymentSpecification.travelCount);
  }

  /**
   * Folds the same thirty-seven fields that equals compares, so equal objects always hash alike.
   * Objects.hashCode maps null to 0, and Float hashes by bit pattern, matching how equals treats
   * NaN and -0.0f. As a worked start, totalPaymentCount = 5 gives 31*17+5 = 532, and a null
   * totalPaymentGross then gives 31*532+0 = 16492. Overflow wraps in int arithmetic. Since the
   * setters change fields that feed this hash, changing an object while it is a HashMap key or
   * HashSet member leaves it filed under its old hash.
   */
  @Override
  public int hashCode() {
    // seeded with 17 and folded with 31 per field
    int result = 17;
    result = 31 * result + Objects.hashCode(totalPaymentCount);
    result = 31 * result + Objects.hashCode(totalPaymentGross);
    result = 31 * result + Objects.hashCode(totalPaymentNet);
    result = 31 * result + Objects.hashCode(totalPaymentVAT10);
    result = 31 * result + Objects.hashCode(totalPaymentVAT10Part);
    result = 31 * result + Objects.hashCode(totalPaymentVAT14);
    result = 31 * result + Objects.hashCode(totalPaymentVAT14Part);
    result = 31 * result + Objects.hashCode(totalPaymentVAT24);
    result = 31 * result + Objects.hashCode(totalPaymentVAT24Part);
    result = 31 * result + Objects.hashCode(cashPaymentCount);
    result = 31 * result + Objects.hashCode(cashPaymentGross);
    result = 31 * result + Objects.hashCode(cashPaymentNet);
    result = 31 * result + Objects.hashCode(cashPaymentVAT10);
    result = 31 * result + Objects.hashCode(cashPaymentVAT10Part);
    result = 31 * result + Objects.hashCode(cashPaymentVAT14);
    result = 31 * result + Objects.hashCode(cashPaymentVAT14Part);
    result = 31 * result + Objects.hashCode(cashPaymentVAT24);
    result = 31 * result + Objects.hashCode(cashPaymentVAT24Part);
    result = 31 * result + Objects.hashCode(cardPaymentCount);
    result = 31 * result + Objects.hashCode(cardPaymentGross);
    result = 31 * result + Objects.hashCode(cardPaymentNet);
    result = 31 * result + Objects.hashCode(cardPaymentVAT10);
    result = 31 * result + Objects.hashCode(cardPaymentVAT10Part);
    result = 31 * result + Objects.hashCode(cardPaymentVAT14);
    result = 31 * result + Objects.hashCode(cardPaymentVAT14Part);
    result = 31 * result + Objects.hashCode(cardPaymentVAT24);
    result = 31 * result + Objects.hashCode(cardPaymentVAT24Part);
    result = 31 * result + Objects.hashCode(invoicingPaymentCount);
    result = 31 * result + Objects.hashCode(invoicingPaymentGross);
    result = 31 * result + Objects.hashCode(invoicingPaymentNet);
    result = 31 * result + Objects.hashCode(invoicingPaymentVAT10);
    result = 31 * result + Objects.hashCode(invoicingPaymentVAT10Part);
    result = 31 * result + Objects.hashCode(invoicingPaymentVAT14);
    result = 31 * result + Objects.hashCode(invoicingPaymentVAT14Part);
    result = 31 * result + Objects.hashCode(invoicingPaymentVAT24);
    result = 31 * result + Objects.hashCode(invoicingPaymentVAT24Part);
    result = 31 * result + Objects.hashCode(travelCount);
    // The fold depends on order, so reordering the lines above changes the hash values but not
    // their consistency with equals.
    return result;
  }

  /**
   * Builds a multi-line dump: a header line, one line per field indented by two spaces, and a
   * closing brace.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The header gives the class name as a literal rather than through getClass, so a subclass
    // instance prints the same header.
    sb.append("class DriverShiftSummaryPaymentSpecification {\n");
    
    // Each line is a label, the value and a newline. StringBuilder.append(Object) writes a null
    // field as the text null without unboxing, so this method cannot throw on missing values, and
    // a Float such as 12.5f prints as 12.5. The labels are literal strings, so renaming a field
    // leaves its label unchanged unless it is edited here too.
    sb.append("  totalPaymentCount: ").append(totalPaymentCount).append("\n");
    sb.append("  totalPaymentGross: ").append(totalPaymentGross).append("\n");
    sb.append("  totalPaymentNet: ").append(totalPaymentNet).append("\n");
    sb.append("  totalPaymentVAT10: ").append(totalPaymentVAT10).append("\n");
    sb.append("  totalPaymentVAT10Part: ").append(totalPaymentVAT10Part).append("\n");
    sb.append("  totalPaymentVAT14: ").append(totalPaymentVAT14).append("\n");
    sb.append("  totalPaymentVAT14Part: ").append(totalPaymentVAT14Part).append("\n");
    sb.append("  totalPaymentVAT24: ").append(totalPaymentVAT24).append("\n");
    sb.append("  totalPaymentVAT24Part: ").append(totalPaymentVAT24Part).append("\n");
    sb.append("  cashPaymentCount: ").append(cashPaymentCount).append("\n");
    sb.append("  cashPaymentGross: ").append(cashPaymentGross).append("\n");
    sb.append("  cashPaymentNet: ").append(cashPaymentNet).append("\n");
    sb.append("  cashPaymentVAT10: ").append(cashPaymentVAT10).append("\n");
    sb.append("  cashPaymentVAT10Part: ").append(cashPaymentVAT10Part).append("\n");
    sb.append("  cashPaymentVAT14: ").append(cashPaymentVAT14).append("\n");
    sb.append("  cashPaymentVAT14Part: ").append(cashPaymentVAT14Part).append("\n");
    sb.append("  cashPaymentVAT24: ").append(cashPaymentVAT24).append("\n");
    sb.append("  cashPaymentVAT24Part: ").append(cashPaymentVAT24Part).append("\n");
    sb.append("  cardPaymentCount: ").append(cardPaymentCount).append("\n");
    sb.append("  cardPaymentGross: ").append(cardPaymentGross).append("\n");
    sb.append("  cardPaymentNet: ").append(cardPaymentNet).append("\n");
    sb.append("  cardPaymentVAT10: ").append(cardPaymentVAT10).append("\n");
    sb.append("  cardPaymentVAT10Part: ").append(cardPaymentVAT10Part).append("\n");
    sb.append("  cardPaymentVAT14: ").append(cardPaymentVAT14).append("\n");
    sb.append("  cardPaymentVAT14Part: ").append(cardPaymentVAT14Part).append("\n");
    sb.append("  cardPaymentVAT24: ").append(cardPaymentVAT24).append("\n");
    sb.append("  cardPaymentVAT24Part: ").append(cardPaymentVAT24Part).append("\n");
    sb.append("  invoicingPaymentCount: ").append(invoicingPaymentCount).append("\n");
    sb.append("  invoicingPaymentGross: ").append(invoicingPaymentGross).append("\n");
    sb.append("  invoicingPaymentNet: ").append(invoicingPaymentNet).append("\n");
    sb.append("  invoicingPaymentVAT10: ").append(invoicingPaymentVAT10).append("\n");
    sb.append("  invoicingPaymentVAT10Part: ").append(invoicingPaymentVAT10Part).append("\n");
    sb.append("  invoicingPaymentVAT14: ").append(invoicingPaymentVAT14).append("\n");
    sb.append("  invoicingPaymentVAT14Part: ").append(invoicingPaymentVAT14Part).append("\n");
    sb.append("  invoicingPaymentVAT24: ").append(invoicingPaymentVAT24).append("\n");
    sb.append("  invoicingPaymentVAT24Part: ").append(invoicingPaymentVAT24Part).append("\n");
    sb.append("  travelCount: ").append(travelCount).append("\n");
    // The output ends with a newline after the closing brace, so a caller that concatenates
    // several dumps gets each one on its own lines.
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Collects the totals for one driver shift: payment, working-hours and income blocks, three
 * kilometre readings and an html string. Gson reads and writes each one under the key on its
 * field. Nothing here computes one value from another; the setters store whatever they are given,
 * so a total that differs from To minus From is kept as it is. equals and hashCode walk all seven
 * fields in the same order, and the working-hours and income blocks compare through the classes of
 * those names in this package.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftSummary implements Serializable {
  @SerializedName("paymentSpecification")
  private DriverShiftSummaryPaymentSpecification paymentSpecification = null;

  @SerializedName("workingHours")
  private DriverShiftSummaryWorkingHours workingHours = null;

  @SerializedName("income")
  private DriverShiftSummaryIncome income = null;

  /**
   * Each kilometre value is a boxed Float, null when absent, with only single precision of about
   * seven significant digits. Large readings therefore lose their smaller decimals.
   */
  @SerializedName("vehicleKilometersFrom")
  private Float vehicleKilometersFrom = null;

  @SerializedName("vehicleKilometersTo")
  private Float vehicleKilometersTo = null;

  @SerializedName("vehicleKilometersTotal")
  private Float vehicleKilometersTotal = null;

  /**
   * html is compared and hashed like the numbers, so two summaries with the same figures but
   * different markup are not equal.
   */
  @SerializedName("html")
  private String html = null;


  @ApiModelProperty(value = "")
  public DriverShiftSummaryPaymentSpecification getPaymentSpecification() {
    return paymentSpecification;
  }
  public void setPaymentSpecification(DriverShiftSummaryPaymentSpecification paymentSpecification) {
    this.paymentSpecification = paymentSpecification;
  }


  @ApiModelProperty(value = "")
  public DriverShiftSummaryWorkingHours getWorkingHours() {
    return workingHours;
  }
  public void setWorkingHours(DriverShiftSummaryWorkingHours workingHours) {
    this.workingHours = workingHours;
  }


  @ApiModelProperty(value = "")
  public DriverShiftSummaryIncome getIncome() {
    return income;
  }
  public void setIncome(DriverShiftSummaryIncome income) {
    this.income = income;
  }


  @ApiModelProperty(value = "")
  public Float getVehicleKilometersFrom() {
    return vehicleKilometersFrom;
  }
  public void setVehicleKilometersFrom(Float vehicleKilometersFrom) {
    this.vehicleKilometersFrom = vehicleKilometersFrom;
  }


  @ApiModelProperty(value = "")
  public Float getVehicleKilometersTo() {
    return vehicleKilometersTo;
  }
  public void setVehicleKilometersTo(Float vehicleKilometersTo) {
    this.vehicleKilometersTo = vehicleKilometersTo;
  }


  @ApiModelProperty(value = "")
  public Float getVehicleKilometersTotal() {
    return vehicleKilometersTotal;
  }
  public void setVehicleKilometersTotal(Float vehicleKilometersTotal) {
    this.vehicleKilometersTotal = vehicleKilometersTotal;
  }


  @ApiModelProperty(value = "")
  public String getHtml() {
    return html;
  }
  public void setHtml(String html) {
    this.html = html;
  }


  /**
   * Checks the seven fields in turn and stops at the first mismatch. Float fields compare with
   * Float.equals, which counts two NaN values as equal but treats 0.0f and -0.0f as different.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftSummary driverShiftSummary = (DriverShiftSummary) o;
    return (this.paymentSpecification == null ? driverShiftSummary.paymentSpecification == null : this.paymentSpecification.equals(driverShiftSummary.paymentSpecification)) &&
        (this.workingHours == null ? driverShiftSummary.workingHours == null : this.workingHours.equals(driverShiftSummary.workingHours)) &&
        (this.income == null ? driverShiftSummary.income == null : this.income.equals(driverShiftSummary.income)) &&
        (this.vehicleKilometersFrom == null ? driverShiftSummary.vehicleKilometersFrom == null : this.vehicleKilometersFrom.equals(driverShiftSummary.vehicleKilometersFrom)) &&
        (this.vehicleKilometersTo == null ? driverShiftSummary.vehicleKilometersTo == null : this.vehicleKilometersTo.equals(driverShiftSummary.vehicleKilometersTo)) &&
        (this.vehicleKilometersTotal == null ? driverShiftSummary.vehicleKilometersTotal == null : this.vehicleKilometersTotal.equals(driverShiftSummary.vehicleKilometersTotal)) &&
        (this.html == null ? driverShiftSummary.html == null : this.html.equals(driverShiftSummary.html));
  }

  /**
   * Seeds the result with 17 and multiplies by 31 before adding each field, with 0 standing for
   * null. With all seven fields null, the product 17 * 31^7 wraps in int arithmetic to -436995377.
   * Both methods read the same fields in the same null-safe way, so equal summaries get equal
   * hashes as long as the nested types keep that rule too.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.paymentSpecification == null ? 0: this.paymentSpecification.hashCode());
    result = 31 * result + (this.workingHours == null ? 0: this.workingHours.hashCode());
    result = 31 * result + (this.income == null ? 0: this.income.hashCode());
    result = 31 * result + (this.vehicleKilometersFrom == null ? 0: this.vehicleKilometersFrom.hashCode());
    result = 31 * result + (this.vehicleKilometersTo == null ? 0: this.vehicleKilometersTo.hashCode());
    result = 31 * result + (this.vehicleKilometersTotal == null ? 0: this.vehicleKilometersTotal.hashCode());
    result = 31 * result + (this.html == null ? 0: this.html.hashCode());
    return result;
  }

  /**
   * Nested blocks print through their own toString, so the income block appears inside this text
   * with its own class header and fields.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftSummary {\n");
    
    sb.append("  paymentSpecification: ").append(paymentSpecification).append("\n");
    sb.append("  workingHours: ").append(workingHours).append("\n");
    sb.append("  income: ").append(income).append("\n");
    sb.append("  vehicleKilometersFrom: ").append(vehicleKilometersFrom).append("\n");
    sb.append("  vehicleKilometersTo: ").append(vehicleKilometersTo).append("\n");
    sb.append("  vehicleKilometersTotal: ").append(vehicleKilometersTotal).append("\n");
    sb.append("  html: ").append(html).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

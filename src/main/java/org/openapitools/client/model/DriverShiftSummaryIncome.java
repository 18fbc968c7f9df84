/*
 * Holds the income figures of a shift as five nullable Float values that Gson maps to and from the
 * JSON keys on the fields. DriverShiftReportItem and DriverShiftSummary both embed this type, so
 * its equals and hashCode decide whether their income parts match. No figure is derived from
 * another: the per-hour, per-kilometre and percentage values are stored exactly as set.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftSummaryIncome implements Serializable {
  /**
   * A boxed Float lets an absent key stay null instead of becoming 0.0f, so null and zero stay
   * distinct in equals and hashCode.
   */
  @SerializedName("totalIncomeGross")
  private Float totalIncomeGross = null;

  @SerializedName("totalIncomeNet")
  private Float totalIncomeNet = null;

  @SerializedName("incomePerHour")
  private Float incomePerHour = null;

  @SerializedName("incomePerKilometer")
  private Float incomePerKilometer = null;

  /**
   * No range is enforced: any float, including negatives, NaN or values above 100, is stored as
   * given.
   */
  @SerializedName("efficiencyPercentage")
  private Float efficiencyPercentage = null;


  @ApiModelProperty(value = "")
  public Float getTotalIncomeGross() {
    return totalIncomeGross;
  }
  public void setTotalIncomeGross(Float totalIncomeGross) {
    this.totalIncomeGross = totalIncomeGross;
  }


  @ApiModelProperty(value = "")
  public Float getTotalIncomeNet() {
    return totalIncomeNet;
  }
  public void setTotalIncomeNet(Float totalIncomeNet) {
    this.totalIncomeNet = totalIncomeNet;
  }


  @ApiModelProperty(value = "")
  public Float getIncomePerHour() {
    return incomePerHour;
  }
  public void setIncomePerHour(Float incomePerHour) {
    this.incomePerHour = incomePerHour;
  }


  @ApiModelProperty(value = "")
  public Float getIncomePerKilometer() {
    return incomePerKilometer;
  }
  public void setIncomePerKilometer(Float incomePerKilometer) {
    this.incomePerKilometer = incomePerKilometer;
  }


  @ApiModelProperty(value = "")
  public Float getEfficiencyPercentage() {
    return efficiencyPercentage;
  }
  public void setEfficiencyPercentage(Float efficiencyPercentage) {
    this.efficiencyPercentage = efficiencyPercentage;
  }


  /**
   * Compares with Float.equals, which works on the bit pattern. NaN therefore matches NaN, while
   * 0.0f and -0.0f do not match even though they compare equal with ==.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftSummaryIncome driverShiftSummaryIncome = (DriverShiftSummaryIncome) o;
    return (this.totalIncomeGross == null ? driverShiftSummaryIncome.totalIncomeGross == null : this.totalIncomeGross.equals(driverShiftSummaryIncome.totalIncomeGross)) &&
        (this.totalIncomeNet == null ? driverShiftSummaryIncome.totalIncomeNet == null : this.totalIncomeNet.equals(driverShiftSummaryIncome.totalIncomeNet)) &&
        (this.incomePerHour == null ? driverShiftSummaryIncome.incomePerHour == null : this.incomePerHour.equals(driverShiftSummaryIncome.incomePerHour)) &&
        (this.incomePerKilometer == null ? driverShiftSummaryIncome.incomePerKilometer == null : this.incomePerKilometer.equals(driverShiftSummaryIncome.incomePerKilometer)) &&
        (this.efficiencyPercentage == null ? driverShiftSummaryIncome.efficiencyPercentage == null : this.efficiencyPercentage.equals(driverShiftSummaryIncome.efficiencyPercentage));
  }

  /**
   * Each field adds Float.hashCode, the float's bit pattern as an int, after the running value is
   * multiplied by 31. With all five fields null the value is 17 * 31^5 = 486695567, which still
   * fits in an int.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.totalIncomeGross == null ? 0: this.totalIncomeGross.hashCode());
    result = 31 * result + (this.totalIncomeNet == null ? 0: this.totalIncomeNet.hashCode());
    result = 31 * result + (this.incomePerHour == null ? 0: this.incomePerHour.hashCode());
    result = 31 * result + (this.incomePerKilometer == null ? 0: this.incomePerKilometer.hashCode());
    result = 31 * result + (this.efficiencyPercentage == null ? 0: this.efficiencyPercentage.hashCode());
    return result;
  }

  /**
   * Each value prints through Float.toString, so 12.5f shows as 12.5, and very large or very small
   * values switch to E notation.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftSummaryIncome {\n");
    
    sb.append("  totalIncomeGross: ").append(totalIncomeGross).append("\n");
    sb.append("  totalIncomeNet: ").append(totalIncomeNet).append("\n");
    sb.append("  incomePerHour: ").append(incomePerHour).append("\n");
    sb.append("  incomePerKilometer: ").append(incomePerKilometer).append("\n");
    sb.append("  efficiencyPercentage: ").append(efficiencyPercentage).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

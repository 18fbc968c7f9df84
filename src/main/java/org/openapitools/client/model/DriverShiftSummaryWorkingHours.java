/*
 * Holds the time split of a shift: three durations kept as strings and two shares kept as Float.
 * Gson maps each to the key on its field, and each stays null until set. The strings are stored
 * without parsing, so nothing checks their format or that breaks plus profitable time add up to
 * the total. DriverShiftSummary holds one of these, and its own equals and hashCode call the ones
 * here.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftSummaryWorkingHours implements Serializable {
  /**
   * Durations are kept as text, so they compare as exact strings. The same span written two ways,
   * such as 1:00 and 01:00, counts as different.
   */
  @SerializedName("totalTime")
  private String totalTime = null;

  @SerializedName("profitableTime")
  private String profitableTime = null;

  /**
   * Percentages are not bounded or tied to the time strings; each is stored as set.
   */
  @SerializedName("profitablePercentage")
  private Float profitablePercentage = null;

  @SerializedName("breaksTime")
  private String breaksTime = null;

  @SerializedName("breaksPercentage")
  private Float breaksPercentage = null;


  @ApiModelProperty(value = "")
  public String getTotalTime() {
    return totalTime;
  }
  public void setTotalTime(String totalTime) {
    this.totalTime = totalTime;
  }


  @ApiModelProperty(value = "")
  public String getProfitableTime() {
    return profitableTime;
  }
  public void setProfitableTime(String profitableTime) {
    this.profitableTime = profitableTime;
  }


  @ApiModelProperty(value = "")
  public Float getProfitablePercentage() {
    return profitablePercentage;
  }
  public void setProfitablePercentage(Float profitablePercentage) {
    this.profitablePercentage = profitablePercentage;
  }


  @ApiModelProperty(value = "")
  public String getBreaksTime() {
    return breaksTime;
  }
  public void setBreaksTime(String breaksTime) {
    this.breaksTime = breaksTime;
  }


  @ApiModelProperty(value = "")
  public Float getBreaksPercentage() {
    return breaksPercentage;
  }
  public void setBreaksPercentage(Float breaksPercentage) {
    this.breaksPercentage = breaksPercentage;
  }


  /**
   * Compares field by field, null-safe, and accepts only objects of exactly this class. Strings
   * compare by content with String.equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftSummaryWorkingHours driverShiftSummaryWorkingHours = (DriverShiftSummaryWorkingHours) o;
    return (this.totalTime == null ? driverShiftSummaryWorkingHours.totalTime == null : this.totalTime.equals(driverShiftSummaryWorkingHours.totalTime)) &&
        (this.profitableTime == null ? driverShiftSummaryWorkingHours.profitableTime == null : this.profitableTime.equals(driverShiftSummaryWorkingHours.profitableTime)) &&
        (this.profitablePercentage == null ? driverShiftSummaryWorkingHours.profitablePercentage == null : this.profitablePercentage.equals(driverShiftSummaryWorkingHours.profitablePercentage)) &&
        (this.breaksTime == null ? driverShiftSummaryWorkingHours.breaksTime == null : this.breaksTime.equals(driverShiftSummaryWorkingHours.breaksTime)) &&
        (this.breaksPercentage == null ? driverShiftSummaryWorkingHours.breaksPercentage == null : this.breaksPercentage.equals(driverShiftSummaryWorkingHours.breaksPercentage));
  }

  /**
   * String fields add String.hashCode, Float fields add their bit pattern, and each null adds 0. A
   * null field and a field whose hash is 0 thus add the same amount here, though equals still
   * tells them apart.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.totalTime == null ? 0: this.totalTime.hashCode());
    result = 31 * result + (this.profitableTime == null ? 0: this.profitableTime.hashCode());
    result = 31 * result + (this.profitablePercentage == null ? 0: this.profitablePercentage.hashCode());
    result = 31 * result + (this.breaksTime == null ? 0: this.breaksTime.hashCode());
    result = 31 * result + (this.breaksPercentage == null ? 0: this.breaksPercentage.hashCode());
    return result;
  }

  /**
   * Strings print without quotes, so a null totalTime and one holding the text null look the same
   * in this output.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftSummaryWorkingHours {\n");
    
    sb.append("  totalTime: ").append(totalTime).append("\n");
    sb.append("  profitableTime: ").append(profitableTime).append("\n");
    sb.append("  profitablePercentage: ").append(profitablePercentage).append("\n");
    sb.append("  breaksTime: ").append(breaksTime).append("\n");
    sb.append("  breaksPercentage: ").append(breaksPercentage).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

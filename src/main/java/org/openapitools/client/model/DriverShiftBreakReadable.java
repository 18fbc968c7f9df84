/*
 * Holds a break record carrying the same five fields as DriverShiftBreak plus duration, driver,
 * tmcId and registerNumber; it is the element type of DriverShiftBreakCollectionAllOf's items.
 * Each field maps to a JSON key through @SerializedName and is reached through pass-through
 * getters and setters. equals, hashCode and toString all walk the nine fields in declaration
 * order, so equal instances hash alike.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

@ApiModel(description = "")
public class DriverShiftBreakReadable implements Serializable {

  /**
   * As in DriverShiftBreak, breakId starts at -1 and isAcceptingOrders at false. An instance with
   * nothing set therefore still brings these two values into equals, hashCode and toString.
   */
  @SerializedName("breakId")
  private Integer breakId = -1;

  @SerializedName("driverShiftId")
  private Integer driverShiftId = null;

  @SerializedName("startDatetime")
  private Date startDatetime = null;

  @SerializedName("endDatetime")
  private Date endDatetime = null;

  /**
   * duration is held as free text. Nothing here computes it or checks it against startDatetime and
   * endDatetime, so the three values can disagree.
   */
  @SerializedName("duration")
  private String duration = null;

  /**
   * driver and registerNumber are plain strings compared with String.equals, which is
   * case-sensitive.
   */
  @SerializedName("driver")
  private String driver = null;

  @SerializedName("tmcId")
  private Integer tmcId = null;

  @SerializedName("registerNumber")
  private String registerNumber = null;

  @SerializedName("isAcceptingOrders")
  private Boolean isAcceptingOrders = false;

  @ApiModelProperty(value = "")
  public Integer getBreakId() {
    return breakId;
  }
  public void setBreakId(Integer breakId) {
    this.breakId = breakId;
  }

  @ApiModelProperty(value = "")
  public Integer getDriverShiftId() {
    return driverShiftId;
  }
  public void setDriverShiftId(Integer driverShiftId) {
    this.driverShiftId = driverShiftId;
  }

  @ApiModelProperty(value = "")
  public Date getStartDatetime() {
    return startDatetime;
  }
  public void setStartDatetime(Date startDatetime) {
    this.startDatetime = startDatetime;
  }

  @ApiModelProperty(value = "")
  public Date getEndDatetime() {
    return endDatetime;
  }
  public void setEndDatetime(Date endDatetime) {
    this.endDatetime = endDatetime;
  }

  @ApiModelProperty(value = "")
  public String getDuration() {
    return duration;
  }
  public void setDuration(String duration) {
    this.duration = duration;
  }

  @ApiModelProperty(value = "")
  public String getDriver() {
    return driver;
  }
  public void setDriver(String driver) {
    this.driver = driver;
  }

  @ApiModelProperty(value = "")
  public Integer getTmcId() {
    return tmcId;
  }
  public void setTmcId(Integer tmcId) {
    this.tmcId = tmcId;
  }

  @ApiModelProperty(value = "")
  public String getRegisterNumber() {
    return registerNumber;
  }
  public void setRegisterNumber(String registerNumber) {
    this.registerNumber = registerNumber;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsAcceptingOrders() {
    return isAcceptingOrders;
  }
  public void setIsAcceptingOrders(Boolean isAcceptingOrders) {
    this.isAcceptingOrders = isAcceptingOrders;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Sharing field names with DriverShiftBreak does not make the two classes comparable: this
    // exact-class check returns false for an object of any other class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftBreakReadable driverShiftBreakReadable = (DriverShiftBreakReadable) o;
    // Fields are compared null-safely in declaration order, and the chain stops at the first
    // mismatch. startDatetime and endDatetime compare through Date.equals, which matches on the
    // same millisecond instant.
    return (this.breakId == null ? driverShiftBreakReadable.breakId == null : this.breakId.equals(driverShiftBreakReadable.breakId)) &&
        (this.driverShiftId == null ? driverShiftBreakReadable.driverShiftId == null : this.driverShiftId.equals(driverShiftBreakReadable.driverShiftId)) &&
        (this.startDatetime == null ? driverShiftBreakReadable.startDatetime == null : this.startDatetime.equals(driverShiftBreakReadable.startDatetime)) &&
        (this.endDatetime == null ? driverShiftBreakReadable.endDatetime == null : this.endDatetime.equals(driverShiftBreakReadable.endDatetime)) &&
        (this.duration == null ? driverShiftBreakReadable.duration == null : this.duration.equals(driverShiftBreakReadable.duration)) &&
        (this.driver == null ? driverShiftBreakReadable.driver == null : this.driver.equals(driverShiftBreakReadable.driver)) &&
        (this.tmcId == null ? driverShiftBreakReadable.tmcId == null : this.tmcId.equals(driverShiftBreakReadable.tmcId)) &&
        (this.registerNumber == null ? driverShiftBreakReadable.registerNumber == null : this.registerNumber.equals(driverShiftBreakReadable.registerNumber)) &&
        (this.isAcceptingOrders == null ? driverShiftBreakReadable.isAcceptingOrders == null : this.isAcceptingOrders.equals(driverShiftBreakReadable.isAcceptingOrders));
  }

  @Override
  public int hashCode() {
    // Uses the same 17/31 scheme as the other models, over nine fields. With breakId -1, the first
    // step gives 17*31 - 1 = 526. Each null field after that only multiplies the running value by
    // 31.
    int result = 17;
    result = 31 * result + (this.breakId == null ? 0: this.breakId.hashCode());
    result = 31 * result + (this.driverShiftId == null ? 0: this.driverShiftId.hashCode());
    result = 31 * result + (this.startDatetime == null ? 0: this.startDatetime.hashCode());
    result = 31 * result + (this.endDatetime == null ? 0: this.endDatetime.hashCode());
    result = 31 * result + (this.duration == null ? 0: this.duration.hashCode());
    result = 31 * result + (this.driver == null ? 0: this.driver.hashCode());
    result = 31 * result + (this.tmcId == null ? 0: this.tmcId.hashCode());
    result = 31 * result + (this.registerNumber == null ? 0: this.registerNumber.hashCode());
    result = 31 * result + (this.isAcceptingOrders == null ? 0: this.isAcceptingOrders.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    // Prints each of the nine fields on its own indented line. Unset fields show as null, except
    // the two defaulted ones, which show -1 and false.
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftBreakReadable {\n");
    
    sb.append("  breakId: ").append(breakId).append("\n");
    sb.append("  driverShiftId: ").append(driverShiftId).append("\n");
    sb.append("  startDatetime: ").append(startDatetime).append("\n");
    sb.append("  endDatetime: ").append(endDatetime).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  driver: ").append(driver).append("\n");
    sb.append("  tmcId: ").append(tmcId).append("\n");
    sb.append("  registerNumber: ").append(registerNumber).append("\n");
    sb.append("  isAcceptingOrders: ").append(isAcceptingOrders).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Models one break within a shift as a Gson-mapped bean whose getters and setters pass values
 * straight through. equals and hashCode are built from the same five fields in the same order.
 * Unlike the other fields, breakId starts at -1 and isAcceptingOrders at false, so a new instance
 * is not all-null.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

@ApiModel(description = "")
public class DriverShiftBreak implements Serializable {

  /**
   * Because of the -1 start value, an untouched break and one whose id was set to null are
   * different states: equals treats them as unequal. setBreakId(null) is accepted without any
   * check.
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
   * The field is a boxed Boolean, so the setter can still make it null even though it starts as
   * false. equals and hashCode handle null by matching only null and adding 0.
   */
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
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftBreak driverShiftBreak = (DriverShiftBreak) o;
    return (this.breakId == null ? driverShiftBreak.breakId == null : this.breakId.equals(driverShiftBreak.breakId)) &&
        (this.driverShiftId == null ? driverShiftBreak.driverShiftId == null : this.driverShiftId.equals(driverShiftBreak.driverShiftId)) &&
        (this.startDatetime == null ? driverShiftBreak.startDatetime == null : this.startDatetime.equals(driverShiftBreak.startDatetime)) &&
        (this.endDatetime == null ? driverShiftBreak.endDatetime == null : this.endDatetime.equals(driverShiftBreak.endDatetime)) &&
        (this.isAcceptingOrders == null ? driverShiftBreak.isAcceptingOrders == null : this.isAcceptingOrders.equals(driverShiftBreak.isAcceptingOrders));
  }

  @Override
  public int hashCode() {
    // Worked example for a freshly built break (breakId -1, isAcceptingOrders false, the rest
    // null): 17*31 + (-1) = 526. The three null fields then give 16306, 505486 and 15670066.
    // Finally, 15670066*31 + 1237, the hash of Boolean.FALSE, gives 485773283.
    int result = 17;
    result = 31 * result + (this.breakId == null ? 0: this.breakId.hashCode());
    result = 31 * result + (this.driverShiftId == null ? 0: this.driverShiftId.hashCode());
    result = 31 * result + (this.startDatetime == null ? 0: this.startDatetime.hashCode());
    result = 31 * result + (this.endDatetime == null ? 0: this.endDatetime.hashCode());
    result = 31 * result + (this.isAcceptingOrders == null ? 0: this.isAcceptingOrders.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftBreak {\n");
    
    sb.append("  breakId: ").append(breakId).append("\n");
    sb.append("  driverShiftId: ").append(driverShiftId).append("\n");
    sb.append("  startDatetime: ").append(startDatetime).append("\n");
    sb.append("  endDatetime: ").append(endDatetime).append("\n");
    sb.append("  isAcceptingOrders: ").append(isAcceptingOrders).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

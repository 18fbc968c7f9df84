/*
 * Holds one shift row of a driver report as plain data that Gson fills from JSON and writes back
 * to JSON, using the key named on each field. Every field starts null, so a key missing from the
 * JSON leaves its getter returning null. The income part is a DriverShiftSummaryIncome, and
 * equals, hashCode and toString all call into it. As a result, two items match only when their
 * income blocks also match field by field.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

@ApiModel(description = "")
public class DriverShiftReportItem implements Serializable {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("carId")
  private Integer carId = null;

  @SerializedName("driverId")
  private Integer driverId = null;

  /**
   * The getter returns the same Date instance the setter stored, with no copy. Changing that Date
   * from outside therefore also changes what equals and hashCode see for this item.
   */
  @SerializedName("startDatetime")
  private Date startDatetime = null;

  @SerializedName("endDatetime")
  private Date endDatetime = null;

  @SerializedName("income")
  private DriverShiftSummaryIncome income = null;


  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }


  @ApiModelProperty(value = "")
  public Integer getCarId() {
    return carId;
  }
  public void setCarId(Integer carId) {
    this.carId = carId;
  }


  @ApiModelProperty(value = "")
  public Integer getDriverId() {
    return driverId;
  }
  public void setDriverId(Integer driverId) {
    this.driverId = driverId;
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
  public DriverShiftSummaryIncome getIncome() {
    return income;
  }
  public void setIncome(DriverShiftSummaryIncome income) {
    this.income = income;
  }


  /**
   * Compares the six fields in pairs, and two nulls count as equal. Because of the getClass test,
   * an instance of a subclass never equals a plain DriverShiftReportItem. Two dates match when
   * Date.equals finds the same millisecond.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftReportItem driverShiftReportItem = (DriverShiftReportItem) o;
    return (this.id == null ? driverShiftReportItem.id == null : this.id.equals(driverShiftReportItem.id)) &&
        (this.carId == null ? driverShiftReportItem.carId == null : this.carId.equals(driverShiftReportItem.carId)) &&
        (this.driverId == null ? driverShiftReportItem.driverId == null : this.driverId.equals(driverShiftReportItem.driverId)) &&
        (this.startDatetime == null ? driverShiftReportItem.startDatetime == null : this.startDatetime.equals(driverShiftReportItem.startDatetime)) &&
        (this.endDatetime == null ? driverShiftReportItem.endDatetime == null : this.endDatetime.equals(driverShiftReportItem.endDatetime)) &&
        (this.income == null ? driverShiftReportItem.income == null : this.income.equals(driverShiftReportItem.income));
  }

  /**
   * Folds the fields in declaration order as result = 31 * result + fieldHash, adding 0 for a null
   * field, which keeps it consistent with equals. The int arithmetic wraps: with all six fields
   * null the value is 17 * 31^6 = 15087562577, which wraps to -2092306607.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.id == null ? 0: this.id.hashCode());
    result = 31 * result + (this.carId == null ? 0: this.carId.hashCode());
    result = 31 * result + (this.driverId == null ? 0: this.driverId.hashCode());
    result = 31 * result + (this.startDatetime == null ? 0: this.startDatetime.hashCode());
    result = 31 * result + (this.endDatetime == null ? 0: this.endDatetime.hashCode());
    result = 31 * result + (this.income == null ? 0: this.income.hashCode());
    return result;
  }

  /**
   * Null fields print as the word null. The income line embeds that object's own multi-line text
   * without extra indentation.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftReportItem {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  carId: ").append(carId).append("\n");
    sb.append("  driverId: ").append(driverId).append("\n");
    sb.append("  startDatetime: ").append(startDatetime).append("\n");
    sb.append("  endDatetime: ").append(endDatetime).append("\n");
    sb.append("  income: ").append(income).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

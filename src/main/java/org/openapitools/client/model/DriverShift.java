/*
 * Holds one shift record as a Gson-mapped bean. Each private field is bound to a JSON key by its
 * @SerializedName annotation, and the getter/setter pairs read and replace those fields with no
 * checks or conversion. Besides scalar values it nests three lists of other model types, which
 * take part in equality, hashing and text output through their own equals, hashCode and toString.
 * equals and hashCode walk the same thirteen fields in the same order, so two instances that
 * compare equal also hash alike. Every field starts as null, so a freshly built instance has
 * nothing set.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@ApiModel(description = "")
public class DriverShift implements Serializable {

  @SerializedName("id")
  private Integer id = null;

  @SerializedName("carId")
  private Integer carId = null;

  @SerializedName("driverId")
  private Integer driverId = null;

  /**
   * Date objects are mutable, and the getter and setter pass the same Date object across, so
   * changing a returned Date changes this shift as well.
   */
  @SerializedName("startDatetime")
  private Date startDatetime = null;

  @SerializedName("endDatetime")
  private Date endDatetime = null;

  @SerializedName("salaryType")
  private Integer salaryType = null;

  @SerializedName("salaryTypeDescription")
  private String salaryTypeDescription = null;

  /**
   * Kilometer readings are boxed Float, so null stands for an unset reading, distinct from 0.0.
   * Float.equals compares bit patterns, which makes NaN equal to NaN but 0.0f unequal to -0.0f.
   */
  @SerializedName("startKilometers")
  private Float startKilometers = null;

  @SerializedName("endKilometers")
  private Float endKilometers = null;

  /**
   * isFinished is an Integer, not a Boolean, and any int value can be stored; nothing here limits
   * it to two states.
   */
  @SerializedName("isFinished")
  private Integer isFinished = null;

  /**
   * setTravels, setBreaks and setChecklists keep the caller's list object itself, and the getters
   * return that same object, so edits through either side are seen by both. A null list and an
   * empty list are different states and compare unequal.
   */
  @SerializedName("travels")
  private List<DriverShiftTravel> travels = null;

  @SerializedName("breaks")
  private List<DriverShiftBreak> breaks = null;

  @SerializedName("checklists")
  private List<Checklist> checklists = null;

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
  public Integer getSalaryType() {
    return salaryType;
  }
  public void setSalaryType(Integer salaryType) {
    this.salaryType = salaryType;
  }

  @ApiModelProperty(value = "")
  public String getSalaryTypeDescription() {
    return salaryTypeDescription;
  }
  public void setSalaryTypeDescription(String salaryTypeDescription) {
    this.salaryTypeDescription = salaryTypeDescription;
  }

  @ApiModelProperty(value = "")
  public Float getStartKilometers() {
    return startKilometers;
  }
  public void setStartKilometers(Float startKilometers) {
    this.startKilometers = startKilometers;
  }

  @ApiModelProperty(value = "")
  public Float getEndKilometers() {
    return endKilometers;
  }
  public void setEndKilometers(Float endKilometers) {
    this.endKilometers = endKilometers;
  }

  @ApiModelProperty(value = "")
  public Integer getIsFinished() {
    return isFinished;
  }
  public void setIsFinished(Integer isFinished) {
    this.isFinished = isFinished;
  }

  @ApiModelProperty(value = "")
  public List<DriverShiftTravel> getTravels() {
    return travels;
  }
  public void setTravels(List<DriverShiftTravel> travels) {
    this.travels = travels;
  }

  @ApiModelProperty(value = "")
  public List<DriverShiftBreak> getBreaks() {
    return breaks;
  }
  public void setBreaks(List<DriverShiftBreak> breaks) {
    this.breaks = breaks;
  }

  @ApiModelProperty(value = "")
  public List<Checklist> getChecklists() {
    return checklists;
  }
  public void setChecklists(List<Checklist> checklists) {
    this.checklists = checklists;
  }


  /**
   * Two shifts are equal only when their runtime classes match exactly, so a subclass instance
   * never equals a DriverShift. After that check, each field is compared null-safely: two nulls
   * match, and a null never matches a value.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShift driverShift = (DriverShift) o;
    // The && chain stops at the first field that differs. List fields use List.equals, which
    // compares element by element by position, so the same breaks in another order make two shifts
    // unequal.
    return (this.id == null ? driverShift.id == null : this.id.equals(driverShift.id)) &&
        (this.carId == null ? driverShift.carId == null : this.carId.equals(driverShift.carId)) &&
        (this.driverId == null ? driverShift.driverId == null : this.driverId.equals(driverShift.driverId)) &&
        (this.startDatetime == null ? driverShift.startDatetime == null : this.startDatetime.equals(driverShift.startDatetime)) &&
        (this.endDatetime == null ? driverShift.endDatetime == null : this.endDatetime.equals(driverShift.endDatetime)) &&
        (this.salaryType == null ? driverShift.salaryType == null : this.salaryType.equals(driverShift.salaryType)) &&
        (this.salaryTypeDescription == null ? driverShift.salaryTypeDescription == null : this.salaryTypeDescription.equals(driverShift.salaryTypeDescription)) &&
        (this.startKilometers == null ? driverShift.startKilometers == null : this.startKilometers.equals(driverShift.startKilometers)) &&
        (this.endKilometers == null ? driverShift.endKilometers == null : this.endKilometers.equals(driverShift.endKilometers)) &&
        (this.isFinished == null ? driverShift.isFinished == null : this.isFinished.equals(driverShift.isFinished)) &&
        (this.travels == null ? driverShift.travels == null : this.travels.equals(driverShift.travels)) &&
        (this.breaks == null ? driverShift.breaks == null : this.breaks.equals(driverShift.breaks)) &&
        (this.checklists == null ? driverShift.checklists == null : this.checklists.equals(driverShift.checklists));
  }

  @Override
  public int hashCode() {
    // Starts at 17, then for each field in declaration order multiplies by 31 and adds that
    // field's hash, or 0 for null; int overflow wraps silently. With only id = 5 set, the first
    // step gives 17*31+5 = 532, which is then multiplied by 31 twelve more times.
    int result = 17;
    result = 31 * result + (this.id == null ? 0: this.id.hashCode());
    result = 31 * result + (this.carId == null ? 0: this.carId.hashCode());
    result = 31 * result + (this.driverId == null ? 0: this.driverId.hashCode());
    result = 31 * result + (this.startDatetime == null ? 0: this.startDatetime.hashCode());
    result = 31 * result + (this.endDatetime == null ? 0: this.endDatetime.hashCode());
    result = 31 * result + (this.salaryType == null ? 0: this.salaryType.hashCode());
    result = 31 * result + (this.salaryTypeDescription == null ? 0: this.salaryTypeDescription.hashCode());
    result = 31 * result + (this.startKilometers == null ? 0: this.startKilometers.hashCode());
    result = 31 * result + (this.endKilometers == null ? 0: this.endKilometers.hashCode());
    result = 31 * result + (this.isFinished == null ? 0: this.isFinished.hashCode());
    result = 31 * result + (this.travels == null ? 0: this.travels.hashCode());
    result = 31 * result + (this.breaks == null ? 0: this.breaks.hashCode());
    result = 31 * result + (this.checklists == null ? 0: this.checklists.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    // Builds a multi-line dump with one "  name: value" line per field. StringBuilder.append
    // writes a null field as the text null. Nested list elements print through their own toString,
    // and their lines are not re-indented.
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShift {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  carId: ").append(carId).append("\n");
    sb.append("  driverId: ").append(driverId).append("\n");
    sb.append("  startDatetime: ").append(startDatetime).append("\n");
    sb.append("  endDatetime: ").append(endDatetime).append("\n");
    sb.append("  salaryType: ").append(salaryType).append("\n");
    sb.append("  salaryTypeDescription: ").append(salaryTypeDescription).append("\n");
    sb.append("  startKilometers: ").append(startKilometers).append("\n");
    sb.append("  endKilometers: ").append(endKilometers).append("\n");
    sb.append("  isFinished: ").append(isFinished).append("\n");
    sb.append("  travels: ").append(travels).append("\n");
    sb.append("  breaks: ").append(breaks).append("\n");
    sb.append("  checklists: ").append(checklists).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

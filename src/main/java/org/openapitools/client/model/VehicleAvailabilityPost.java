/*
 * A Gson-mapped value class with two nullable fields and plain getters and setters; equals,
 * hashCode and toString each read both fields, so two objects that are equal also hash alike.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * The request body of POST /vehicle/postNextEstimatedAvailability:
 * when the vehicle expects to be free again. JsonUtil writes estimatedTime as
 * yyyy-MM-dd'T'HH:mm:ss.SSSZ.
 */
@ApiModel(description = "")
public class VehicleAvailabilityPost implements Serializable {
  
  /**
   * Gson reads and writes the JSON key named here, so renaming the Java field leaves the wire
   * format as it is.
   */
  @SerializedName("estimatedTime")
  private Date estimatedTime = null;

  @SerializedName("vehicleId")
  private Integer vehicleId = null;

   /**
   * Get estimatedTime
   * @return estimatedTime
  **/
  @ApiModelProperty(value = "")
  public Date getEstimatedTime() {
    return estimatedTime;
  }

  public void setEstimatedTime(Date estimatedTime) {
    this.estimatedTime = estimatedTime;
  }

   /**
   * Get vehicleId
   * @return vehicleId
  **/
  @ApiModelProperty(value = "")
  public Integer getVehicleId() {
    return vehicleId;
  }

  public void setVehicleId(Integer vehicleId) {
    this.vehicleId = vehicleId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance is never equal to
    // a VehicleAvailabilityPost.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VehicleAvailabilityPost vehicleAvailabilityPost = (VehicleAvailabilityPost) o;
    // Objects.equals counts two nulls as equal, so two empty objects are equal.
    return Objects.equals(this.estimatedTime, vehicleAvailabilityPost.estimatedTime) &&
        Objects.equals(this.vehicleId, vehicleAvailabilityPost.vehicleId);
  }

  @Override
  public int hashCode() {
    // With both fields null the result is 31 * (31 * 17 + 0) + 0 = 16337.
    int result = 17;
    result = 31 * result + (estimatedTime == null ? 0 : estimatedTime.hashCode());
    result = 31 * result + (vehicleId == null ? 0 : vehicleId.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class VehicleAvailabilityPost {\n");
    
    // This uses Date.toString, not the JSON date format; a null field prints as "null".
    sb.append("  estimatedTime: ").append(estimatedTime).append("\n");
    sb.append("  vehicleId: ").append(vehicleId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}

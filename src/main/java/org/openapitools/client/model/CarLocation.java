/*
 * Holds one car's location record as boxed fields that Gson fills from, and writes to, the JSON
 * keys named in each @SerializedName, while the Swagger annotations describe each property for API
 * docs. Every field starts null, so a key missing from the JSON leaves its field null and callers
 * must check before unboxing. equals, hashCode and toString all walk the same seventeen fields in
 * declaration order, which keeps equal objects hashing alike. A field added later has to go into
 * all three methods to keep that true.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Includes information of a single car location
 */
@ApiModel(description = "Includes information of a single car location")
public class CarLocation implements Serializable {
  
  @SerializedName("id")
  private Integer id = null;
  @SerializedName("registrationNumber")
  private String registrationNumber = null;
  @SerializedName("estimatedTimeOfArrival")
  private Integer estimatedTimeOfArrival = null;
  /**
   * Holds a mutable java.util.Date instant in milliseconds; this class has no date format of its
   * own, so how JSON text becomes a Date depends on the Gson instance used.
   */
  @SerializedName("lastLocationInformation")
  private Date lastLocationInformation = null;
  /**
   * A 32-bit float keeps about seven significant digits: near 60 degrees the step between
   * neighbouring values is 2^-18, about 3.8e-6 degrees.
   */
  @SerializedName("carLatitude")
  private Float carLatitude = null;
  @SerializedName("carLongitude")
  private Float carLongitude = null;
  @SerializedName("carBrand")
  private String carBrand = null;
  @SerializedName("carModel")
  private String carModel = null;
  @SerializedName("carType")
  private Integer carType = null;
  @SerializedName("driverId")
  private Integer driverId = null;
  @SerializedName("carInternalId")
  private Integer carInternalId = null;
  @SerializedName("carAlias")
  private String carAlias = null;
  /**
   * Boxed Boolean gives three states, so null, meaning the key was absent or never set, is
   * distinct from false in equals and toString.
   */
  @SerializedName("carHotelAccepting")
  private Boolean carHotelAccepting = null;
  @SerializedName("car02Accepting")
  private Boolean car02Accepting = null;
  @SerializedName("carPax")
  private Integer carPax = null;
  @SerializedName("carLocationStatus")
  private Integer carLocationStatus = null;
  @SerializedName("delay")
  private Integer delay = null;
  /**
   * Identifies single car
   * @return id
   **/
  @ApiModelProperty(value = "Identifies single car")
  public Integer getId() {
    return id;
  }
  /**
   * The value is stored as given, with no null or range check; every setter in this class works
   * the same way.
   */
  public void setId(Integer id) {
    this.id = id;
  }


  /**
   * Car licence information
   * @return registrationNumber
   **/
  @ApiModelProperty(value = "Car licence information")
  public String getRegistrationNumber() {
    return registrationNumber;
  }
  public void setRegistrationNumber(String registrationNumber) {
    this.registrationNumber = registrationNumber;
  }


  /**
   * Estimated arrival time in minutes
   * @return estimatedTimeOfArrival
   **/
  @ApiModelProperty(value = "Estimated arrival time in minutes")
  public Integer getEstimatedTimeOfArrival() {
    return estimatedTimeOfArrival;
  }
  public void setEstimatedTimeOfArrival(Integer estimatedTimeOfArrival) {
    this.estimatedTimeOfArrival = estimatedTimeOfArrival;
  }


  /**
   * When car has send it&#x27;s last location information
   * @return lastLocationInformation
   **/
  @ApiModelProperty(value = "When car has send it's last location information")
  public Date getLastLocationInformation() {
    // The stored Date reference itself is returned, so a caller that mutates it changes this
    // object's equality and hash code too.
    return lastLocationInformation;
  }
  public void setLastLocationInformation(Date lastLocationInformation) {
    // The caller's Date instance is kept, so later changes made through the caller's reference
    // show up in this object.
    this.lastLocationInformation = lastLocationInformation;
  }


  /**
   * Car location latitude
   * @return carLatitude
   **/
  @ApiModelProperty(value = "Car location latitude")
  public Float getCarLatitude() {
    return carLatitude;
  }
  public void setCarLatitude(Float carLatitude) {
    // Any float is accepted here, including NaN; no range is enforced.
    this.carLatitude = carLatitude;
  }


  /**
   * Car location longitude
   * @return carLongitude
   **/
  @ApiModelProperty(value = "Car location longitude")
  public Float getCarLongitude() {
    return carLongitude;
  }
  public void setCarLongitude(Float carLongitude) {
    this.carLongitude = carLongitude;
  }


  /**
   * Cars brand
   * @return carBrand
   **/
  @ApiModelProperty(value = "Cars brand")
  public String getCarBrand() {
    return carBrand;
  }
  public void setCarBrand(String carBrand) {
    this.carBrand = carBrand;
  }


  /**
   * Cars model
   * @return carModel
   **/
  @ApiModelProperty(value = "Cars model")
  public String getCarModel() {
    return carModel;
  }
  public void setCarModel(String carModel) {
    this.carModel = carModel;
  }


  /**
   * Get carType
   * @return carType
   **/
  @ApiModelProperty(value = "")
  public Integer getCarType() {
    return carType;
  }
  public void setCarType(Integer carType) {
    this.carType = carType;
  }


  /**
   * Get driverId
   * @return driverId
   **/
  @ApiModelProperty(value = "")
  public Integer getDriverId() {
    return driverId;
  }
  public void setDriverId(Integer driverId) {
    this.driverId = driverId;
  }


  /**
   * Get carInternalId
   * @return carInternalId
   **/
  @ApiModelProperty(value = "")
  public Integer getCarInternalId() {
    return carInternalId;
  }
  public void setCarInternalId(Integer carInternalId) {
    this.carInternalId = carInternalId;
  }


  /**
   * Car alias
   * @return carAlias
   **/
  @ApiModelProperty(value = "Car alias")
  public String getCarAlias() {
    return carAlias;
  }
  public void setCarAlias(String carAlias) {
    this.carAlias = carAlias;
  }


  /**
   * Car is hotel accepting
   * @return carHotelAccepting
   **/
  @ApiModelProperty(value = "Car is hotel accepting")
  public Boolean getCarHotelAccepting() {
    return carHotelAccepting;
  }
  public void setCarHotelAccepting(Boolean carHotelAccepting) {
    this.carHotelAccepting = carHotelAccepting;
  }


  /**
   * Car is 02 accepting
   * @return car02Accepting
   **/
  @ApiModelProperty(value = "Car is 02 accepting")
  public Boolean getCar02Accepting() {
    return car02Accepting;
  }
  public void setCar02Accepting(Boolean car02Accepting) {
    this.car02Accepting = car02Accepting;
  }


  /**
   * Get carPax
   * @return carPax
   **/
  @ApiModelProperty(value = "")
  public Integer getCarPax() {
    return carPax;
  }
  public void setCarPax(Integer carPax) {
    this.carPax = carPax;
  }


  /**
   * Get carLocationStatus
   * @return carLocationStatus
   **/
  @ApiModelProperty(value = "")
  public Integer getCarLocationStatus() {
    return carLocationStatus;
  }
  public void setCarLocationStatus(Integer carLocationStatus) {
    this.carLocationStatus = carLocationStatus;
  }


  /**
   * Get delay
   * @return delay
   **/
  @ApiModelProperty(value = "")
  public Integer getDelay() {
    return delay;
  }
  public void setDelay(Integer delay) {
    this.delay = delay;
  }



  /**
   * Two CarLocation objects are equal only when all seventeen fields match pairwise, with two
   * nulls counting as a match.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain CarLocation, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CarLocation carLocation = (CarLocation) o;
    // Each term is null-safe: a null field matches only null; otherwise the boxed type's equals
    // decides. Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ,
    // and Date.equals compares millisecond values. The chain stops at the first mismatch.
    return (this.id == null ? carLocation.id == null : this.id.equals(carLocation.id)) &&
        (this.registrationNumber == null ? carLocation.registrationNumber == null : this.registrationNumber.equals(carLocation.registrationNumber)) &&
        (this.estimatedTimeOfArrival == null ? carLocation.estimatedTimeOfArrival == null : this.estimatedTimeOfArrival.equals(carLocation.estimatedTimeOfArrival)) &&
        (this.lastLocationInformation == null ? carLocation.lastLocationInformation == null : this.lastLocationInformation.equals(carLocation.lastLocationInformation)) &&
        (this.carLatitude == null ? carLocation.carLatitude == null : this.carLatitude.equals(carLocation.carLatitude)) &&
        (this.carLongitude == null ? carLocation.carLongitude == null : this.carLongitude.equals(carLocation.carLongitude)) &&
        (this.carBrand == null ? carLocation.carBrand == null : this.carBrand.equals(carLocation.carBrand)) &&
        (this.carModel == null ? carLocation.carModel == null : this.carModel.equals(carLocation.carModel)) &&
        (this.carType == null ? carLocation.carType == null : this.carType.equals(carLocation.carType)) &&
        (this.driverId == null ? carLocation.driverId == null : this.driverId.equals(carLocation.driverId)) &&
        (this.carInternalId == null ? carLocation.carInternalId == null : this.carInternalId.equals(carLocation.carInternalId)) &&
        (this.carAlias == null ? carLocation.carAlias == null : this.carAlias.equals(carLocation.carAlias)) &&
        (this.carHotelAccepting == null ? carLocation.carHotelAccepting == null : this.carHotelAccepting.equals(carLocation.carHotelAccepting)) &&
        (this.car02Accepting == null ? carLocation.car02Accepting == null : this.car02Accepting.equals(carLocation.car02Accepting)) &&
        (this.carPax == null ? carLocation.carPax == null : this.carPax.equals(carLocation.carPax)) &&
        (this.carLocationStatus == null ? carLocation.carLocationStatus == null : this.carLocationStatus.equals(carLocation.carLocationStatus)) &&
        (this.delay == null ? carLocation.delay == null : this.delay.equals(carLocation.delay));
  }

  /**
   * The same seventeen fields are folded in the same order as equals, so equal objects always get
   * equal hashes, and a null field adds 0.
   */
  @Override
  public int hashCode() {
    int result = 17;
    // Starting from 17, each step computes result = 31 * result + fieldHash and lets int overflow
    // wrap; with only id = 5 set, this line gives 31 * 17 + 5 = 532, and each later null field
    // multiplies that by 31 again.
    result = 31 * result + (this.id == null ? 0 : this.id.hashCode());
    result = 31 * result + (this.registrationNumber == null ? 0 : this.registrationNumber.hashCode());
    result = 31 * result + (this.estimatedTimeOfArrival == null ? 0 : this.estimatedTimeOfArrival.hashCode());
    result = 31 * result + (this.lastLocationInformation == null ? 0 : this.lastLocationInformation.hashCode());
    // Float.hashCode is built from the bit pattern, matching Float.equals, so 0.0f and -0.0f hash
    // differently just as they compare unequal.
    result = 31 * result + (this.carLatitude == null ? 0 : this.carLatitude.hashCode());
    result = 31 * result + (this.carLongitude == null ? 0 : this.carLongitude.hashCode());
    result = 31 * result + (this.carBrand == null ? 0 : this.carBrand.hashCode());
    result = 31 * result + (this.carModel == null ? 0 : this.carModel.hashCode());
    result = 31 * result + (this.carType == null ? 0 : this.carType.hashCode());
    result = 31 * result + (this.driverId == null ? 0 : this.driverId.hashCode());
    result = 31 * result + (this.carInternalId == null ? 0 : this.carInternalId.hashCode());
    result = 31 * result + (this.carAlias == null ? 0 : this.carAlias.hashCode());
    result = 31 * result + (this.carHotelAccepting == null ? 0 : this.carHotelAccepting.hashCode());
    result = 31 * result + (this.car02Accepting == null ? 0 : this.car02Accepting.hashCode());
    result = 31 * result + (this.carPax == null ? 0 : this.carPax.hashCode());
    result = 31 * result + (this.carLocationStatus == null ? 0 : this.carLocationStatus.hashCode());
    result = 31 * result + (this.delay == null ? 0 : this.delay.hashCode());
    return result;
  }

  /**
   * Builds a multi-line text with one "name: value" line per field in declaration order, for logs
   * and debugging.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CarLocation {\n");
    
    // StringBuilder.append(Object) writes the text null for a null field, so an unset field shows
    // as "id: null" instead of throwing.
    sb.append("  id: ").append(id).append("\n");
    sb.append("  registrationNumber: ").append(registrationNumber).append("\n");
    sb.append("  estimatedTimeOfArrival: ").append(estimatedTimeOfArrival).append("\n");
    // The Date prints through Date.toString in the JVM's default time zone, not in the form it had
    // in the JSON.
    sb.append("  lastLocationInformation: ").append(lastLocationInformation).append("\n");
    sb.append("  carLatitude: ").append(carLatitude).append("\n");
    sb.append("  carLongitude: ").append(carLongitude).append("\n");
    sb.append("  carBrand: ").append(carBrand).append("\n");
    sb.append("  carModel: ").append(carModel).append("\n");
    sb.append("  carType: ").append(carType).append("\n");
    sb.append("  driverId: ").append(driverId).append("\n");
    sb.append("  carInternalId: ").append(carInternalId).append("\n");
    sb.append("  carAlias: ").append(carAlias).append("\n");
    sb.append("  carHotelAccepting: ").append(carHotelAccepting).append("\n");
    sb.append("  car02Accepting: ").append(car02Accepting).append("\n");
    sb.append("  carPax: ").append(carPax).append("\n");
    sb.append("  carLocationStatus: ").append(carLocationStatus).append("\n");
    sb.append("  delay: ").append(delay).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

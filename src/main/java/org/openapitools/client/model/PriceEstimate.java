/*
 * Carries one price estimate as exchanged in JSON: trip time and traveller count, vehicle type and
 * capacity details, duration and distance, pricing figures, an enabled flag with its text, a
 * language, departure and destination points and an extra object. Gson binds each field to the key
 * in its @SerializedName, and every field is a boxed or object type that starts null, so a key
 * missing from the JSON stays null rather than becoming 0 or false. Accessors store and return
 * values without checks or copies. equals, hashCode and toString all cover the same 25 fields, so
 * a new field must join all three.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Implementing Serializable only lets Java serialization write an instance if every non-null field
 * value is serializable too, including the LatLng, VehicleInformation and PriceEstimateExtra
 * objects and the list implementation; otherwise writing fails with NotSerializableException.
 */
@ApiModel(description = "")
public class PriceEstimate implements Serializable {
  /**
   * Integer rather than int lets null mean the id was not sent, which an int field could not tell
   * apart from 0.
   */
  @SerializedName("priceListId")
  private Integer priceListId = null;

  /**
   * How the JSON text becomes a Date depends on the date format of the Gson instance that reads
   * it; Date is mutable and the getter hands out this same object.
   */
  @SerializedName("dateTime")
  private Date dateTime = null;

  /**
   * Unlike PriceEstimateGet.personCount, which starts at 1, this one starts null, so an estimate
   * read from JSON without the key reports null travellers.
   */
  @SerializedName("personCount")
  private Integer personCount = null;

  @SerializedName("vehicleTypeId")
  private Integer vehicleTypeId = null;

  @SerializedName("vehicleType")
  private String vehicleType = null;

  @SerializedName("vehicleTypeIconKey")
  private String vehicleTypeIconKey = null;

  @SerializedName("maximumOccupants")
  private Integer maximumOccupants = null;

  @SerializedName("minimumOccupants")
  private Integer minimumOccupants = null;

  @SerializedName("maximumLuggages")
  private Integer maximumLuggages = null;

  /**
   * Null and an empty list are distinct states: a missing key leaves null, [] gives an empty list,
   * and equals treats the two as different.
   */
  @SerializedName("vehicleInformation")
  private List<VehicleInformation> vehicleInformation = null;

  @SerializedName("vehicleClassAdditionalInfo")
  private String vehicleClassAdditionalInfo = null;

  /**
   * Boolean holds three states, null, true and false; unboxing it in a condition such as if
   * (getPreOrder()) throws NullPointerException when it is null.
   */
  @SerializedName("preOrder")
  private Boolean preOrder = null;

  @SerializedName("duration")
  private Integer duration = null;

  /**
   * Float keeps about seven significant digits, so a large JSON number is rounded on reading, for
   * example 16777217 becomes 16777216.
   */
  @SerializedName("distance")
  private Float distance = null;

  @SerializedName("cutoffKm")
  private Integer cutoffKm = null;

  @SerializedName("cutoffKmPrice")
  private Float cutoffKmPrice = null;

  @SerializedName("minimumFee")
  private Float minimumFee = null;

  @SerializedName("timeGap")
  private Integer timeGap = null;

  @SerializedName("price")
  private Float price = null;

  @SerializedName("enabled")
  private Boolean enabled = null;

  @SerializedName("disabledText")
  private String disabledText = null;

  /**
   * Gson matches these constants by name, so the JSON strings fi and en select them; with Gson's
   * default enum handling any other string reads as null.
   */
  public enum LangEnum {
    fi, en
  }

  @SerializedName("lang")
  private LangEnum lang = null;

  /**
   * The required = true marker on this field's getter only documents the API contract; nothing
   * here rejects a null departure or destination.
   */
  @SerializedName("departure")
  private LatLng departure = null;

  @SerializedName("destination")
  private LatLng destination = null;

  @SerializedName("extra")
  private PriceEstimateExtra extra = null;

  /**
   * Get priceListId
   *
   * @return priceListId
   **/
  @ApiModelProperty(value = "")

  public Integer getPriceListId() {
    return priceListId;
  }

  /**
   * Setters assign the argument as given, including null, with no validation; the same holds for
   * every setter below.
   */
  public void setPriceListId(Integer priceListId) {
    this.priceListId = priceListId;
  }

  /**
   * The time for the trip specified by client. Used to calculate surgepricing
   *
   * @return dateTime
   **/
  @ApiModelProperty(value = "The time for the trip specified by client. Used to calculate surgepricing")

  public Date getDateTime() {
    // Returns the stored Date itself, so a caller that changes it also changes this estimate's
    // equals and hashCode results.
    return dateTime;
  }

  public void setDateTime(Date dateTime) {
    this.dateTime = dateTime;
  }

  /**
   * How many travellers
   *
   * @return personCount
   **/
  @ApiModelProperty(value = "How many travellers")

  public Integer getPersonCount() {
    return personCount;
  }

  public void setPersonCount(Integer personCount) {
    this.personCount = personCount;
  }

  /**
   * Get vehicleTypeId
   *
   * @return vehicleTypeId
   **/
  @ApiModelProperty(value = "")

  public Integer getVehicleTypeId() {
    return vehicleTypeId;
  }

  public void setVehicleTypeId(Integer vehicleTypeId) {
    this.vehicleTypeId = vehicleTypeId;
  }

  /**
   * Get vehicleType
   *
   * @return vehicleType
   **/
  @ApiModelProperty(value = "")

  public String getVehicleType() {
    return vehicleType;
  }

  public void setVehicleType(String vehicleType) {
    this.vehicleType = vehicleType;
  }

  /**
   * Get vehicleTypeIconKey
   *
   * @return vehicleTypeIconKey
   **/
  @ApiModelProperty(value = "")

  public String getVehicleTypeIconKey() {
    return vehicleTypeIconKey;
  }

  public void setVehicleTypeIconKey(String vehicleTypeIconKey) {
    this.vehicleTypeIconKey = vehicleTypeIconKey;
  }

  /**
   * Maximum occupants
   *
   * @return maximumOccupants
   **/
  @ApiModelProperty(value = "Maximum occupants")

  public Integer getMaximumOccupants() {
    return maximumOccupants;
  }

  public void setMaximumOccupants(Integer maximumOccupants) {
    this.maximumOccupants = maximumOccupants;
  }

  /**
   * Get minimumOccupants
   *
   * @return minimumOccupants
   **/
  @ApiModelProperty(value = "Maximum occupants")

  public Integer getMinimumOccupants() {
    return minimumOccupants;
  }

  public void setMinimumOccupants(Integer minimumOccupants) {
    this.minimumOccupants = minimumOccupants;
  }

  /**
   * Maximum luggages
   *
   * @return maximumLuggages
   **/
  @ApiModelProperty(value = "Maximum luggages")

  public Integer getMaximumLuggages() {
    return maximumLuggages;
  }

  public void setMaximumLuggages(Integer maximumLuggages) {
    this.maximumLuggages = maximumLuggages;
  }

  /**
   * Get vehicleInformation
   *
   * @return vehicleInformation
   **/
  @ApiModelProperty(value = "")

  public List<VehicleInformation> getVehicleInformation() {
    // Returns the stored list itself, not a copy; adding or removing entries through it changes
    // this object and its hash code.
    return vehicleInformation;
  }

  /**
   * Keeps a reference to the caller's list, so later changes the caller makes to that list show up
   * here.
   */
  public void setVehicleInformation(List<VehicleInformation> vehicleInformation) {
    this.vehicleInformation = vehicleInformation;
  }

  /**
   * Get vehicleClassAdditionalInfo
   *
   * @return vehicleClassAdditionalInfo
   **/
  @ApiModelProperty(value = "")

  public String getVehicleClassAdditionalInfo() {
    return vehicleClassAdditionalInfo;
  }

  public void setVehicleClassAdditionalInfo(String vehicleClassAdditionalInfo) {
    this.vehicleClassAdditionalInfo = vehicleClassAdditionalInfo;
  }

  /**
   * Get preOrder
   *
   * @return preOrder
   **/
  @ApiModelProperty(value = "")

  public Boolean getPreOrder() {
    return preOrder;
  }

  public void setPreOrder(Boolean preOrder) {
    this.preOrder = preOrder;
  }

  /**
   * The duration of the trip in seconds
   *
   * @return duration
   **/
  @ApiModelProperty(value = "The duration of the trip in seconds")

  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  /**
   * How long the travel is, in meters
   *
   * @return distance
   **/
  @ApiModelProperty(value = "How long the travel is, in meters")

  public Float getDistance() {
    return distance;
  }

  public void setDistance(Float distance) {
    this.distance = distance;
  }

  /**
   * Get cutoffKm
   *
   * @return cutoffKm
   **/
  @ApiModelProperty(value = "")

  public Integer getCutoffKm() {
    return cutoffKm;
  }

  public void setCutoffKm(Integer cutoffKm) {
    this.cutoffKm = cutoffKm;
  }

  /**
   * Get cutoffKmPrice
   *
   * @return cutoffKmPrice
   **/
  @ApiModelProperty(value = "")

  public Float getCutoffKmPrice() {
    return cutoffKmPrice;
  }

  public void setCutoffKmPrice(Float cutoffKmPrice) {
    this.cutoffKmPrice = cutoffKmPrice;
  }

  /**
   * Get minimumFee
   *
   * @return minimumFee
   **/
  @ApiModelProperty(value = "")

  public Float getMinimumFee() {
    return minimumFee;
  }

  public void setMinimumFee(Float minimumFee) {
    this.minimumFee = minimumFee;
  }

  /**
   * Get timeGap
   *
   * @return timeGap
   **/
  @ApiModelProperty(value = "")

  public Integer getTimeGap() {
    return timeGap;
  }

  public void setTimeGap(Integer timeGap) {
    this.timeGap = timeGap;
  }

  /**
   * Without added surgepricing ie. modified by 1.0
   *
   * @return price
   **/
  @ApiModelProperty(value = "Without added surgepricing ie. modified by 1.0")

  public Float getPrice() {
    return price;
  }

  public void setPrice(Float price) {
    this.price = price;
  }

  /**
   * Get enabled
   *
   * @return enabled
   **/
  @ApiModelProperty(value = "")

  public Boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Get disabledText
   *
   * @return disabledText
   **/
  @ApiModelProperty(value = "")

  public String getDisabledText() {
    return disabledText;
  }

  public void setDisabledText(String disabledText) {
    this.disabledText = disabledText;
  }

  /**
   * Get lang
   *
   * @return lang
   **/
  @ApiModelProperty(value = "")

  public LangEnum getLang() {
    // Returns null both when lang was absent and when the JSON held a string other than fi or en.
    return lang;
  }

  public void setLang(LangEnum lang) {
    this.lang = lang;
  }

  /**
   * Get departure
   *
   * @return departure
   **/
  @ApiModelProperty(required = true, value = "")

  public LatLng getDeparture() {
    return departure;
  }

  public void setDeparture(LatLng departure) {
    this.departure = departure;
  }

  /**
   * Get destination
   *
   * @return destination
   **/
  @ApiModelProperty(required = true, value = "")

  public LatLng getDestination() {
    return destination;
  }

  public void setDestination(LatLng destination) {
    this.destination = destination;
  }

  /**
   * Get extra
   *
   * @return extra
   **/
  @ApiModelProperty(value = "")

  public PriceEstimateExtra getExtra() {
    return extra;
  }

  public void setExtra(PriceEstimateExtra extra) {
    this.extra = extra;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // A quick identity check; the field-by-field comparison below would reach the same result for
    // the same object.
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means a subclass instance never equals a
    // PriceEstimate, keeping equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail because the class check above has already matched the runtime class of
    // o to this one.
    PriceEstimate priceEstimate = (PriceEstimate) o;
    // Each field is compared with Objects.equals, so two nulls match; Float fields compare by bit
    // pattern, so NaN equals NaN but 0.0f and -0.0f differ, Dates compare by millisecond value,
    // and the list compares element by element in order.
    return Objects.equals(this.priceListId, priceEstimate.priceListId) &&
        Objects.equals(this.dateTime, priceEstimate.dateTime) &&
        Objects.equals(this.personCount, priceEstimate.personCount) &&
        Objects.equals(this.vehicleTypeId, priceEstimate.vehicleTypeId) &&
        Objects.equals(this.vehicleType, priceEstimate.vehicleType) &&
        Objects.equals(this.vehicleTypeIconKey, priceEstimate.vehicleTypeIconKey) &&
        Objects.equals(this.maximumOccupants, priceEstimate.maximumOccupants) &&
        Objects.equals(this.minimumOccupants, priceEstimate.minimumOccupants) &&
        Objects.equals(this.maximumLuggages, priceEstimate.maximumLuggages) &&
        Objects.equals(this.vehicleInformation, priceEstimate.vehicleInformation) &&
        Objects.equals(this.vehicleClassAdditionalInfo, priceEstimate.vehicleClassAdditionalInfo) &&
        Objects.equals(this.preOrder, priceEstimate.preOrder) &&
        Objects.equals(this.duration, priceEstimate.duration) &&
        Objects.equals(this.distance, priceEstimate.distance) &&
        Objects.equals(this.cutoffKm, priceEstimate.cutoffKm) &&
        Objects.equals(this.cutoffKmPrice, priceEstimate.cutoffKmPrice) &&
        Objects.equals(this.minimumFee, priceEstimate.minimumFee) &&
        Objects.equals(this.timeGap, priceEstimate.timeGap) &&
        Objects.equals(this.price, priceEstimate.price) &&
        Objects.equals(this.enabled, priceEstimate.enabled) &&
        Objects.equals(this.disabledText, priceEstimate.disabledText) &&
        Objects.equals(this.lang, priceEstimate.lang) &&
        Objects.equals(this.departure, priceEstimate.departure) &&
        Objects.equals(this.destination, priceEstimate.destination) &&
        Objects.equals(this.extra, priceEstimate.extra);
  }

  @Override
  public int hashCode() {
    // Starts from 17, each field folded in with factor 31
    int result = 17;
    // Null fields add 0; for example an estimate with priceListId 2 and every other field null
    // gets 31 * 17 + 2 = 529 after this line. The sequence must keep hashing exactly the fields
    // equals compares, so equal objects share a hash.
    result = 31 * result + Objects.hashCode(priceListId);
    result = 31 * result + Objects.hashCode(dateTime);
    result = 31 * result + Objects.hashCode(personCount);
    result = 31 * result + Objects.hashCode(vehicleTypeId);
    result = 31 * result + Objects.hashCode(vehicleType);
    result = 31 * result + Objects.hashCode(vehicleTypeIconKey);
    result = 31 * result + Objects.hashCode(maximumOccupants);
    result = 31 * result + Objects.hashCode(minimumOccupants);
    result = 31 * result + Objects.hashCode(maximumLuggages);
    result = 31 * result + Objects.hashCode(vehicleInformation);
    result = 31 * result + Objects.hashCode(vehicleClassAdditionalInfo);
    result = 31 * result + Objects.hashCode(preOrder);
    result = 31 * result + Objects.hashCode(duration);
    result = 31 * result + Objects.hashCode(distance);
    result = 31 * result + Objects.hashCode(cutoffKm);
    result = 31 * result + Objects.hashCode(cutoffKmPrice);
    result = 31 * result + Objects.hashCode(minimumFee);
    result = 31 * result + Objects.hashCode(timeGap);
    result = 31 * result + Objects.hashCode(price);
    result = 31 * result + Objects.hashCode(enabled);
    result = 31 * result + Objects.hashCode(disabledText);
    result = 31 * result + Objects.hashCode(lang);
    result = 31 * result + Objects.hashCode(departure);
    result = 31 * result + Objects.hashCode(destination);
    result = 31 * result + Objects.hashCode(extra);
    // With 25 multiplications by 31 the int arithmetic overflows and wraps silently, so large or
    // negative results are expected.
    return result;
  }


  @Override
  public String toString() {
    // StringBuilder.append writes the word null for unset fields, so the dump shows every field
    // whether or not it was set.
    StringBuilder sb = new StringBuilder();
    sb.append("class PriceEstimate {\n");

    sb.append("  priceListId: ").append(priceListId).append("\n");
    // Date prints through Date.toString, which uses the JVM's default time zone, so the same
    // instant can print differently on different machines.
    sb.append("  dateTime: ").append(dateTime).append("\n");
    sb.append("  personCount: ").append(personCount).append("\n");
    sb.append("  vehicleTypeId: ").append(vehicleTypeId).append("\n");
    sb.append("  vehicleType: ").append(vehicleType).append("\n");
    sb.append("  vehicleTypeIconKey: ").append(vehicleTypeIconKey).append("\n");
    sb.append("  maximumOccupants: ").append(maximumOccupants).append("\n");
    sb.append("  minimumOccupants: ").append(minimumOccupants).append("\n");
    sb.append("  maximumLuggages: ").append(maximumLuggages).append("\n");
    // The list prints through its own toString, and nested objects such as departure, destination
    // and extra through theirs, so any line breaks inside them are not re-indented under this
    // block.
    sb.append("  vehicleInformation: ").append(vehicleInformation).append("\n");
    sb.append("  vehicleClassAdditionalInfo: ").append(vehicleClassAdditionalInfo).append("\n");
    sb.append("  preOrder: ").append(preOrder).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  distance: ").append(distance).append("\n");
    sb.append("  cutoffKm: ").append(cutoffKm).append("\n");
    sb.append("  cutoffKmPrice: ").append(cutoffKmPrice).append("\n");
    sb.append("  minimumFee: ").append(minimumFee).append("\n");
    sb.append("  timeGap: ").append(timeGap).append("\n");
    sb.append("  price: ").append(price).append("\n");
    sb.append("  enabled: ").append(enabled).append("\n");
    sb.append("  disabledText: ").append(disabledText).append("\n");
    sb.append("  lang: ").append(lang).append("\n");
    sb.append("  departure: ").append(departure).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    sb.append("  extra: ").append(extra).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}

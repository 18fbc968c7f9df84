/*
 * Holds the request fields a client sends to obtain a price estimate: an optional price list id,
 * the trip time, a traveller count, departure and destination points and an option object, each
 * bound to its JSON key by @SerializedName. Setters store values without checks, so the required
 * markers on the annotations document the contract but are not enforced here. equals, hashCode and
 * toString each walk the same six fields, so a field added to the class must be added to all
 * three.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

@ApiModel(description = "The JSON sent by client that the API will use to determine parameters for the request")
public class PriceEstimateGet implements Serializable {
  @SerializedName("priceListId")
  private Integer priceListId = null;

  @SerializedName("dateTime")
  private Date dateTime = null;

  /**
   * The only non-null default: a new instance, or one Gson builds through the no-argument
   * constructor from JSON lacking the key, carries 1; an explicit JSON null replaces it with null,
   * as does setPersonCount(null).
   */
  @SerializedName("personCount")
  private Integer personCount = 1;

  @SerializedName("departure")
  private LatLng departure = null;

  @SerializedName("destination")
  private LatLng destination = null;

  @SerializedName("option")
  private PriceEstimateGetOption option = null;

  /**
   * Get priceListId
   *
   * @return priceListId
   **/
  @ApiModelProperty(value = "")

  public Integer getPriceListId() {
    return priceListId;
  }

  public void setPriceListId(Integer priceListId) {
    this.priceListId = priceListId;
  }

  /**
   * The time for the trip specified by client. Used to calculate surgepricing
   *
   * @return dateTime
   **/
  @ApiModelProperty(required = true, value = "The time for the trip specified by client. Used to calculate surgepricing")

  public Date getDateTime() {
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
   * Get option
   *
   * @return option
   **/
  @ApiModelProperty(value = "")

  public PriceEstimateGetOption getOption() {
    return option;
  }

  public void setOption(PriceEstimateGetOption option) {
    this.option = option;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than instanceof means an instance of a subclass never equals a
    // PriceEstimateGet, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PriceEstimateGet priceEstimateGet = (PriceEstimateGet) o;
    return Objects.equals(this.priceListId, priceEstimateGet.priceListId) &&
        Objects.equals(this.dateTime, priceEstimateGet.dateTime) &&
        Objects.equals(this.personCount, priceEstimateGet.personCount) &&
        Objects.equals(this.departure, priceEstimateGet.departure) &&
        Objects.equals(this.destination, priceEstimateGet.destination) &&
        Objects.equals(this.option, priceEstimateGet.option);
  }

  @Override
  public int hashCode() {
    // Starts from 17, each field folded in with factor 31
    int result = 17;
    // Worked example: with every field null except personCount at its default 1, the steps give
    // 527, 16337, 506448, 15699888, 486696528 and then 15087592368, which wraps in int arithmetic
    // to -2092276816; the multiplications overflow silently, so negative results are normal.
    result = 31 * result + Objects.hashCode(priceListId);
    result = 31 * result + Objects.hashCode(dateTime);
    result = 31 * result + Objects.hashCode(personCount);
    result = 31 * result + Objects.hashCode(departure);
    result = 31 * result + Objects.hashCode(destination);
    result = 31 * result + Objects.hashCode(option);
    return result;
  }


  @Override
  public String toString() {
    // Null fields print as the word null, and the nested LatLng and option values print through
    // their own toString, so any line breaks inside them are not re-indented under this block.
    StringBuilder sb = new StringBuilder();
    sb.append("class PriceEstimateGet {\n");

    sb.append("  priceListId: ").append(priceListId).append("\n");
    sb.append("  dateTime: ").append(dateTime).append("\n");
    sb.append("  personCount: ").append(personCount).append("\n");
    sb.append("  departure: ").append(departure).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    sb.append("  option: ").append(option).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}

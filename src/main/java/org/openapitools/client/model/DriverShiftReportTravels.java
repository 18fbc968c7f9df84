/*
 * Pairs a travel collection with an html string in a data holder that Gson maps to and from JSON.
 * Both fields start null and are filled only by the setters or by deserialization. Equality,
 * hashing and printing each combine the two fields, and for the collection they rely on that
 * type's own equals, hashCode and toString.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftReportTravels implements Serializable {
  @SerializedName("travelCollection")
  private DriverShiftTravelCollection travelCollection = null;

  @SerializedName("html")
  private String html = null;


  @ApiModelProperty(value = "")
  public DriverShiftTravelCollection getTravelCollection() {
    return travelCollection;
  }
  public void setTravelCollection(DriverShiftTravelCollection travelCollection) {
    this.travelCollection = travelCollection;
  }


  @ApiModelProperty(value = "")
  public String getHtml() {
    return html;
  }
  public void setHtml(String html) {
    this.html = html;
  }


  /**
   * Matches on both fields, with null equal only to null, and only between objects of exactly this
   * class.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftReportTravels driverShiftReportTravels = (DriverShiftReportTravels) o;
    return (this.travelCollection == null ? driverShiftReportTravels.travelCollection == null : this.travelCollection.equals(driverShiftReportTravels.travelCollection)) &&
        (this.html == null ? driverShiftReportTravels.html == null : this.html.equals(driverShiftReportTravels.html));
  }

  /**
   * Order matters here: travelCollection is mixed in first, so swapping the two lines would change
   * every hash. With both fields null the result is 16337.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.travelCollection == null ? 0: this.travelCollection.hashCode());
    result = 31 * result + (this.html == null ? 0: this.html.hashCode());
    return result;
  }

  /**
   * Null fields print as null rather than being skipped.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftReportTravels {\n");
    
    sb.append("  travelCollection: ").append(travelCollection).append("\n");
    sb.append("  html: ").append(html).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

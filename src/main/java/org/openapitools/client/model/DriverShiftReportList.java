/*
 * Pairs a shift collection with an html string; Gson maps both to the JSON keys on their fields,
 * and both stay null until set or read from JSON. equals, hashCode and toString treat the two
 * fields the same way, and each hands the collection to that type's own method.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftReportList implements Serializable {
  @SerializedName("shiftCollection")
  private DriverShiftReportItemCollection shiftCollection = null;

  @SerializedName("html")
  private String html = null;


  @ApiModelProperty(value = "")
  public DriverShiftReportItemCollection getShiftCollection() {
    return shiftCollection;
  }
  public void setShiftCollection(DriverShiftReportItemCollection shiftCollection) {
    this.shiftCollection = shiftCollection;
  }


  @ApiModelProperty(value = "")
  public String getHtml() {
    return html;
  }
  public void setHtml(String html) {
    this.html = html;
  }


  /**
   * Two lists are equal only when both parts are equal or both are null; the getClass check
   * rejects subclasses.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftReportList driverShiftReportList = (DriverShiftReportList) o;
    return (this.shiftCollection == null ? driverShiftReportList.shiftCollection == null : this.shiftCollection.equals(driverShiftReportList.shiftCollection)) &&
        (this.html == null ? driverShiftReportList.html == null : this.html.equals(driverShiftReportList.html));
  }

  /**
   * With both fields null the result is 17 * 31 * 31 = 16337.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.shiftCollection == null ? 0: this.shiftCollection.hashCode());
    result = 31 * result + (this.html == null ? 0: this.html.hashCode());
    return result;
  }

  /**
   * The html text is appended unchanged, so any line breaks inside it break the one-field-per-line
   * layout.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftReportList {\n");
    
    sb.append("  shiftCollection: ").append(shiftCollection).append("\n");
    sb.append("  html: ").append(html).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

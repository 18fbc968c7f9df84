/*
 * Wraps a list of DriverShiftReportItem under the JSON key items. The list starts null, so a
 * missing key and an empty array produce different objects.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class DriverShiftReportItemCollectionAllOf implements Serializable {
  @SerializedName("items")
  private List<DriverShiftReportItem> items = null;


  @ApiModelProperty(value = "")
  public List<DriverShiftReportItem> getItems() {
    return items;
  }
  /**
   * Stores the caller's list itself, so later changes to that list show up here.
   */
  public void setItems(List<DriverShiftReportItem> items) {
    this.items = items;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftReportItemCollectionAllOf driverShiftReportItemCollectionAllOf = (DriverShiftReportItemCollectionAllOf) o;
    return (this.items == null ? driverShiftReportItemCollectionAllOf.items == null : this.items.equals(driverShiftReportItemCollectionAllOf.items));
  }

  /**
   * An absent list hashes to 31 * 17 = 527, while an empty list hashes to 528, because
   * List.hashCode of an empty list is 1. equals also tells null from empty, and it compares
   * elements in order.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.items == null ? 0: this.items.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftReportItemCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

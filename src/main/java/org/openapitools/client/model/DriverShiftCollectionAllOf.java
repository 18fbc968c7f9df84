/*
 * Wraps a list of DriverShift records under the JSON key items, and the setter keeps the caller's
 * list. equals, hashCode and toString delegate to that list, so a deep comparison runs through
 * each DriverShift's own equals.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class DriverShiftCollectionAllOf implements Serializable {

  @SerializedName("items")
  private List<DriverShift> items = null;

  @ApiModelProperty(value = "")
  public List<DriverShift> getItems() {
    return items;
  }
  public void setItems(List<DriverShift> items) {
    this.items = items;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftCollectionAllOf driverShiftCollectionAllOf = (DriverShiftCollectionAllOf) o;
    // Equality is order-sensitive because List.equals compares elements at matching positions. A
    // null items field only equals another null items field, not an empty list.
    return (this.items == null ? driverShiftCollectionAllOf.items == null : this.items.equals(driverShiftCollectionAllOf.items));
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (this.items == null ? 0: this.items.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    // Each DriverShift element prints its own multi-line block inside the list's bracketed text,
    // so the output nests without extra indentation.
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Wraps a single list of DriverShiftBreakReadable entries under the JSON key items and stores the
 * caller's list reference unchanged. equals, hashCode and toString all delegate to that list, so a
 * comparison runs down to each element's own equals.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class DriverShiftBreakCollectionAllOf implements Serializable {

  @SerializedName("items")
  private List<DriverShiftBreakReadable> items = null;

  @ApiModelProperty(value = "")
  public List<DriverShiftBreakReadable> getItems() {
    return items;
  }
  public void setItems(List<DriverShiftBreakReadable> items) {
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
    DriverShiftBreakCollectionAllOf driverShiftBreakCollectionAllOf = (DriverShiftBreakCollectionAllOf) o;
    return (this.items == null ? driverShiftBreakCollectionAllOf.items == null : this.items.equals(driverShiftBreakCollectionAllOf.items));
  }

  @Override
  public int hashCode() {
    // A null list hashes to 17*31 = 527. An empty list adds List.hashCode's value of 1, giving
    // 528. This matches equals, which also keeps null and empty apart.
    int result = 17;
    result = 31 * result + (this.items == null ? 0: this.items.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftBreakCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

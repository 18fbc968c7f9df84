/*
 * Wraps a list of BillableOrder values under the JSON key items for Gson. The list is stored and
 * returned by reference, and equality, hashing and printing all defer to it.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "")
public class BillableOrdersCollectionAllOf implements Serializable {
  
  @SerializedName("items")
  private List<BillableOrder> items = null;

  
  /**
   * 
   * @return items
  **/
  @ApiModelProperty(value = "")
  public List<BillableOrder> getItems() {
    // Returns the held list itself, so edits through it change this object. It stays null when the
    // JSON has no items key.
    return items;
  }

  public void setItems(List<BillableOrder> items) {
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
    BillableOrdersCollectionAllOf billableOrdersCollectionAllOf = (BillableOrdersCollectionAllOf) o;
    return Objects.equals(items, billableOrdersCollectionAllOf.items);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // With items null the hash is 31 * 17 + 0 = 527; otherwise the list's hash folds in each
    // order's hash in list order.
    result = 31 * result + (items == null ? 0: items.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillableOrdersCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

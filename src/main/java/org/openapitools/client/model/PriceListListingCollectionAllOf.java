/*
 * Holds one list of price-list listings as a Gson-mapped, Serializable model, with value-based
 * equals and hashCode and a readable multi-line toString.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class PriceListListingCollectionAllOf implements Serializable {
  /**
   * Gson reads and writes this field under the JSON key items. The getter and setter share the
   * list by reference, so a caller's later changes to it show up here and in hashCode.
   */
  @SerializedName("items")
  private List<PriceListListing> items = null;

  @ApiModelProperty(value = "")
  public List<PriceListListing> getItems() {
    return items;
  }
  public void setItems(List<PriceListListing> items) {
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
    PriceListListingCollectionAllOf priceListListingCollectionAllOf = (PriceListListingCollectionAllOf) o;
    return (this.items == null ? priceListListingCollectionAllOf.items == null : this.items.equals(priceListListingCollectionAllOf.items));
  }

  @Override
  public int hashCode() {
    int result = 17;
    // A null list gives 31 * 17 + 0 = 527. An empty list contributes its own hash instead of 0, so
    // null and empty hash differently, just as equals tells them apart.
    result = 31 * result + (items == null ? 0: items.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PriceListListingCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

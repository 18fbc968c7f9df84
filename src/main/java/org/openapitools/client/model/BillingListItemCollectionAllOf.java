/*
 * Wraps a list of BillingListItem rows under the JSON key items for Gson, keeping the list
 * reference as given. equals, hashCode and toString defer to the list, so two wrappers with
 * standard lists match when those lists hold equal rows in the same order.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "")
public class BillingListItemCollectionAllOf implements Serializable {
  
  @SerializedName("items")
  private List<BillingListItem> items = null;

  
  /**
   * 
   * @return items
  **/
  @ApiModelProperty(value = "")
  public List<BillingListItem> getItems() {
    return items;
  }

  public void setItems(List<BillingListItem> items) {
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
    BillingListItemCollectionAllOf billingListItemCollectionAllOf = (BillingListItemCollectionAllOf) o;
    return Objects.equals(items, billingListItemCollectionAllOf.items);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (items == null ? 0: items.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillingListItemCollectionAllOf {\n");
    
    // For standard Java lists, toString puts the rows' own multi-line texts between brackets and
    // separates them with commas, so this line can span many lines.
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

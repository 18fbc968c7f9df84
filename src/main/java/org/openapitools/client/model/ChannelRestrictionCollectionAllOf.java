/*
 * Wraps a single list of ChannelRestriction entries under the JSON key items, and hands equality,
 * hashing and printing to that list.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * ChannelRestrictionCollectionAllOf
 */
@ApiModel(description = "")
public class ChannelRestrictionCollectionAllOf implements Serializable {
  
  /**
   * Stays null when the JSON has no items key; equals treats null as distinct from an empty list,
   * since a null list matches only another null list.
   */
  @SerializedName("items")
  private List<ChannelRestriction> items = null;
  /**
   * Get items
   * @return items
   **/
  @ApiModelProperty(value = "")
  public List<ChannelRestriction> getItems() {
    // The stored list itself is returned, so adding to or removing from it changes this object's
    // equality and hash.
    return items;
  }
  public void setItems(List<ChannelRestriction> items) {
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
    ChannelRestrictionCollectionAllOf channelRestrictionCollectionAllOf = (ChannelRestrictionCollectionAllOf) o;
    return (this.items == null ? channelRestrictionCollectionAllOf.items == null : this.items.equals(channelRestrictionCollectionAllOf.items));
  }

  @Override
  public int hashCode() {
    int result = 17;
    // With items null this gives 31 * 17 + 0 = 527; otherwise it uses the list's own hash, which
    // by the List contract combines each element's ChannelRestriction.hashCode in order.
    result = 31 * result + (this.items == null ? 0 : this.items.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ChannelRestrictionCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Pairs an order id with its position number in a group as a Gson-mapped bean of two nullable
 * Integer fields. equals and hashCode both read the two fields in the same order, so equal groups
 * always hash alike.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

@ApiModel(description = "")
public class OrderGroup implements Serializable {
  
  @SerializedName("orderId")
  private Integer orderId = null;

  @SerializedName("orderGroupOrder")
  private Integer orderGroupOrder = null;

   /**
   * Get orderId
   * @return orderId
  **/
  @ApiModelProperty(value = "")
  public Integer getOrderId() {
    return orderId;
  }

  public void setOrderId(Integer orderId) {
    this.orderId = orderId;
  }

   /**
   * Get orderGroupOrder
   * @return orderGroupOrder
  **/
  @ApiModelProperty(value = "")
  public Integer getOrderGroupOrder() {
    return orderGroupOrder;
  }

  public void setOrderGroupOrder(Integer orderGroupOrder) {
    this.orderGroupOrder = orderGroupOrder;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    OrderGroup orderGroup = (OrderGroup) o;
    // Both fields must match; two groups differing only in orderGroupOrder are distinct keys in a
    // set or map.
    return Objects.equals(this.orderId, orderGroup.orderId) &&
        Objects.equals(this.orderGroupOrder, orderGroup.orderGroupOrder);
  }

  @Override
  public int hashCode() {
    // seed 17, multiplier 31
    int result = 17;
    // Integer.hashCode is the value itself: orderId 5 and orderGroupOrder null give 31*17+5 = 532,
    // then 31*532+0 = 16492.
    result = 31 * result + (orderId == null ? 0 : orderId.hashCode());
    result = 31 * result + (orderGroupOrder == null ? 0 : orderGroupOrder.hashCode());
    return result;
  }


@Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class OrderGroup {\n");
    
    sb.append("  orderId: ").append(orderId).append("\n");
    sb.append("  orderGroupOrder: ").append(orderGroupOrder).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

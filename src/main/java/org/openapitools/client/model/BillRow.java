/*
 * Data holder for one billed row, holding its own id, a bill id, an order id, a sum and a billing
 * time, mapped to JSON keys through Gson annotations. Equality, hashing and text output are built
 * from all five fields in declaration order.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

@ApiModel(description = "")

public class BillRow implements Serializable {
  
  @SerializedName("id")
  private Integer id = null;

  /**
   * A String, the same type as Bill.id, while the row's own id is an Integer.
   */
  @SerializedName("billId")
  private String billId = null;

  /**
   * The required flag on this getter's annotation is documentation only. Nothing here rejects
   * null, and the field starts as null like the others.
   */
  @SerializedName("orderId")
  private Integer orderId = null;

  /**
   * Like Bill.totalSum this is a Float, so Float.equals applies: 0.0f and -0.0f differ, and NaN
   * equals NaN.
   */
  @SerializedName("billedSum")
  private Float billedSum = null;

  @SerializedName("billedDateTime")
  private Date billedDateTime = null;

   /**
   * Get id
   * @return id
  **/
  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

   /**
   * Get billId
   * @return billId
  **/
  @ApiModelProperty(value = "")
  public String getBillId() {
    return billId;
  }

  public void setBillId(String billId) {
    this.billId = billId;
  }

   /**
   * Get orderId
   * @return orderId
  **/
  @ApiModelProperty(required = true, value = "")
  public Integer getOrderId() {
    return orderId;
  }

  public void setOrderId(Integer orderId) {
    this.orderId = orderId;
  }

   /**
   * Get billedSum
   * @return billedSum
  **/
  @ApiModelProperty(value = "")
  public Float getBilledSum() {
    return billedSum;
  }

  public void setBilledSum(Float billedSum) {
    this.billedSum = billedSum;
  }

   /**
   * Get billedDateTime
   * @return billedDateTime
  **/
  @ApiModelProperty(value = "")
  public Date getBilledDateTime() {
    // Returns the stored Date itself, so changing it changes this row's equality and hash.
    return billedDateTime;
  }

  public void setBilledDateTime(Date billedDateTime) {
    this.billedDateTime = billedDateTime;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison keeps subclass instances from ever equaling a BillRow.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BillRow billRow = (BillRow) o;
    return Objects.equals(this.id, billRow.id) &&
        Objects.equals(this.billId, billRow.billId) &&
        Objects.equals(this.orderId, billRow.orderId) &&
        Objects.equals(this.billedSum, billRow.billedSum) &&
        Objects.equals(this.billedDateTime, billRow.billedDateTime);
  }

  @Override
  public int hashCode() {
    // With every field null the result is 17 * 31^5 = 486695567. Each non-null field adds its hash
    // at its own step, and later steps scale that hash by 31 again.
    int result = 17;
    result = 31 * result + (id == null ? 0 : id.hashCode());
    result = 31 * result + (billId == null ? 0 : billId.hashCode());
    result = 31 * result + (orderId == null ? 0 : orderId.hashCode());
    result = 31 * result + (billedSum == null ? 0 : billedSum.hashCode());
    result = 31 * result + (billedDateTime == null ? 0 : billedDateTime.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillRow {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  billId: ").append(billId).append("\n");
    sb.append("  orderId: ").append(orderId).append("\n");
    sb.append("  billedSum: ").append(billedSum).append("\n");
    sb.append("  billedDateTime: ").append(billedDateTime).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}

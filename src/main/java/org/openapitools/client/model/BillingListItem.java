/*
 * Holds one row of billing totals for an account: an id and a name plus two counts and an amount.
 * Each is a boxed value that Gson fills from the matching JSON key and leaves null when the key is
 * absent. Getters and setters pass values through unchanged. equals, hashCode and toString all
 * cover the same five fields in the same order, so the three must be edited together.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

@ApiModel(description = "")
public class BillingListItem implements Serializable {
  
  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  @SerializedName("billingAccountName")
  private String billingAccountName = null;

  @SerializedName("notBilledCount")
  private Integer notBilledCount = null;

  /**
   * notBilledAmount is the only Float here. No code relates it to notBilledCount or billedCount,
   * which are each set on their own.
   */
  @SerializedName("notBilledAmount")
  private Float notBilledAmount = null;

  @SerializedName("billedCount")
  private Integer billedCount = null;

  
  /**
   * 
   * @return billingAccountId
  **/
  @ApiModelProperty(value = "")
  public Integer getBillingAccountId() {
    return billingAccountId;
  }

  public void setBillingAccountId(Integer billingAccountId) {
    this.billingAccountId = billingAccountId;
  }

  
  /**
   * 
   * @return billingAccountName
  **/
  @ApiModelProperty(value = "")
  public String getBillingAccountName() {
    return billingAccountName;
  }

  public void setBillingAccountName(String billingAccountName) {
    this.billingAccountName = billingAccountName;
  }

  
  /**
   * 
   * @return notBilledCount
  **/
  @ApiModelProperty(value = "")
  public Integer getNotBilledCount() {
    return notBilledCount;
  }

  public void setNotBilledCount(Integer notBilledCount) {
    this.notBilledCount = notBilledCount;
  }

  
  /**
   * 
   * @return notBilledAmount
  **/
  @ApiModelProperty(value = "")
  public Float getNotBilledAmount() {
    return notBilledAmount;
  }

  public void setNotBilledAmount(Float notBilledAmount) {
    this.notBilledAmount = notBilledAmount;
  }

  
  /**
   * 
   * @return billedCount
  **/
  @ApiModelProperty(value = "")
  public Integer getBilledCount() {
    return billedCount;
  }

  public void setBilledCount(Integer billedCount) {
    this.billedCount = billedCount;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass makes a subclass instance unequal to a BillingListItem that has the same
    // fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BillingListItem billingListItem = (BillingListItem) o;
    // Float.equals on notBilledAmount treats NaN as equal to NaN and treats 0.0f as unequal to
    // -0.0f; null fields match only other nulls.
    return Objects.equals(billingAccountId, billingListItem.billingAccountId) &&
        Objects.equals(billingAccountName, billingListItem.billingAccountName) &&
        Objects.equals(notBilledCount, billingListItem.notBilledCount) &&
        Objects.equals(notBilledAmount, billingListItem.notBilledAmount) &&
        Objects.equals(billedCount, billingListItem.billedCount);
  }

  @Override
  public int hashCode() {
    // With all five fields null the result is 17 * 31^5 = 17 * 28629151 = 486695567, which still
    // fits in an int. Each non-null field adds its own hash at its place in the chain, in the same
    // order equals checks them.
    int result = 17;
    result = 31 * result + (billingAccountId == null ? 0: billingAccountId.hashCode());
    result = 31 * result + (billingAccountName == null ? 0: billingAccountName.hashCode());
    result = 31 * result + (notBilledCount == null ? 0: notBilledCount.hashCode());
    result = 31 * result + (notBilledAmount == null ? 0: notBilledAmount.hashCode());
    result = 31 * result + (billedCount == null ? 0: billedCount.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    // Null fields print as the word null, one field per line, matching the layout of the other
    // models.
    StringBuilder sb = new StringBuilder();
    sb.append("class BillingListItem {\n");
    
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  billingAccountName: ").append(billingAccountName).append("\n");
    sb.append("  notBilledCount: ").append(notBilledCount).append("\n");
    sb.append("  notBilledAmount: ").append(notBilledAmount).append("\n");
    sb.append("  billedCount: ").append(billedCount).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

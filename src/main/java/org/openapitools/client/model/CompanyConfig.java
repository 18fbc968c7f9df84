/*
 * Holds one set of per-company settings as a mutable data object that Gson maps to and from JSON
 * by the @SerializedName keys, with Swagger annotations for API docs. It mixes Boolean switches,
 * Integer values and one String, all starting as null, so an unset setting stays distinct from
 * false or zero. Nothing here checks ranges or relations between fields, such as how
 * dispatchStartTime compares to dispatchEndTime; setters store whatever they are given. equals,
 * hashCode and toString all walk the same eleven fields in the same order, so two configs are
 * equal exactly when every field matches or both are null.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class CompanyConfig  implements Serializable {
  /**
   * Boxed Integer rather than int, so JSON without this key leaves it null instead of 0.
   */
  @SerializedName("companyId")
  private Integer companyId = null;

  /**
   * Null means unset; code that reads this or any other Boolean here as a plain boolean must
   * handle null first, or unboxing throws a NullPointerException.
   */
  @SerializedName("radiusDispatcher")
  private Boolean radiusDispatcher = null;

  /**
   * Any int is accepted, including zero and negatives; nothing in this class limits it.
   */
  @SerializedName("radiusKm")
  private Integer radiusKm = null;

  /**
   * Stored as a plain Integer with no unit or format enforced here, and never compared with
   * dispatchEndTime inside this class.
   */
  @SerializedName("dispatchStartTime")
  private Integer dispatchStartTime = null;

  @SerializedName("dispatchEndTime")
  private Integer dispatchEndTime = null;

  @SerializedName("loopMaximumCount")
  private Integer loopMaximumCount = null;

  /**
   * The only String setting; equals compares it case-sensitively through String.equals.
   */
  @SerializedName("loopMaxCountFunction")
  private String loopMaxCountFunction = null;

  @SerializedName("taxiButtonUsed")
  private Boolean taxiButtonUsed = null;

  @SerializedName("tdsButtonUsed")
  private Boolean tdsButtonUsed = null;

  @SerializedName("orderDispatchTextThirdParties")
  private Boolean orderDispatchTextThirdParties = null;

  @SerializedName("orderDispatchTextDallatraOrders")
  private Boolean orderDispatchTextDallatraOrders = null;

  @ApiModelProperty(value = "")
  public Integer getCompanyId() {
    return companyId;
  }
  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;
  }

  @ApiModelProperty(value = "")
  public Boolean getRadiusDispatcher() {
    return radiusDispatcher;
  }
  public void setRadiusDispatcher(Boolean radiusDispatcher) {
    this.radiusDispatcher = radiusDispatcher;
  }

  @ApiModelProperty(value = "")
  public Integer getRadiusKm() {
    return radiusKm;
  }
  /**
   * Stores the value unchecked, so a zero or negative radiusKm passes through to JSON unchanged.
   */
  public void setRadiusKm(Integer radiusKm) {
    this.radiusKm = radiusKm;
  }

  @ApiModelProperty(value = "")
  public Integer getDispatchStartTime() {
    return dispatchStartTime;
  }
  public void setDispatchStartTime(Integer dispatchStartTime) {
    this.dispatchStartTime = dispatchStartTime;
  }

  @ApiModelProperty(value = "")
  public Integer getDispatchEndTime() {
    return dispatchEndTime;
  }
  public void setDispatchEndTime(Integer dispatchEndTime) {
    this.dispatchEndTime = dispatchEndTime;
  }

  @ApiModelProperty(value = "")
  public Integer getLoopMaximumCount() {
    return loopMaximumCount;
  }
  public void setLoopMaximumCount(Integer loopMaximumCount) {
    this.loopMaximumCount = loopMaximumCount;
  }

  @ApiModelProperty(value = "")
  public String getLoopMaxCountFunction() {
    return loopMaxCountFunction;
  }
  public void setLoopMaxCountFunction(String loopMaxCountFunction) {
    this.loopMaxCountFunction = loopMaxCountFunction;
  }

  @ApiModelProperty(value = "")
  public Boolean getTaxiButtonUsed() {
    return taxiButtonUsed;
  }
  public void setTaxiButtonUsed(Boolean taxiButtonUsed) {
    this.taxiButtonUsed = taxiButtonUsed;
  }

  @ApiModelProperty(value = "")
  public Boolean getTdsButtonUsed() {
    return tdsButtonUsed;
  }
  public void setTdsButtonUsed(Boolean tdsButtonUsed) {
    this.tdsButtonUsed = tdsButtonUsed;
  }

  @ApiModelProperty(value = "")
  public Boolean getOrderDispatchTextThirdParties() {
    return orderDispatchTextThirdParties;
  }
  public void setOrderDispatchTextThirdParties(Boolean orderDispatchTextThirdParties) {
    this.orderDispatchTextThirdParties = orderDispatchTextThirdParties;
  }

  @ApiModelProperty(value = "")
  public Boolean getOrderDispatchTextDallatraOrders() {
    return orderDispatchTextDallatraOrders;
  }
  public void setOrderDispatchTextDallatraOrders(Boolean orderDispatchTextDallatraOrders) {
    this.orderDispatchTextDallatraOrders = orderDispatchTextDallatraOrders;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact runtime classes rather than using instanceof means a subclass instance never
    // equals a CompanyConfig, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CompanyConfig companyConfig = (CompanyConfig) o;
    // Each of the eleven comparisons is null-safe and the && chain stops at the first mismatch, so
    // once one field differs the later fields are not compared.
    return (this.companyId == null ? companyConfig.companyId == null : this.companyId.equals(companyConfig.companyId)) &&
        (this.radiusDispatcher == null ? companyConfig.radiusDispatcher == null : this.radiusDispatcher.equals(companyConfig.radiusDispatcher)) &&
        (this.radiusKm == null ? companyConfig.radiusKm == null : this.radiusKm.equals(companyConfig.radiusKm)) &&
        (this.dispatchStartTime == null ? companyConfig.dispatchStartTime == null : this.dispatchStartTime.equals(companyConfig.dispatchStartTime)) &&
        (this.dispatchEndTime == null ? companyConfig.dispatchEndTime == null : this.dispatchEndTime.equals(companyConfig.dispatchEndTime)) &&
        (this.loopMaximumCount == null ? companyConfig.loopMaximumCount == null : this.loopMaximumCount.equals(companyConfig.loopMaximumCount)) &&
        (this.loopMaxCountFunction == null ? companyConfig.loopMaxCountFunction == null : this.loopMaxCountFunction.equals(companyConfig.loopMaxCountFunction)) &&
        (this.taxiButtonUsed == null ? companyConfig.taxiButtonUsed == null : this.taxiButtonUsed.equals(companyConfig.taxiButtonUsed)) &&
        (this.tdsButtonUsed == null ? companyConfig.tdsButtonUsed == null : this.tdsButtonUsed.equals(companyConfig.tdsButtonUsed)) &&
        (this.orderDispatchTextThirdParties == null ? companyConfig.orderDispatchTextThirdParties == null : this.orderDispatchTextThirdParties.equals(companyConfig.orderDispatchTextThirdParties)) &&
        (this.orderDispatchTextDallatraOrders == null ? companyConfig.orderDispatchTextDallatraOrders == null : this.orderDispatchTextDallatraOrders.equals(companyConfig.orderDispatchTextDallatraOrders));
  }

  @Override
  public int hashCode() {
    // Uses the same field order as equals, with null counted as 0; over eleven fields the 31 *
    // result steps overflow int and wrap silently, which changes only the hash value, not its
    // agreement with equals.
    int result = 17;
    // Example: with companyId 5 and every other field null, this step gives 17 * 31 + 5 = 532,
    // which the ten later steps then multiply by 31 each time.
    result = 31 * result + (companyId == null ? 0: this.companyId.hashCode());
    // Boolean hashes are 1231 for true and 1237 for false, so true, false and null (0) each shift
    // the result differently.
    result = 31 * result + (radiusDispatcher == null ? 0: this.radiusDispatcher.hashCode());
    result = 31 * result + (radiusKm == null ? 0: this.radiusKm.hashCode());
    result = 31 * result + (dispatchStartTime == null ? 0: this.dispatchStartTime.hashCode());
    result = 31 * result + (dispatchEndTime == null ? 0: this.dispatchEndTime.hashCode());
    result = 31 * result + (loopMaximumCount == null ? 0: this.loopMaximumCount.hashCode());
    result = 31 * result + (loopMaxCountFunction == null ? 0: this.loopMaxCountFunction.hashCode());
    result = 31 * result + (taxiButtonUsed == null ? 0: this.taxiButtonUsed.hashCode());
    result = 31 * result + (tdsButtonUsed == null ? 0: this.tdsButtonUsed.hashCode());
    result = 31 * result + (orderDispatchTextThirdParties == null ? 0: this.orderDispatchTextThirdParties.hashCode());
    result = 31 * result + (orderDispatchTextDallatraOrders == null ? 0: this.orderDispatchTextDallatraOrders.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    // Produces one line per field in declaration order, each indented by two spaces; null prints
    // as null, so unset settings stay visible in logs.
    StringBuilder sb = new StringBuilder();
    sb.append("class CompanyConfig {\n");
    
    sb.append("  companyId: ").append(companyId).append("\n");
    sb.append("  radiusDispatcher: ").append(radiusDispatcher).append("\n");
    sb.append("  radiusKm: ").append(radiusKm).append("\n");
    sb.append("  dispatchStartTime: ").append(dispatchStartTime).append("\n");
    sb.append("  dispatchEndTime: ").append(dispatchEndTime).append("\n");
    sb.append("  loopMaximumCount: ").append(loopMaximumCount).append("\n");
    sb.append("  loopMaxCountFunction: ").append(loopMaxCountFunction).append("\n");
    sb.append("  taxiButtonUsed: ").append(taxiButtonUsed).append("\n");
    sb.append("  tdsButtonUsed: ").append(tdsButtonUsed).append("\n");
    sb.append("  orderDispatchTextThirdParties: ").append(orderDispatchTextThirdParties).append("\n");
    sb.append("  orderDispatchTextDallatraOrders: ").append(orderDispatchTextDallatraOrders).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

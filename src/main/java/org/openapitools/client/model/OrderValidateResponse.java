/*
 * Holds eighteen nullable values that Gson reads from JSON keys: ids, strings, Boolean flags,
 * BigDecimal amounts and two TokenCollection objects. The class stores every value as received and
 * computes none of the Boolean fields from the others, so withinRadius is never checked here
 * against actualDistance or companyRadius. equals, hashCode and toString all cover the eighteen
 * fields in declaration order, so a field added later must be added to all three to keep equal
 * objects hashing alike.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

@ApiModel(description = "")
public class OrderValidateResponse implements Serializable {
  
  /**
   * Integer rather than int, so a key absent from the JSON stays null instead of becoming 0.
   */
  @SerializedName("orderId")
  private Integer orderId = null;

  @SerializedName("vehicleRegistrationNumber")
  private String vehicleRegistrationNumber = null;

  /**
   * Boxed Boolean has three states, with null for a key the JSON left out; testing it directly as
   * if (getWithinRadius()) throws NullPointerException on null through unboxing.
   */
  @SerializedName("withinRadius")
  private Boolean withinRadius = null;

  @SerializedName("companyRadius")
  private Integer companyRadius = null;

  /**
   * BigDecimal keeps the number exactly as parsed, scale included, so equals below treats 2.0 and
   * 2.00 as different values and their hash codes differ too.
   */
  @SerializedName("actualDistance")
  private BigDecimal actualDistance = null;

  /**
   * taxiButtonUsed and taxiButtonCheck are separate keys with separate fields; nothing in this
   * class ties one to the other, and the same holds for the tds pair.
   */
  @SerializedName("taxiButtonUsed")
  private Boolean taxiButtonUsed = null;

  @SerializedName("tdsButtonUsed")
  private Boolean tdsButtonUsed = null;

  @SerializedName("statusCheck")
  private Boolean statusCheck = null;

  /**
   * Status values are plain strings, not an enum, so any text in the JSON is kept as is and equals
   * compares it case-sensitively.
   */
  @SerializedName("statusVehicle")
  private String statusVehicle = null;

  @SerializedName("statusOrder")
  private String statusOrder = null;

  @SerializedName("taxiButtonCheck")
  private Boolean taxiButtonCheck = null;

  @SerializedName("tdsButtonCheck")
  private Boolean tdsButtonCheck = null;

  @SerializedName("customerCountCheck")
  private Boolean customerCountCheck = null;

  /**
   * Counts arrive as BigDecimal, so fractional values are accepted; comparing two counts with
   * equals is scale-sensitive, while compareTo treats 3 and 3.0 as the same.
   */
  @SerializedName("customerCountOrder")
  private BigDecimal customerCountOrder = null;

  @SerializedName("customerCountVehicle")
  private BigDecimal customerCountVehicle = null;

  @SerializedName("tokenCheck")
  private Boolean tokenCheck = null;

  /**
   * equals, hashCode and toString here call TokenCollection's own equals, hashCode and toString,
   * so their results depend on how that class defines them.
   */
  @SerializedName("orderTokens")
  private TokenCollection orderTokens = null;

  @SerializedName("vehicleTokens")
  private TokenCollection vehicleTokens = null;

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
   * Get vehicleRegistrationNumber
   * @return vehicleRegistrationNumber
  **/
  @ApiModelProperty(value = "")
  public String getVehicleRegistrationNumber() {
    return vehicleRegistrationNumber;
  }

  public void setVehicleRegistrationNumber(String vehicleRegistrationNumber) {
    this.vehicleRegistrationNumber = vehicleRegistrationNumber;
  }

   /**
   * Get withinRadius
   * @return withinRadius
  **/
  @ApiModelProperty(value = "")
  public Boolean getWithinRadius() {
    return withinRadius;
  }

  public void setWithinRadius(Boolean withinRadius) {
    this.withinRadius = withinRadius;
  }

   /**
   * Get companyRadius
   * @return companyRadius
  **/
  @ApiModelProperty(value = "")
  public Integer getCompanyRadius() {
    return companyRadius;
  }

  public void setCompanyRadius(Integer companyRadius) {
    this.companyRadius = companyRadius;
  }

   /**
   * Get actualDistance
   * @return actualDistance
  **/
  @ApiModelProperty(value = "")
  public BigDecimal getActualDistance() {
    return actualDistance;
  }

  public void setActualDistance(BigDecimal actualDistance) {
    this.actualDistance = actualDistance;
  }

   /**
   * Get taxiButtonUsed
   * @return taxiButtonUsed
  **/
  @ApiModelProperty(value = "")
  public Boolean getTaxiButtonUsed() {
    return taxiButtonUsed;
  }

  public void setTaxiButtonUsed(Boolean taxiButtonUsed) {
    this.taxiButtonUsed = taxiButtonUsed;
  }

   /**
   * Get tdsButtonUsed
   * @return tdsButtonUsed
  **/
  @ApiModelProperty(value = "")
  public Boolean getTdsButtonUsed() {
    return tdsButtonUsed;
  }

  public void setTdsButtonUsed(Boolean tdsButtonUsed) {
    this.tdsButtonUsed = tdsButtonUsed;
  }

   /**
   * Get statusCheck
   * @return statusCheck
  **/
  @ApiModelProperty(value = "")
  public Boolean getStatusCheck() {
    return statusCheck;
  }

  public void setStatusCheck(Boolean statusCheck) {
    this.statusCheck = statusCheck;
  }

   /**
   * Get statusVehicle
   * @return statusVehicle
  **/
  @ApiModelProperty(value = "")
  public String getStatusVehicle() {
    return statusVehicle;
  }

  public void setStatusVehicle(String statusVehicle) {
    this.statusVehicle = statusVehicle;
  }

   /**
   * Get statusOrder
   * @return statusOrder
  **/
  @ApiModelProperty(value = "")
  public String getStatusOrder() {
    return statusOrder;
  }

  public void setStatusOrder(String statusOrder) {
    this.statusOrder = statusOrder;
  }

   /**
   * Get taxiButtonCheck
   * @return taxiButtonCheck
  **/
  @ApiModelProperty(value = "")
  public Boolean getTaxiButtonCheck() {
    return taxiButtonCheck;
  }

  public void setTaxiButtonCheck(Boolean taxiButtonCheck) {
    this.taxiButtonCheck = taxiButtonCheck;
  }

   /**
   * Get tdsButtonCheck
   * @return tdsButtonCheck
  **/
  @ApiModelProperty(value = "")
  public Boolean getTdsButtonCheck() {
    return tdsButtonCheck;
  }

  public void setTdsButtonCheck(Boolean tdsButtonCheck) {
    this.tdsButtonCheck = tdsButtonCheck;
  }

   /**
   * Get customerCountCheck
   * @return customerCountCheck
  **/
  @ApiModelProperty(value = "")
  public Boolean getCustomerCountCheck() {
    return customerCountCheck;
  }

  public void setCustomerCountCheck(Boolean customerCountCheck) {
    this.customerCountCheck = customerCountCheck;
  }

   /**
   * Get customerCountOrder
   * @return customerCountOrder
  **/
  @ApiModelProperty(value = "")
  public BigDecimal getCustomerCountOrder() {
    return customerCountOrder;
  }

  public void setCustomerCountOrder(BigDecimal customerCountOrder) {
    this.customerCountOrder = customerCountOrder;
  }

   /**
   * Get customerCountVehicle
   * @return customerCountVehicle
  **/
  @ApiModelProperty(value = "")
  public BigDecimal getCustomerCountVehicle() {
    return customerCountVehicle;
  }

  public void setCustomerCountVehicle(BigDecimal customerCountVehicle) {
    this.customerCountVehicle = customerCountVehicle;
  }

   /**
   * Get tokenCheck
   * @return tokenCheck
  **/
  @ApiModelProperty(value = "")
  public Boolean getTokenCheck() {
    return tokenCheck;
  }

  public void setTokenCheck(Boolean tokenCheck) {
    this.tokenCheck = tokenCheck;
  }

   /**
   * Get orderTokens
   * @return orderTokens
  **/
  @ApiModelProperty(value = "")
  public TokenCollection getOrderTokens() {
    return orderTokens;
  }

  /**
   * The setter keeps the given reference, so the getter returns that same instance rather than a
   * copy.
   */
  public void setOrderTokens(TokenCollection orderTokens) {
    this.orderTokens = orderTokens;
  }

   /**
   * Get vehicleTokens
   * @return vehicleTokens
  **/
  @ApiModelProperty(value = "")
  public TokenCollection getVehicleTokens() {
    return vehicleTokens;
  }

  public void setVehicleTokens(TokenCollection vehicleTokens) {
    this.vehicleTokens = vehicleTokens;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass keeps a subclass instance from ever equalling a plain OrderValidateResponse, so
    // equals stays symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    OrderValidateResponse orderValidateResponse = (OrderValidateResponse) o;
    // All eighteen fields must match through Objects.equals, where two nulls count as equal; for
    // the BigDecimal fields that also means matching scale.
    return Objects.equals(this.orderId, orderValidateResponse.orderId) &&
        Objects.equals(this.vehicleRegistrationNumber, orderValidateResponse.vehicleRegistrationNumber) &&
        Objects.equals(this.withinRadius, orderValidateResponse.withinRadius) &&
        Objects.equals(this.companyRadius, orderValidateResponse.companyRadius) &&
        Objects.equals(this.actualDistance, orderValidateResponse.actualDistance) &&
        Objects.equals(this.taxiButtonUsed, orderValidateResponse.taxiButtonUsed) &&
        Objects.equals(this.tdsButtonUsed, orderValidateResponse.tdsButtonUsed) &&
        Objects.equals(this.statusCheck, orderValidateResponse.statusCheck) &&
        Objects.equals(this.statusVehicle, orderValidateResponse.statusVehicle) &&
        Objects.equals(this.statusOrder, orderValidateResponse.statusOrder) &&
        Objects.equals(this.taxiButtonCheck, orderValidateResponse.taxiButtonCheck) &&
        Objects.equals(this.tdsButtonCheck, orderValidateResponse.tdsButtonCheck) &&
        Objects.equals(this.customerCountCheck, orderValidateResponse.customerCountCheck) &&
        Objects.equals(this.customerCountOrder, orderValidateResponse.customerCountOrder) &&
        Objects.equals(this.customerCountVehicle, orderValidateResponse.customerCountVehicle) &&
        Objects.equals(this.tokenCheck, orderValidateResponse.tokenCheck) &&
        Objects.equals(this.orderTokens, orderValidateResponse.orderTokens) &&
        Objects.equals(this.vehicleTokens, orderValidateResponse.vehicleTokens);
  }

  @Override
  public int hashCode() {
    // seed 17, multiplier 31
    int result = 17;
    result = 31 * result + (orderId == null ? 0 : orderId.hashCode());
    result = 31 * result + (vehicleRegistrationNumber == null ? 0 : vehicleRegistrationNumber.hashCode());
    // Boolean.hashCode yields 1231 for true and 1237 for false, so null (0), true and false each
    // hash differently. With only orderId 7 set, the first step gives 31*17+7 = 534, and each
    // later null step multiplies by 31 and adds 0, int overflow wrapping silently.
    result = 31 * result + (withinRadius == null ? 0 : withinRadius.hashCode());
    result = 31 * result + (companyRadius == null ? 0 : companyRadius.hashCode());
    result = 31 * result + (actualDistance == null ? 0 : actualDistance.hashCode());
    result = 31 * result + (taxiButtonUsed == null ? 0 : taxiButtonUsed.hashCode());
    result = 31 * result + (tdsButtonUsed == null ? 0 : tdsButtonUsed.hashCode());
    result = 31 * result + (statusCheck == null ? 0 : statusCheck.hashCode());
    result = 31 * result + (statusVehicle == null ? 0 : statusVehicle.hashCode());
    result = 31 * result + (statusOrder == null ? 0 : statusOrder.hashCode());
    result = 31 * result + (taxiButtonCheck == null ? 0 : taxiButtonCheck.hashCode());
    result = 31 * result + (tdsButtonCheck == null ? 0 : tdsButtonCheck.hashCode());
    result = 31 * result + (customerCountCheck == null ? 0 : customerCountCheck.hashCode());
    result = 31 * result + (customerCountOrder == null ? 0 : customerCountOrder.hashCode());
    result = 31 * result + (customerCountVehicle == null ? 0 : customerCountVehicle.hashCode());
    result = 31 * result + (tokenCheck == null ? 0 : tokenCheck.hashCode());
    // A null collection adds 0; otherwise the value comes from TokenCollection.hashCode, which
    // must agree with its equals for this hash to agree with equals above.
    result = 31 * result + (orderTokens == null ? 0 : orderTokens.hashCode());
    result = 31 * result + (vehicleTokens == null ? 0 : vehicleTokens.hashCode());
    return result;
  }


@Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class OrderValidateResponse {\n");
    
    // Fields print in declaration order, one per line indented two spaces, between the class
    // header line and a closing brace line.
    sb.append("  orderId: ").append(orderId).append("\n");
    sb.append("  vehicleRegistrationNumber: ").append(vehicleRegistrationNumber).append("\n");
    sb.append("  withinRadius: ").append(withinRadius).append("\n");
    sb.append("  companyRadius: ").append(companyRadius).append("\n");
    // BigDecimal is appended through its toString, which can use exponent notation such as 1E+3
    // for some scales.
    sb.append("  actualDistance: ").append(actualDistance).append("\n");
    sb.append("  taxiButtonUsed: ").append(taxiButtonUsed).append("\n");
    sb.append("  tdsButtonUsed: ").append(tdsButtonUsed).append("\n");
    sb.append("  statusCheck: ").append(statusCheck).append("\n");
    sb.append("  statusVehicle: ").append(statusVehicle).append("\n");
    sb.append("  statusOrder: ").append(statusOrder).append("\n");
    sb.append("  taxiButtonCheck: ").append(taxiButtonCheck).append("\n");
    sb.append("  tdsButtonCheck: ").append(tdsButtonCheck).append("\n");
    sb.append("  customerCountCheck: ").append(customerCountCheck).append("\n");
    sb.append("  customerCountOrder: ").append(customerCountOrder).append("\n");
    sb.append("  customerCountVehicle: ").append(customerCountVehicle).append("\n");
    sb.append("  tokenCheck: ").append(tokenCheck).append("\n");
    // StringBuilder.append(Object) goes through String.valueOf, so a null collection prints null
    // and a non-null one prints whatever its toString returns, inline within this block.
    sb.append("  orderTokens: ").append(orderTokens).append("\n");
    sb.append("  vehicleTokens: ").append(vehicleTokens).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

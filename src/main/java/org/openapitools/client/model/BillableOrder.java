/*
 * Holds one billable order record as a plain mutable bean. Gson fills or reads its private fields
 * through the @SerializedName keys, so each JSON key maps to one field, and any key absent from
 * the input leaves that field at its null default. Callers read and change the values only through
 * the paired getters and setters, which store and return references as given, with no checks or
 * conversions. The equals, hashCode and toString methods all walk the same nineteen fields in the
 * same order, so a field added to the class must be added to all three to keep equality and
 * hashing consistent.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * The Swagger annotations only describe the model for API documentation. Serializable lets
 * instances go through Java serialization, which needs each field type (Integer, String, Date,
 * Float) to be serializable too, as these are.
 */
@ApiModel(description = "")
public class BillableOrder implements Serializable {
  
  /**
   * Boxed types let a missing value stay null instead of becoming 0. The JSON key comes from the
   * annotation string, not the field name: renaming the Java field keeps the key, while editing
   * the string changes the key that is read and written.
   */
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("billId")
  private String billId = null;

  @SerializedName("billingCompanyName")
  private String billingCompanyName = null;

  @SerializedName("billingCompanyBillingMethod")
  private String billingCompanyBillingMethod = null;

  @SerializedName("departure")
  private String departure = null;

  @SerializedName("destination")
  private String destination = null;

  /**
   * Nothing in this class sets a text format for this Date; the Gson instance that reads or writes
   * the object decides it.
   */
  @SerializedName("duedate")
  private Date duedate = null;

  /**
   * The four money fields are independent Floats and no code here derives one from another;
   * setting vatRate, for example, leaves vatAmount and both prices as they were.
   */
  @SerializedName("priceIncludeVat")
  private Float priceIncludeVat = null;

  @SerializedName("priceExcludeVat")
  private Float priceExcludeVat = null;

  @SerializedName("vatRate")
  private Float vatRate = null;

  @SerializedName("vatAmount")
  private Float vatAmount = null;

  @SerializedName("vehicle")
  private String vehicle = null;

  @SerializedName("billStartTime")
  private Date billStartTime = null;

  @SerializedName("billEndTime")
  private Date billEndTime = null;

  @SerializedName("customerFirstName")
  private String customerFirstName = null;

  @SerializedName("customerLastName")
  private String customerLastName = null;

  @SerializedName("customerReference")
  private String customerReference = null;

  @SerializedName("orderBillingReference")
  private String orderBillingReference = null;

  @SerializedName("driverName")
  private String driverName = null;

  
  /**
   * 
   * @return id
  **/
  @ApiModelProperty(required = true, value = "")
  public Integer getId() {
    // The required flag on id only marks the API documentation. setId and Gson both accept null
    // here, so callers cannot count on a non-null id.
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  
  /**
   * 
   * @return billId
  **/
  @ApiModelProperty(required = true, value = "")
  public String getBillId() {
    // As with id, required is documentary only; JSON without a billId key still yields null here.
    return billId;
  }

  public void setBillId(String billId) {
    this.billId = billId;
  }

  
  /**
   * 
   * @return billingCompanyName
  **/
  @ApiModelProperty(value = "")
  public String getBillingCompanyName() {
    return billingCompanyName;
  }

  public void setBillingCompanyName(String billingCompanyName) {
    this.billingCompanyName = billingCompanyName;
  }

  
  /**
   * 
   * @return billingCompanyBillingMethod
  **/
  @ApiModelProperty(value = "")
  public String getBillingCompanyBillingMethod() {
    return billingCompanyBillingMethod;
  }

  public void setBillingCompanyBillingMethod(String billingCompanyBillingMethod) {
    this.billingCompanyBillingMethod = billingCompanyBillingMethod;
  }

  
  /**
   * 
   * @return departure
  **/
  @ApiModelProperty(value = "")
  public String getDeparture() {
    return departure;
  }

  public void setDeparture(String departure) {
    this.departure = departure;
  }

  
  /**
   * 
   * @return destination
  **/
  @ApiModelProperty(value = "")
  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  
  /**
   * 
   * @return duedate
  **/
  @ApiModelProperty(value = "")
  public Date getDuedate() {
    // Returns the stored Date itself, so changing it through the result also changes what equals
    // and hashCode see for this order.
    return duedate;
  }

  /**
   * Keeps the caller's Date reference, so later changes the caller makes to that Date show up in
   * this order too.
   */
  public void setDuedate(Date duedate) {
    this.duedate = duedate;
  }

  
  /**
   * 
   * @return priceIncludeVat
  **/
  @ApiModelProperty(value = "")
  public Float getPriceIncludeVat() {
    return priceIncludeVat;
  }

  public void setPriceIncludeVat(Float priceIncludeVat) {
    this.priceIncludeVat = priceIncludeVat;
  }

  
  /**
   * 
   * @return priceExcludeVat
  **/
  @ApiModelProperty(value = "")
  public Float getPriceExcludeVat() {
    return priceExcludeVat;
  }

  public void setPriceExcludeVat(Float priceExcludeVat) {
    this.priceExcludeVat = priceExcludeVat;
  }

  
  /**
   * 
   * @return vatRate
  **/
  @ApiModelProperty(value = "")
  public Float getVatRate() {
    return vatRate;
  }

  public void setVatRate(Float vatRate) {
    this.vatRate = vatRate;
  }

  
  /**
   * 
   * @return vatAmount
  **/
  @ApiModelProperty(value = "")
  public Float getVatAmount() {
    return vatAmount;
  }

  public void setVatAmount(Float vatAmount) {
    this.vatAmount = vatAmount;
  }

  
  /**
   * 
   * @return vehicle
  **/
  @ApiModelProperty(value = "")
  public String getVehicle() {
    return vehicle;
  }

  public void setVehicle(String vehicle) {
    this.vehicle = vehicle;
  }

  
  /**
   * 
   * @return billStartTime
  **/
  @ApiModelProperty(value = "")
  public Date getBillStartTime() {
    return billStartTime;
  }

  public void setBillStartTime(Date billStartTime) {
    this.billStartTime = billStartTime;
  }

  
  /**
   * 
   * @return billEndTime
  **/
  @ApiModelProperty(value = "")
  public Date getBillEndTime() {
    return billEndTime;
  }

  public void setBillEndTime(Date billEndTime) {
    this.billEndTime = billEndTime;
  }

  
  /**
   * 
   * @return customerFirstName
  **/
  @ApiModelProperty(value = "")
  public String getCustomerFirstName() {
    return customerFirstName;
  }

  public void setCustomerFirstName(String customerFirstName) {
    this.customerFirstName = customerFirstName;
  }

  
  /**
   * 
   * @return customerLastName
  **/
  @ApiModelProperty(value = "")
  public String getCustomerLastName() {
    return customerLastName;
  }

  public void setCustomerLastName(String customerLastName) {
    this.customerLastName = customerLastName;
  }

  
  /**
   * 
   * @return customerReference
  **/
  @ApiModelProperty(value = "")
  public String getCustomerReference() {
    return customerReference;
  }

  public void setCustomerReference(String customerReference) {
    this.customerReference = customerReference;
  }

  
  /**
   * 
   * @return orderBillingReference
  **/
  @ApiModelProperty(value = "")
  public String getOrderBillingReference() {
    return orderBillingReference;
  }

  public void setOrderBillingReference(String orderBillingReference) {
    this.orderBillingReference = orderBillingReference;
  }

  
  /**
   * 
   * @return driverName
  **/
  @ApiModelProperty(value = "")
  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // The identity check skips the nineteen-field walk when both references point to the same
    // object.
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // BillableOrder, even with identical fields. This keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BillableOrder billableOrder = (BillableOrder) o;
    // Objects.equals treats two nulls as equal and a null against a value as unequal. Floats
    // compare through Float.equals, so two NaN prices match while 0.0f and -0.0f do not. Dates
    // match when their millisecond times are equal.
    return Objects.equals(id, billableOrder.id) &&
        Objects.equals(billId, billableOrder.billId) &&
        Objects.equals(billingCompanyName, billableOrder.billingCompanyName) &&
        Objects.equals(billingCompanyBillingMethod, billableOrder.billingCompanyBillingMethod) &&
        Objects.equals(departure, billableOrder.departure) &&
        Objects.equals(destination, billableOrder.destination) &&
        Objects.equals(duedate, billableOrder.duedate) &&
        Objects.equals(priceIncludeVat, billableOrder.priceIncludeVat) &&
        Objects.equals(priceExcludeVat, billableOrder.priceExcludeVat) &&
        Objects.equals(vatRate, billableOrder.vatRate) &&
        Objects.equals(vatAmount, billableOrder.vatAmount) &&
        Objects.equals(vehicle, billableOrder.vehicle) &&
        Objects.equals(billStartTime, billableOrder.billStartTime) &&
        Objects.equals(billEndTime, billableOrder.billEndTime) &&
        Objects.equals(customerFirstName, billableOrder.customerFirstName) &&
        Objects.equals(customerLastName, billableOrder.customerLastName) &&
        Objects.equals(customerReference, billableOrder.customerReference) &&
        Objects.equals(orderBillingReference, billableOrder.orderBillingReference) &&
        Objects.equals(driverName, billableOrder.driverName);
  }

  @Override
  public int hashCode() {
    // Starts at 17 and folds in each field as 31 * result + fieldHash, in the same order as
    // equals, with 0 standing in for null. int arithmetic wraps on overflow, so with all fields
    // null the result is 17 * 31^19 reduced modulo 2^32. Because the hash reads mutable fields,
    // changing an order that is stored in a HashSet or used as a HashMap key leaves it in the
    // wrong bucket.
    int result = 17;
    result = 31 * result + (id == null ? 0: id.hashCode());
    result = 31 * result + (billId == null ? 0: billId.hashCode());
    result = 31 * result + (billingCompanyName == null ? 0: billingCompanyName.hashCode());
    result = 31 * result + (billingCompanyBillingMethod == null ? 0: billingCompanyBillingMethod.hashCode());
    result = 31 * result + (departure == null ? 0: departure.hashCode());
    result = 31 * result + (destination == null ? 0: destination.hashCode());
    result = 31 * result + (duedate == null ? 0: duedate.hashCode());
    result = 31 * result + (priceIncludeVat == null ? 0: priceIncludeVat.hashCode());
    result = 31 * result + (priceExcludeVat == null ? 0: priceExcludeVat.hashCode());
    result = 31 * result + (vatRate == null ? 0: vatRate.hashCode());
    result = 31 * result + (vatAmount == null ? 0: vatAmount.hashCode());
    result = 31 * result + (vehicle == null ? 0: vehicle.hashCode());
    result = 31 * result + (billStartTime == null ? 0: billStartTime.hashCode());
    result = 31 * result + (billEndTime == null ? 0: billEndTime.hashCode());
    result = 31 * result + (customerFirstName == null ? 0: customerFirstName.hashCode());
    result = 31 * result + (customerLastName == null ? 0: customerLastName.hashCode());
    result = 31 * result + (customerReference == null ? 0: customerReference.hashCode());
    result = 31 * result + (orderBillingReference == null ? 0: orderBillingReference.hashCode());
    result = 31 * result + (driverName == null ? 0: driverName.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    // Builds a multi-line dump with one "  name: value" line per field. StringBuilder.append
    // writes null fields as the text null and writes Dates through Date.toString, which uses the
    // JVM default time zone.
    StringBuilder sb = new StringBuilder();
    sb.append("class BillableOrder {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  billId: ").append(billId).append("\n");
    sb.append("  billingCompanyName: ").append(billingCompanyName).append("\n");
    sb.append("  billingCompanyBillingMethod: ").append(billingCompanyBillingMethod).append("\n");
    sb.append("  departure: ").append(departure).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    sb.append("  duedate: ").append(duedate).append("\n");
    sb.append("  priceIncludeVat: ").append(priceIncludeVat).append("\n");
    sb.append("  priceExcludeVat: ").append(priceExcludeVat).append("\n");
    sb.append("  vatRate: ").append(vatRate).append("\n");
    sb.append("  vatAmount: ").append(vatAmount).append("\n");
    sb.append("  vehicle: ").append(vehicle).append("\n");
    sb.append("  billStartTime: ").append(billStartTime).append("\n");
    sb.append("  billEndTime: ").append(billEndTime).append("\n");
    sb.append("  customerFirstName: ").append(customerFirstName).append("\n");
    sb.append("  customerLastName: ").append(customerLastName).append("\n");
    sb.append("  customerReference: ").append(customerReference).append("\n");
    sb.append("  orderBillingReference: ").append(orderBillingReference).append("\n");
    sb.append("  driverName: ").append(driverName).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Data holder for a bill: identifiers, the billing company name, a date range, a total, a customer
 * reference, a creation time and the list of billed rows, mapped to JSON keys through Gson
 * annotations. Getters and setters store and return the field values directly. equals, hashCode
 * and toString each walk all ten fields in the same order.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "")

public class Bill implements Serializable {
  
  /**
   * Every field starts as null, which is also what Gson leaves in place when the matching key is
   * absent from the JSON.
   */
  @SerializedName("id")
  private String id = null;

  @SerializedName("billingCompanyName")
  private String billingCompanyName = null;

  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  /**
   * How the Date fields are read from JSON text depends on the date handling of the Gson instance
   * that deserializes the bill, not on anything in this class.
   */
  @SerializedName("startDate")
  private Date startDate = null;

  @SerializedName("endDate")
  private Date endDate = null;

  /**
   * A Float holds only single precision, so 0.1f is stored as about 0.100000001. Equality goes
   * through Float.equals, which treats 0.0f and -0.0f as different.
   */
  @SerializedName("totalSum")
  private Float totalSum = null;

  @SerializedName("billerId")
  private Integer billerId = null;

  @SerializedName("customerReference")
  private String customerReference = null;

  @SerializedName("creationDatetime")
  private Date creationDatetime = null;

  /**
   * Each element is a BillRow, so list equality and hashing use the rows' own equals and hashCode,
   * in list order.
   */
  @SerializedName("billedRows")
  private List<BillRow> billedRows = null;

   /**
   * Get id
   * @return id
  **/
  @ApiModelProperty(value = "")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

   /**
   * Get billingCompanyName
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
   * Get billingAccountId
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
   * Get startDate
   * @return startDate
  **/
  @ApiModelProperty(value = "")
  public Date getStartDate() {
    // The stored Date object itself is returned, so changing it through the result alters this
    // bill and its hash code.
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

   /**
   * Get endDate
   * @return endDate
  **/
  @ApiModelProperty(value = "")
  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

   /**
   * Get totalSum
   * @return totalSum
  **/
  @ApiModelProperty(value = "")
  public Float getTotalSum() {
    return totalSum;
  }

  public void setTotalSum(Float totalSum) {
    this.totalSum = totalSum;
  }

   /**
   * Get billerId
   * @return billerId
  **/
  @ApiModelProperty(value = "")
  public Integer getBillerId() {
    return billerId;
  }

  public void setBillerId(Integer billerId) {
    this.billerId = billerId;
  }

   /**
   * Get customerReference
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
   * Get creationDatetime
   * @return creationDatetime
  **/
  @ApiModelProperty(value = "")
  public Date getCreationDatetime() {
    return creationDatetime;
  }

  public void setCreationDatetime(Date creationDatetime) {
    this.creationDatetime = creationDatetime;
  }

   /**
   * Get billedRows
   * @return billedRows
  **/
  @ApiModelProperty(value = "")
  public List<BillRow> getBilledRows() {
    // Returns the live list, so adding or removing rows through the result changes this bill.
    return billedRows;
  }

  public void setBilledRows(List<BillRow> billedRows) {
    this.billedRows = billedRows;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes exactly means a subclass instance never equals a Bill.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Bill bill = (Bill) o;
    // Objects.equals treats two nulls as equal, and Dates compare by their millisecond time, so
    // two separately built bills with identical field values are equal.
    return Objects.equals(this.id, bill.id) &&
        Objects.equals(this.billingCompanyName, bill.billingCompanyName) &&
        Objects.equals(this.billingAccountId, bill.billingAccountId) &&
        Objects.equals(this.startDate, bill.startDate) &&
        Objects.equals(this.endDate, bill.endDate) &&
        Objects.equals(this.totalSum, bill.totalSum) &&
        Objects.equals(this.billerId, bill.billerId) &&
        Objects.equals(this.customerReference, bill.customerReference) &&
        Objects.equals(this.creationDatetime, bill.creationDatetime) &&
        Objects.equals(this.billedRows, bill.billedRows);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Each step multiplies the running value by 31 and adds the next field's hash, with null
    // counting as 0. The int arithmetic wraps on overflow, which does no harm because only
    // consistency with equals is needed.
    result = 31 * result + (id == null ? 0 : id.hashCode());
    result = 31 * result + (billingCompanyName == null ? 0 : billingCompanyName.hashCode());
    result = 31 * result + (billingAccountId == null ? 0 : billingAccountId.hashCode());
    result = 31 * result + (startDate == null ? 0 : startDate.hashCode());
    result = 31 * result + (endDate == null ? 0 : endDate.hashCode());
    result = 31 * result + (totalSum == null ? 0 : totalSum.hashCode());
    result = 31 * result + (billerId == null ? 0 : billerId.hashCode());
    result = 31 * result + (customerReference == null ? 0 : customerReference.hashCode());
    result = 31 * result + (creationDatetime == null ? 0 : creationDatetime.hashCode());
    result = 31 * result + (billedRows == null ? 0 : billedRows.hashCode());
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Bill {\n");
    
    // Null fields print as the word null, and Dates use Date.toString, which renders in the
    // default time zone.
    sb.append("  id: ").append(id).append("\n");
    sb.append("  billingCompanyName: ").append(billingCompanyName).append("\n");
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  startDate: ").append(startDate).append("\n");
    sb.append("  endDate: ").append(endDate).append("\n");
    sb.append("  totalSum: ").append(totalSum).append("\n");
    sb.append("  billerId: ").append(billerId).append("\n");
    sb.append("  customerReference: ").append(customerReference).append("\n");
    sb.append("  creationDatetime: ").append(creationDatetime).append("\n");
    sb.append("  billedRows: ").append(billedRows).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}

/*
 * Holds a customer id and seven Integer counters, split by name into this month and next month, as
 * a bean that Gson fills from JSON keys and Swagger annotations describe. The setters and getters
 * store and return values as given, with no checks, so any field may be null or negative. equals,
 * hashCode and toString each walk all eight fields in declaration order, so a new field must be
 * added to all three to keep equal objects hashing alike.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

@ApiModel(description = "")
public class MunicipalOrderAmountTable implements Serializable {
  
  /**
   * This JSON key is camel case while the counters below use snake case; Gson matches each
   * SerializedName string exactly against the wire name, whatever the Java field is called.
   */
  @SerializedName("customerId")
  private String customerId = null;

  /**
   * Integer rather than int, so a key absent from the JSON leaves the field null instead of
   * reading as 0; every counter below follows the same rule.
   */
  @SerializedName("this_month_remains")
  private Integer thisMonthRemains = null;

  @SerializedName("this_month_ordered")
  private Integer thisMonthOrdered = null;

  @SerializedName("this_month_canceled")
  private Integer thisMonthCanceled = null;

  @SerializedName("this_month_driven")
  private Integer thisMonthDriven = null;

  @SerializedName("next_month_remains")
  private Integer nextMonthRemains = null;

  @SerializedName("next_month_ordered")
  private Integer nextMonthOrdered = null;

  /**
   * This key is spelled cancelled with two l's, unlike this_month_canceled above; Gson matches the
   * literal text, so changing either spelling changes which JSON key fills the field.
   */
  @SerializedName("next_month_cancelled")
  private Integer nextMonthCancelled = null;

   /**
   * Get customerId
   * @return customerId
  **/
  @ApiModelProperty(value = "")
  public String getCustomerId() {
    return customerId;
  }

  /**
   * Stores the value as passed; no null, blank or format check happens here or anywhere else in
   * the class.
   */
  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

   /**
   * Get thisMonthRemains
   * @return thisMonthRemains
  **/
  @ApiModelProperty(value = "")
  public Integer getThisMonthRemains() {
    return thisMonthRemains;
  }

  public void setThisMonthRemains(Integer thisMonthRemains) {
    this.thisMonthRemains = thisMonthRemains;
  }

   /**
   * Get thisMonthOrdered
   * @return thisMonthOrdered
  **/
  @ApiModelProperty(value = "")
  public Integer getThisMonthOrdered() {
    return thisMonthOrdered;
  }

  public void setThisMonthOrdered(Integer thisMonthOrdered) {
    this.thisMonthOrdered = thisMonthOrdered;
  }

   /**
   * Get thisMonthCanceled
   * @return thisMonthCanceled
  **/
  @ApiModelProperty(value = "")
  public Integer getThisMonthCanceled() {
    return thisMonthCanceled;
  }

  public void setThisMonthCanceled(Integer thisMonthCanceled) {
    this.thisMonthCanceled = thisMonthCanceled;
  }

   /**
   * Get thisMonthDriven
   * @return thisMonthDriven
  **/
  @ApiModelProperty(value = "")
  public Integer getThisMonthDriven() {
    return thisMonthDriven;
  }

  public void setThisMonthDriven(Integer thisMonthDriven) {
    this.thisMonthDriven = thisMonthDriven;
  }

   /**
   * Get nextMonthRemains
   * @return nextMonthRemains
  **/
  @ApiModelProperty(value = "")
  public Integer getNextMonthRemains() {
    return nextMonthRemains;
  }

  public void setNextMonthRemains(Integer nextMonthRemains) {
    this.nextMonthRemains = nextMonthRemains;
  }

   /**
   * Get nextMonthOrdered
   * @return nextMonthOrdered
  **/
  @ApiModelProperty(value = "")
  public Integer getNextMonthOrdered() {
    return nextMonthOrdered;
  }

  public void setNextMonthOrdered(Integer nextMonthOrdered) {
    this.nextMonthOrdered = nextMonthOrdered;
  }

   /**
   * Get nextMonthCancelled
   * @return nextMonthCancelled
  **/
  @ApiModelProperty(value = "")
  public Integer getNextMonthCancelled() {
    return nextMonthCancelled;
  }

  public void setNextMonthCancelled(Integer nextMonthCancelled) {
    this.nextMonthCancelled = nextMonthCancelled;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing with getClass rather than instanceof means a subclass instance never equals a
    // plain MunicipalOrderAmountTable, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MunicipalOrderAmountTable municipalOrderAmountTable = (MunicipalOrderAmountTable) o;
    // Objects.equals treats two nulls as equal, so two freshly built tables with nothing set
    // compare equal.
    return Objects.equals(this.customerId, municipalOrderAmountTable.customerId) &&
        Objects.equals(this.thisMonthRemains, municipalOrderAmountTable.thisMonthRemains) &&
        Objects.equals(this.thisMonthOrdered, municipalOrderAmountTable.thisMonthOrdered) &&
        Objects.equals(this.thisMonthCanceled, municipalOrderAmountTable.thisMonthCanceled) &&
        Objects.equals(this.thisMonthDriven, municipalOrderAmountTable.thisMonthDriven) &&
        Objects.equals(this.nextMonthRemains, municipalOrderAmountTable.nextMonthRemains) &&
        Objects.equals(this.nextMonthOrdered, municipalOrderAmountTable.nextMonthOrdered) &&
        Objects.equals(this.nextMonthCancelled, municipalOrderAmountTable.nextMonthCancelled);
  }

  @Override
  public int hashCode() {
    // seed 17, multiplier 31
    int result = 17;
    // A null field adds 0 and Integer.hashCode is the value itself: customerId null and
    // thisMonthRemains 3 give 31*17+0 = 527, then 31*527+3 = 16340 before the next field. Because
    // every field feeds the hash, changing one while the object sits in a HashSet or as a HashMap
    // key makes it unfindable there.
    result = 31 * result + (customerId == null ? 0 : customerId.hashCode());
    result = 31 * result + (thisMonthRemains == null ? 0 : thisMonthRemains.hashCode());
    result = 31 * result + (thisMonthOrdered == null ? 0 : thisMonthOrdered.hashCode());
    result = 31 * result + (thisMonthCanceled == null ? 0 : thisMonthCanceled.hashCode());
    result = 31 * result + (thisMonthDriven == null ? 0 : thisMonthDriven.hashCode());
    result = 31 * result + (nextMonthRemains == null ? 0 : nextMonthRemains.hashCode());
    result = 31 * result + (nextMonthOrdered == null ? 0 : nextMonthOrdered.hashCode());
    result = 31 * result + (nextMonthCancelled == null ? 0 : nextMonthCancelled.hashCode());
    return result;
  }


@Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MunicipalOrderAmountTable {\n");
    
    // Appending a null reference writes the text null, so unset fields print as null instead of
    // throwing.
    sb.append("  customerId: ").append(customerId).append("\n");
    sb.append("  thisMonthRemains: ").append(thisMonthRemains).append("\n");
    sb.append("  thisMonthOrdered: ").append(thisMonthOrdered).append("\n");
    sb.append("  thisMonthCanceled: ").append(thisMonthCanceled).append("\n");
    sb.append("  thisMonthDriven: ").append(thisMonthDriven).append("\n");
    sb.append("  nextMonthRemains: ").append(nextMonthRemains).append("\n");
    sb.append("  nextMonthOrdered: ").append(nextMonthOrdered).append("\n");
    sb.append("  nextMonthCancelled: ").append(nextMonthCancelled).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Holds one shop product record as a mutable bean that Gson fills and writes through its private
 * fields, using each @SerializedName string as the JSON key. Every field starts as null, so a key
 * missing from the JSON stays null and its getter returns null. The accessors only read or assign
 * a field, with no checks and no copying. equals, hashCode and toString each walk the same 29
 * fields in declaration order, so a new field must be added to all three to keep equal objects
 * hashing alike.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Only the implicit no-argument constructor exists, so a caller builds an instance empty and fills
 * it through the setters or through Gson; any mix of null and set fields is a valid state here.
 */
@ApiModel(description = "")
public class WpShopProduct implements Serializable {
  
  /**
   * The JSON key is the string in the annotation, not the Java name, so renaming a field keeps the
   * wire format while editing the string changes which key is read and written.
   */
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("wpProductId")
  private Integer wpProductId = null;

  @SerializedName("productName")
  private String productName = null;

  /**
   * Float keeps a 24-bit mantissa, about 7 significant digits, so an amount such as 0.1 is held as
   * 0.100000001490116 and sums of many values can drift by small fractions.
   */
  @SerializedName("singleCreditValueEur")
  private Float singleCreditValueEur = null;

  @SerializedName("singleCreditDriverValueEur")
  private Float singleCreditDriverValueEur = null;

  @SerializedName("creditAmount")
  private Integer creditAmount = null;

  /**
   * How the JSON text turns into a Date, and back, is decided by the Gson instance that parses it,
   * not by anything in this class.
   */
  @SerializedName("validFromDate")
  private Date validFromDate = null;

  @SerializedName("validExpireDate")
  private Date validExpireDate = null;

  /**
   * The two person limits are separate Integers with no link between them, so a minimum above the
   * maximum, or negative values, are stored as given.
   */
  @SerializedName("minimumpersonlimit")
  private Integer minimumpersonlimit = null;

  @SerializedName("maximumpersonlimit")
  private Integer maximumpersonlimit = null;

  @SerializedName("pricelistareaid")
  private Integer pricelistareaid = null;

  @SerializedName("preorderonly")
  private Boolean preorderonly = null;

  /**
   * This is the one key whose spelling differs from its field beyond case, using an underscore, so
   * a search for the field name will not find the JSON key.
   */
  @SerializedName("preorderonlyminimum_time")
  private Integer preorderonlyminimumTime = null;

  @SerializedName("duedateIsEditable")
  private Boolean duedateIsEditable = null;

  @SerializedName("departureIsEditable")
  private Boolean departureIsEditable = null;

  @SerializedName("destinationIsEditable")
  private Boolean destinationIsEditable = null;

  @SerializedName("customerCountIsEditable")
  private Boolean customerCountIsEditable = null;

  @SerializedName("additionalInfoIsEditable")
  private Boolean additionalInfoIsEditable = null;

  @SerializedName("isEditable")
  private Boolean isEditable = null;

  @SerializedName("isManuallyCancelable")
  private Boolean isManuallyCancelable = null;

  @SerializedName("isPredefinedDeparture")
  private Boolean isPredefinedDeparture = null;

  @SerializedName("isPredefinedDestination")
  private Boolean isPredefinedDestination = null;

  @SerializedName("predefinedDepartureAddress")
  private String predefinedDepartureAddress = null;

  /**
   * For a latitude near 50 degrees a Float steps in units of 2^-18, about 0.0000038 degrees, so
   * coordinates round-trip only to that resolution.
   */
  @SerializedName("predefinedDepartureLatitude")
  private Float predefinedDepartureLatitude = null;

  @SerializedName("predefinedDepartureLongitude")
  private Float predefinedDepartureLongitude = null;

  @SerializedName("predefinedDestinationAddress")
  private String predefinedDestinationAddress = null;

  @SerializedName("predefinedDestinationLatitude")
  private Float predefinedDestinationLatitude = null;

  @SerializedName("predefinedDestinationLongitude")
  private Float predefinedDestinationLongitude = null;

  /**
   * The list is kept by reference, so the caller that set it or got it shares the same list
   * object, and changes made through either are seen by this instance and by equals and hashCode.
   */
  @SerializedName("areaRequirements")
  private List<ProductAreaRequirement> areaRequirements = null;

  /**
   * id is the only property marked required, but that mark is metadata for Swagger tooling; the
   * getter returns null until something sets it, and unboxing that null to int throws
   * NullPointerException.
   */
  @ApiModelProperty(required = true, value = "")
  public Integer getId() {
    return id;
  }
  /**
   * Accepts null like every other setter, so nothing here enforces the required mark on id.
   */
  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * The annotations on the getters only describe the model for documentation tools and take no
   * part in Gson mapping or in the getter's result.
   */
  @ApiModelProperty(value = "")
  public Integer getWpProductId() {
    return wpProductId;
  }
  public void setWpProductId(Integer wpProductId) {
    this.wpProductId = wpProductId;
  }

  @ApiModelProperty(value = "")
  public String getProductName() {
    return productName;
  }
  public void setProductName(String productName) {
    this.productName = productName;
  }

  @ApiModelProperty(value = "")
  public Float getSingleCreditValueEur() {
    return singleCreditValueEur;
  }
  public void setSingleCreditValueEur(Float singleCreditValueEur) {
    this.singleCreditValueEur = singleCreditValueEur;
  }

  @ApiModelProperty(value = "")
  public Float getSingleCreditDriverValueEur() {
    return singleCreditDriverValueEur;
  }
  public void setSingleCreditDriverValueEur(Float singleCreditDriverValueEur) {
    this.singleCreditDriverValueEur = singleCreditDriverValueEur;
  }

  @ApiModelProperty(value = "")
  public Integer getCreditAmount() {
    return creditAmount;
  }
  public void setCreditAmount(Integer creditAmount) {
    this.creditAmount = creditAmount;
  }

  @ApiModelProperty(value = "")
  public Date getValidFromDate() {
    return validFromDate;
  }
  public void setValidFromDate(Date validFromDate) {
    this.validFromDate = validFromDate;
  }

  @ApiModelProperty(value = "")
  public Date getValidExpireDate() {
    return validExpireDate;
  }
  public void setValidExpireDate(Date validExpireDate) {
    this.validExpireDate = validExpireDate;
  }

  @ApiModelProperty(value = "")
  public Integer getMinimumpersonlimit() {
    return minimumpersonlimit;
  }
  public void setMinimumpersonlimit(Integer minimumpersonlimit) {
    this.minimumpersonlimit = minimumpersonlimit;
  }

  @ApiModelProperty(value = "")
  public Integer getMaximumpersonlimit() {
    return maximumpersonlimit;
  }
  /**
   * No check against minimumpersonlimit happens here, so callers that rely on min not exceeding
   * max must test it themselves.
   */
  public void setMaximumpersonlimit(Integer maximumpersonlimit) {
    this.maximumpersonlimit = maximumpersonlimit;
  }

  @ApiModelProperty(value = "")
  public Integer getPricelistareaid() {
    return pricelistareaid;
  }
  public void setPricelistareaid(Integer pricelistareaid) {
    this.pricelistareaid = pricelistareaid;
  }

  /**
   * Boolean has three states here, true, false and null, so a plain if on the result throws
   * NullPointerException when the key was absent; Boolean.TRUE.equals(getPreorderonly()) treats
   * null as false.
   */
  @ApiModelProperty(value = "")
  public Boolean getPreorderonly() {
    return preorderonly;
  }
  public void setPreorderonly(Boolean preorderonly) {
    this.preorderonly = preorderonly;
  }

  @ApiModelProperty(value = "")
  public Integer getPreorderonlyminimumTime() {
    return preorderonlyminimumTime;
  }
  public void setPreorderonlyminimumTime(Integer preorderonlyminimumTime) {
    this.preorderonlyminimumTime = preorderonlyminimumTime;
  }

  @ApiModelProperty(value = "")
  public Boolean getDuedateIsEditable() {
    return duedateIsEditable;
  }
  public void setDuedateIsEditable(Boolean duedateIsEditable) {
    this.duedateIsEditable = duedateIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getDepartureIsEditable() {
    return departureIsEditable;
  }
  public void setDepartureIsEditable(Boolean departureIsEditable) {
    this.departureIsEditable = departureIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getDestinationIsEditable() {
    return destinationIsEditable;
  }
  public void setDestinationIsEditable(Boolean destinationIsEditable) {
    this.destinationIsEditable = destinationIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getCustomerCountIsEditable() {
    return customerCountIsEditable;
  }
  public void setCustomerCountIsEditable(Boolean customerCountIsEditable) {
    this.customerCountIsEditable = customerCountIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getAdditionalInfoIsEditable() {
    return additionalInfoIsEditable;
  }
  public void setAdditionalInfoIsEditable(Boolean additionalInfoIsEditable) {
    this.additionalInfoIsEditable = additionalInfoIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsEditable() {
    return isEditable;
  }
  public void setIsEditable(Boolean isEditable) {
    this.isEditable = isEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsManuallyCancelable() {
    return isManuallyCancelable;
  }
  public void setIsManuallyCancelable(Boolean isManuallyCancelable) {
    this.isManuallyCancelable = isManuallyCancelable;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsPredefinedDeparture() {
    return isPredefinedDeparture;
  }
  public void setIsPredefinedDeparture(Boolean isPredefinedDeparture) {
    this.isPredefinedDeparture = isPredefinedDeparture;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsPredefinedDestination() {
    return isPredefinedDestination;
  }
  public void setIsPredefinedDestination(Boolean isPredefinedDestination) {
    this.isPredefinedDestination = isPredefinedDestination;
  }

  @ApiModelProperty(value = "")
  public String getPredefinedDepartureAddress() {
    return predefinedDepartureAddress;
  }
  public void setPredefinedDepartureAddress(String predefinedDepartureAddress) {
    this.predefinedDepartureAddress = predefinedDepartureAddress;
  }

  @ApiModelProperty(value = "")
  public Float getPredefinedDepartureLatitude() {
    return predefinedDepartureLatitude;
  }
  public void setPredefinedDepartureLatitude(Float predefinedDepartureLatitude) {
    this.predefinedDepartureLatitude = predefinedDepartureLatitude;
  }

  @ApiModelProperty(value = "")
  public Float getPredefinedDepartureLongitude() {
    return predefinedDepartureLongitude;
  }
  public void setPredefinedDepartureLongitude(Float predefinedDepartureLongitude) {
    this.predefinedDepartureLongitude = predefinedDepartureLongitude;
  }

  @ApiModelProperty(value = "")
  public String getPredefinedDestinationAddress() {
    return predefinedDestinationAddress;
  }
  public void setPredefinedDestinationAddress(String predefinedDestinationAddress) {
    this.predefinedDestinationAddress = predefinedDestinationAddress;
  }

  @ApiModelProperty(value = "")
  public Float getPredefinedDestinationLatitude() {
    return predefinedDestinationLatitude;
  }
  public void setPredefinedDestinationLatitude(Float predefinedDestinationLatitude) {
    this.predefinedDestinationLatitude = predefinedDestinationLatitude;
  }

  @ApiModelProperty(value = "")
  public Float getPredefinedDestinationLongitude() {
    return predefinedDestinationLongitude;
  }
  public void setPredefinedDestinationLongitude(Float predefinedDestinationLongitude) {
    this.predefinedDestinationLongitude = predefinedDestinationLongitude;
  }

  @ApiModelProperty(value = "")
  public List<ProductAreaRequirement> getAreaRequirements() {
    return areaRequirements;
  }
  /**
   * The passed list is stored without copying, and passing null clears the field back to its
   * initial state.
   */
  public void setAreaRequirements(List<ProductAreaRequirement> areaRequirements) {
    this.areaRequirements = areaRequirements;
  }


  /**
   * Equality is field by field over all 29 fields; Objects.equals counts two nulls as equal, so
   * two fresh empty instances are equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // WpShopProduct, which keeps the relation symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail because the classes matched just above.
    WpShopProduct wpShopProduct = (WpShopProduct) o;
    // Float fields compare via Float.equals, so NaN equals NaN while 0.0f and -0.0f differ; Date
    // compares its millisecond time, and the List compares elements in order, so the same
    // requirements in another order make the products unequal.
    return Objects.equals(id, wpShopProduct.id) &&
        Objects.equals(wpProductId, wpShopProduct.wpProductId) &&
        Objects.equals(productName, wpShopProduct.productName) &&
        Objects.equals(singleCreditValueEur, wpShopProduct.singleCreditValueEur) &&
        Objects.equals(singleCreditDriverValueEur, wpShopProduct.singleCreditDriverValueEur) &&
        Objects.equals(creditAmount, wpShopProduct.creditAmount) &&
        Objects.equals(validFromDate, wpShopProduct.validFromDate) &&
        Objects.equals(validExpireDate, wpShopProduct.validExpireDate) &&
        Objects.equals(minimumpersonlimit, wpShopProduct.minimumpersonlimit) &&
        Objects.equals(maximumpersonlimit, wpShopProduct.maximumpersonlimit) &&
        Objects.equals(pricelistareaid, wpShopProduct.pricelistareaid) &&
        Objects.equals(preorderonly, wpShopProduct.preorderonly) &&
        Objects.equals(preorderonlyminimumTime, wpShopProduct.preorderonlyminimumTime) &&
        Objects.equals(duedateIsEditable, wpShopProduct.duedateIsEditable) &&
        Objects.equals(departureIsEditable, wpShopProduct.departureIsEditable) &&
        Objects.equals(destinationIsEditable, wpShopProduct.destinationIsEditable) &&
        Objects.equals(customerCountIsEditable, wpShopProduct.customerCountIsEditable) &&
        Objects.equals(additionalInfoIsEditable, wpShopProduct.additionalInfoIsEditable) &&
        Objects.equals(isEditable, wpShopProduct.isEditable) &&
        Objects.equals(isManuallyCancelable, wpShopProduct.isManuallyCancelable) &&
        Objects.equals(isPredefinedDeparture, wpShopProduct.isPredefinedDeparture) &&
        Objects.equals(isPredefinedDestination, wpShopProduct.isPredefinedDestination) &&
        Objects.equals(predefinedDepartureAddress, wpShopProduct.predefinedDepartureAddress) &&
        Objects.equals(predefinedDepartureLatitude, wpShopProduct.predefinedDepartureLatitude) &&
        Objects.equals(predefinedDepartureLongitude, wpShopProduct.predefinedDepartureLongitude) &&
        Objects.equals(predefinedDestinationAddress, wpShopProduct.predefinedDestinationAddress) &&
        Objects.equals(predefinedDestinationLatitude, wpShopProduct.predefinedDestinationLatitude) &&
        Objects.equals(predefinedDestinationLongitude, wpShopProduct.predefinedDestinationLongitude) &&
        Objects.equals(areaRequirements, wpShopProduct.areaRequirements);
  }

  /**
   * Uses exactly the fields equals uses, so equal objects get equal hashes; changing a field after
   * the object is put in a HashSet or used as a HashMap key leaves it stored under its old hash.
   */
  @Override
  public int hashCode() {
    // Seeded with 17, each field folded in with a factor of 31
    int result = 17;
    // Objects.hashCode gives 0 for null, so with id = 5 this step yields 31 * 17 + 5 = 532, and a
    // null wpProductId next gives 31 * 532 + 0 = 16492; later steps overflow int and wrap, which
    // keeps the hash well defined.
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(wpProductId);
    result = 31 * result + Objects.hashCode(productName);
    result = 31 * result + Objects.hashCode(singleCreditValueEur);
    result = 31 * result + Objects.hashCode(singleCreditDriverValueEur);
    result = 31 * result + Objects.hashCode(creditAmount);
    result = 31 * result + Objects.hashCode(validFromDate);
    result = 31 * result + Objects.hashCode(validExpireDate);
    result = 31 * result + Objects.hashCode(minimumpersonlimit);
    result = 31 * result + Objects.hashCode(maximumpersonlimit);
    result = 31 * result + Objects.hashCode(pricelistareaid);
    result = 31 * result + Objects.hashCode(preorderonly);
    result = 31 * result + Objects.hashCode(preorderonlyminimumTime);
    result = 31 * result + Objects.hashCode(duedateIsEditable);
    result = 31 * result + Objects.hashCode(departureIsEditable);
    result = 31 * result + Objects.hashCode(destinationIsEditable);
    result = 31 * result + Objects.hashCode(customerCountIsEditable);
    result = 31 * result + Objects.hashCode(additionalInfoIsEditable);
    result = 31 * result + Objects.hashCode(isEditable);
    result = 31 * result + Objects.hashCode(isManuallyCancelable);
    result = 31 * result + Objects.hashCode(isPredefinedDeparture);
    result = 31 * result + Objects.hashCode(isPredefinedDestination);
    result = 31 * result + Objects.hashCode(predefinedDepartureAddress);
    result = 31 * result + Objects.hashCode(predefinedDepartureLatitude);
    result = 31 * result + Objects.hashCode(predefinedDepartureLongitude);
    result = 31 * result + Objects.hashCode(predefinedDestinationAddress);
    result = 31 * result + Objects.hashCode(predefinedDestinationLatitude);
    result = 31 * result + Objects.hashCode(predefinedDestinationLongitude);
    result = 31 * result + Objects.hashCode(areaRequirements);
    return result;
  }


  /**
   * Builds a multi-line dump with one indented "name: value" line per field; StringBuilder.append
   * writes the text null for a null field, and the output ends with a closing brace and a newline.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class WpShopProduct {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  wpProductId: ").append(wpProductId).append("\n");
    sb.append("  productName: ").append(productName).append("\n");
    sb.append("  singleCreditValueEur: ").append(singleCreditValueEur).append("\n");
    sb.append("  singleCreditDriverValueEur: ").append(singleCreditDriverValueEur).append("\n");
    sb.append("  creditAmount: ").append(creditAmount).append("\n");
    // Date.toString renders in the JVM's default time zone, so the same instant prints differently
    // on machines with different zone settings.
    sb.append("  validFromDate: ").append(validFromDate).append("\n");
    sb.append("  validExpireDate: ").append(validExpireDate).append("\n");
    sb.append("  minimumpersonlimit: ").append(minimumpersonlimit).append("\n");
    sb.append("  maximumpersonlimit: ").append(maximumpersonlimit).append("\n");
    sb.append("  pricelistareaid: ").append(pricelistareaid).append("\n");
    sb.append("  preorderonly: ").append(preorderonly).append("\n");
    sb.append("  preorderonlyminimumTime: ").append(preorderonlyminimumTime).append("\n");
    sb.append("  duedateIsEditable: ").append(duedateIsEditable).append("\n");
    sb.append("  departureIsEditable: ").append(departureIsEditable).append("\n");
    sb.append("  destinationIsEditable: ").append(destinationIsEditable).append("\n");
    sb.append("  customerCountIsEditable: ").append(customerCountIsEditable).append("\n");
    sb.append("  additionalInfoIsEditable: ").append(additionalInfoIsEditable).append("\n");
    sb.append("  isEditable: ").append(isEditable).append("\n");
    sb.append("  isManuallyCancelable: ").append(isManuallyCancelable).append("\n");
    sb.append("  isPredefinedDeparture: ").append(isPredefinedDeparture).append("\n");
    sb.append("  isPredefinedDestination: ").append(isPredefinedDestination).append("\n");
    sb.append("  predefinedDepartureAddress: ").append(predefinedDepartureAddress).append("\n");
    sb.append("  predefinedDepartureLatitude: ").append(predefinedDepartureLatitude).append("\n");
    sb.append("  predefinedDepartureLongitude: ").append(predefinedDepartureLongitude).append("\n");
    sb.append("  predefinedDestinationAddress: ").append(predefinedDestinationAddress).append("\n");
    sb.append("  predefinedDestinationLatitude: ").append(predefinedDestinationLatitude).append("\n");
    sb.append("  predefinedDestinationLongitude: ").append(predefinedDestinationLongitude).append("\n");
    // The list prints through its own toString, which calls toString on each
    // ProductAreaRequirement inside it.
    sb.append("  areaRequirements: ").append(areaRequirements).append("\n");
    sb.append("}\n");
    return sb.toString();
  }


}

/*
 * Models one product record as a plain Gson-mapped bean. Each private field names the JSON key
 * Gson reads and writes, and a getter and setter pair exposes it with Swagger documentation
 * metadata. No method validates a value or checks one field against another, so flags such as
 * useDuration, usePickupAddress or useAvailabilityTimeLimits sit beside the values they name
 * without being enforced. equals, hashCode and toString each walk the same twenty-eight fields in
 * declaration order, so adding a field means updating all three as well as its accessors.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@ApiModel(description = "")
public class Product implements Serializable {
  /**
   * Every field uses a boxed type, so a JSON key that is absent stays null rather than becoming 0
   * or false. A caller that unboxes a getter result must check for null first or get a
   * NullPointerException. A Gson instance with default settings leaves null fields out of the JSON
   * it writes.
   */
  @SerializedName("id")
  private Integer id = null;

  /**
   * Its API metadata marks this as the only required property, but the setter and Gson both accept
   * null here, and equals and hashCode treat null as an ordinary value.
   */
  @SerializedName("productName")
  private String productName = null;

  @SerializedName("description")
  private String description = null;

  @SerializedName("managementNotes")
  private String managementNotes = null;

  @SerializedName("iconKey")
  private String iconKey = null;

  @SerializedName("minimumPreorderTimeWindow")
  private Integer minimumPreorderTimeWindow = null;

  /**
   * The class stores this flag and the duration below separately. It keeps both values whatever
   * the flag says, so code that reads duration has to test the flag itself.
   */
  @SerializedName("useDuration")
  private Boolean useDuration = null;

  @SerializedName("duration")
  private Integer duration = null;

  /**
   * Each Boolean here is tri-state: null, true or false. equals treats null and false as
   * different, so a product that omits a flag does not equal one that sends false.
   */
  @SerializedName("pickupOrDestinationInMasterArea")
  private Boolean pickupOrDestinationInMasterArea = null;

  @SerializedName("usePickupAddress")
  private Boolean usePickupAddress = null;

  @SerializedName("usePublicCustomerDefaultAddress")
  private Boolean usePublicCustomerDefaultAddress = null;

  @SerializedName("pickupAddress")
  private String pickupAddress = null;

  /**
   * Coordinates are single-precision Float. Float.equals compares bit patterns, so in equals 0.0f
   * and -0.0f differ and NaN equals NaN.
   */
  @SerializedName("pickupAddressLatitude")
  private Float pickupAddressLatitude = null;

  @SerializedName("pickupAddressLongitude")
  private Float pickupAddressLongitude = null;

  @SerializedName("useDestinationAddress")
  private Boolean useDestinationAddress = null;

  @SerializedName("destinationAddress")
  private String destinationAddress = null;

  @SerializedName("destinationAddressLatitude")
  private Float destinationAddressLatitude = null;

  @SerializedName("destinationAddressLongitude")
  private Float destinationAddressLongitude = null;

  @SerializedName("useAvailabilityTimeLimits")
  private Boolean useAvailabilityTimeLimits = null;

  /**
   * Start and end times stay raw strings and are never parsed or checked, so their format is
   * whatever the JSON carried. Two products whose times differ only in spelling are unequal.
   */
  @SerializedName("availableStartTime")
  private String availableStartTime = null;

  @SerializedName("availableEndTime")
  private String availableEndTime = null;

  /**
   * validFrom and expire are mutable java.util.Date objects, stored and returned by reference.
   * Changing a returned Date changes this product. equals compares their millisecond instants.
   */
  @SerializedName("validFrom")
  private Date validFrom = null;

  @SerializedName("expire")
  private Date expire = null;

  @SerializedName("companyId")
  private Integer companyId = null;

  /**
   * active and enabled are separate flags that the class never reconciles, and disabledText is
   * kept whatever enabled holds.
   */
  @SerializedName("active")
  private Boolean active = null;

  @SerializedName("enabled")
  private Boolean enabled = null;

  @SerializedName("disabledText")
  private String disabledText = null;

  /**
   * The list is kept exactly as given. Equality is order-sensitive and relies on ProductData's own
   * equals and hashCode.
   */
  @SerializedName("productData")
  private List<ProductData> productData = null;

  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }
  /**
   * No range or null check applies, so any Integer, including a negative one, is stored.
   */
  public void setId(Integer id) {
    this.id = id;
  }

  @ApiModelProperty(required = true, value = "")
  public String getProductName() {
    return productName;
  }
  public void setProductName(String productName) {
    this.productName = productName;
  }

  @ApiModelProperty(value = "")
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  @ApiModelProperty(value = "")
  public String getManagementNotes() {
    return managementNotes;
  }
  public void setManagementNotes(String managementNotes) {
    this.managementNotes = managementNotes;
  }

  @ApiModelProperty(value = "")
  public String getIconKey() {
    return iconKey;
  }
  public void setIconKey(String iconKey) {
    this.iconKey = iconKey;
  }

  @ApiModelProperty(value = "")
  public Integer getMinimumPreorderTimeWindow() {
    return minimumPreorderTimeWindow;
  }
  /**
   * Stored as given; the class does not relate this window to duration or the availability times.
   */
  public void setMinimumPreorderTimeWindow(Integer minimumPreorderTimeWindow) {
    this.minimumPreorderTimeWindow = minimumPreorderTimeWindow;
  }

  @ApiModelProperty(value = "")
  public Boolean getUseDuration() {
    return useDuration;
  }
  public void setUseDuration(Boolean useDuration) {
    this.useDuration = useDuration;
  }

  @ApiModelProperty(value = "")
  public Integer getDuration() {
    return duration;
  }
  /**
   * Any value is kept even when useDuration is false or null.
   */
  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  @ApiModelProperty(value = "")
  public Boolean getPickupOrDestinationInMasterArea() {
    return pickupOrDestinationInMasterArea;
  }
  public void setPickupOrDestinationInMasterArea(Boolean pickupOrDestinationInMasterArea) {
    this.pickupOrDestinationInMasterArea = pickupOrDestinationInMasterArea;
  }

  @ApiModelProperty(value = "")
  public Boolean getUsePickupAddress() {
    return usePickupAddress;
  }
  public void setUsePickupAddress(Boolean usePickupAddress) {
    this.usePickupAddress = usePickupAddress;
  }

  @ApiModelProperty(value = "")
  public Boolean getUsePublicCustomerDefaultAddress() {
    return usePublicCustomerDefaultAddress;
  }
  public void setUsePublicCustomerDefaultAddress(Boolean usePublicCustomerDefaultAddress) {
    this.usePublicCustomerDefaultAddress = usePublicCustomerDefaultAddress;
  }

  @ApiModelProperty(value = "")
  public String getPickupAddress() {
    return pickupAddress;
  }
  public void setPickupAddress(String pickupAddress) {
    this.pickupAddress = pickupAddress;
  }

  @ApiModelProperty(value = "")
  public Float getPickupAddressLatitude() {
    return pickupAddressLatitude;
  }
  /**
   * Latitude and longitude have independent setters. A product can hold one coordinate without the
   * other, or a coordinate with no address string.
   */
  public void setPickupAddressLatitude(Float pickupAddressLatitude) {
    this.pickupAddressLatitude = pickupAddressLatitude;
  }

  @ApiModelProperty(value = "")
  public Float getPickupAddressLongitude() {
    return pickupAddressLongitude;
  }
  public void setPickupAddressLongitude(Float pickupAddressLongitude) {
    this.pickupAddressLongitude = pickupAddressLongitude;
  }

  @ApiModelProperty(value = "")
  public Boolean getUseDestinationAddress() {
    return useDestinationAddress;
  }
  public void setUseDestinationAddress(Boolean useDestinationAddress) {
    this.useDestinationAddress = useDestinationAddress;
  }

  @ApiModelProperty(value = "")
  public String getDestinationAddress() {
    return destinationAddress;
  }
  public void setDestinationAddress(String destinationAddress) {
    this.destinationAddress = destinationAddress;
  }

  @ApiModelProperty(value = "")
  public Float getDestinationAddressLatitude() {
    return destinationAddressLatitude;
  }
  public void setDestinationAddressLatitude(Float destinationAddressLatitude) {
    this.destinationAddressLatitude = destinationAddressLatitude;
  }

  @ApiModelProperty(value = "")
  public Float getDestinationAddressLongitude() {
    return destinationAddressLongitude;
  }
  public void setDestinationAddressLongitude(Float destinationAddressLongitude) {
    this.destinationAddressLongitude = destinationAddressLongitude;
  }

  @ApiModelProperty(value = "")
  public Boolean getUseAvailabilityTimeLimits() {
    return useAvailabilityTimeLimits;
  }
  public void setUseAvailabilityTimeLimits(Boolean useAvailabilityTimeLimits) {
    this.useAvailabilityTimeLimits = useAvailabilityTimeLimits;
  }

  @ApiModelProperty(value = "")
  public String getAvailableStartTime() {
    return availableStartTime;
  }
  public void setAvailableStartTime(String availableStartTime) {
    this.availableStartTime = availableStartTime;
  }

  @ApiModelProperty(value = "")
  public String getAvailableEndTime() {
    return availableEndTime;
  }
  public void setAvailableEndTime(String availableEndTime) {
    this.availableEndTime = availableEndTime;
  }

  @ApiModelProperty(value = "")
  public Date getValidFrom() {
    return validFrom;
  }
  /**
   * No check ties validFrom to expire, so validFrom may fall after expire. The Date object passed
   * in becomes shared with the caller.
   */
  public void setValidFrom(Date validFrom) {
    this.validFrom = validFrom;
  }

  @ApiModelProperty(value = "")
  public Date getExpire() {
    return expire;
  }
  public void setExpire(Date expire) {
    this.expire = expire;
  }

  @ApiModelProperty(value = "")
  public Integer getCompanyId() {
    return companyId;
  }
  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;
  }

  @ApiModelProperty(value = "")
  public Boolean getActive() {
    return active;
  }
  public void setActive(Boolean active) {
    this.active = active;
  }

  /**
   * is the product enabled for the time
   **/
  @ApiModelProperty(value = "is the product enabled for the time")
  public Boolean getEnabled() {
    return enabled;
  }
  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * if disabled when can it be enabled text
   **/
  @ApiModelProperty(value = "if disabled when can it be enabled text")
  public String getDisabledText() {
    return disabledText;
  }
  public void setDisabledText(String disabledText) {
    this.disabledText = disabledText;
  }

  /**
   * Returns the internal list itself. Adding to or removing from it changes this product's
   * equality and hash, which matters if the product is already a key in a hash-based collection.
   */
  @ApiModelProperty(value = "")
  public List<ProductData> getProductData() {
    return productData;
  }
  /**
   * Stores the caller's list reference; passing null clears the field.
   */
  public void setProductData(List<ProductData> productData) {
    this.productData = productData;
  }

  /**
   * Compares all twenty-eight fields null-safely, stopping at the first difference because &&
   * short-circuits. Using getClass rather than instanceof means a subclass instance never equals a
   * Product, which keeps the comparison symmetric.
   */
  @Override
  public boolean equals(Object o) {
    // An identity match returns at once and skips the field-by-field walk.
    if (this == o) {
      return true;
    }
    // A null or a different runtime class yields false before the cast below, so the cast cannot
    // fail.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Product product = (Product) o;
    return (this.id == null ? product.id == null : this.id.equals(product.id)) &&
        (this.productName == null ? product.productName == null : this.productName.equals(product.productName)) &&
        (this.description == null ? product.description == null : this.description.equals(product.description)) &&
        (this.managementNotes == null ? product.managementNotes == null : this.managementNotes.equals(product.managementNotes)) &&
        (this.iconKey == null ? product.iconKey == null : this.iconKey.equals(product.iconKey)) &&
        (this.minimumPreorderTimeWindow == null ? product.minimumPreorderTimeWindow == null : this.minimumPreorderTimeWindow.equals(product.minimumPreorderTimeWindow)) &&
        (this.useDuration == null ? product.useDuration == null : this.useDuration.equals(product.useDuration)) &&
        (this.duration == null ? product.duration == null : this.duration.equals(product.duration)) &&
        (this.pickupOrDestinationInMasterArea == null ? product.pickupOrDestinationInMasterArea == null : this.pickupOrDestinationInMasterArea.equals(product.pickupOrDestinationInMasterArea)) &&
        (this.usePickupAddress == null ? product.usePickupAddress == null : this.usePickupAddress.equals(product.usePickupAddress)) &&
        (this.usePublicCustomerDefaultAddress == null ? product.usePublicCustomerDefaultAddress == null : this.usePublicCustomerDefaultAddress.equals(product.usePublicCustomerDefaultAddress)) &&
        (this.pickupAddress == null ? product.pickupAddress == null : this.pickupAddress.equals(product.pickupAddress)) &&
        (this.pickupAddressLatitude == null ? product.pickupAddressLatitude == null : this.pickupAddressLatitude.equals(product.pickupAddressLatitude)) &&
        (this.pickupAddressLongitude == null ? product.pickupAddressLongitude == null : this.pickupAddressLongitude.equals(product.pickupAddressLongitude)) &&
        (this.useDestinationAddress == null ? product.useDestinationAddress == null : this.useDestinationAddress.equals(product.useDestinationAddress)) &&
        (this.destinationAddress == null ? product.destinationAddress == null : this.destinationAddress.equals(product.destinationAddress)) &&
        (this.destinationAddressLatitude == null ? product.destinationAddressLatitude == null : this.destinationAddressLatitude.equals(product.destinationAddressLatitude)) &&
        (this.destinationAddressLongitude == null ? product.destinationAddressLongitude == null : this.destinationAddressLongitude.equals(product.destinationAddressLongitude)) &&
        (this.useAvailabilityTimeLimits == null ? product.useAvailabilityTimeLimits == null : this.useAvailabilityTimeLimits.equals(product.useAvailabilityTimeLimits)) &&
        (this.availableStartTime == null ? product.availableStartTime == null : this.availableStartTime.equals(product.availableStartTime)) &&
        (this.availableEndTime == null ? product.availableEndTime == null : this.availableEndTime.equals(product.availableEndTime)) &&
        (this.validFrom == null ? product.validFrom == null : this.validFrom.equals(product.validFrom)) &&
        (this.expire == null ? product.expire == null : this.expire.equals(product.expire)) &&
        (this.companyId == null ? product.companyId == null : this.companyId.equals(product.companyId)) &&
        (this.active == null ? product.active == null : this.active.equals(product.active)) &&
        (this.enabled == null ? product.enabled == null : this.enabled.equals(product.enabled)) &&
        (this.disabledText == null ? product.disabledText == null : this.disabledText.equals(product.disabledText)) &&
        (this.productData == null ? product.productData == null : this.productData.equals(product.productData));
  }

  /**
   * Mirrors equals field for field, so equal products always hash alike. Starting from 17, each
   * step multiplies the running value by 31 and adds the field's hash, or 0 for null, and int
   * overflow wraps silently. With id = 1 the first step gives 31 * 17 + 1 = 528 before the other
   * fields are folded in. Boolean fields add 1231 for true and 1237 for false. Reordering these
   * lines changes every hash value.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (id == null ? 0: id.hashCode());
    result = 31 * result + (productName == null ? 0: productName.hashCode());
    result = 31 * result + (description == null ? 0: description.hashCode());
    result = 31 * result + (managementNotes == null ? 0: managementNotes.hashCode());
    result = 31 * result + (iconKey == null ? 0: iconKey.hashCode());
    result = 31 * result + (minimumPreorderTimeWindow == null ? 0: minimumPreorderTimeWindow.hashCode());
    result = 31 * result + (useDuration == null ? 0: useDuration.hashCode());
    result = 31 * result + (duration == null ? 0: duration.hashCode());
    result = 31 * result + (pickupOrDestinationInMasterArea == null ? 0: pickupOrDestinationInMasterArea.hashCode());
    result = 31 * result + (usePickupAddress == null ? 0: usePickupAddress.hashCode());
    result = 31 * result + (usePublicCustomerDefaultAddress == null ? 0: usePublicCustomerDefaultAddress.hashCode());
    result = 31 * result + (pickupAddress == null ? 0: pickupAddress.hashCode());
    result = 31 * result + (pickupAddressLatitude == null ? 0: pickupAddressLatitude.hashCode());
    result = 31 * result + (pickupAddressLongitude == null ? 0: pickupAddressLongitude.hashCode());
    result = 31 * result + (useDestinationAddress == null ? 0: useDestinationAddress.hashCode());
    result = 31 * result + (destinationAddress == null ? 0: destinationAddress.hashCode());
    result = 31 * result + (destinationAddressLatitude == null ? 0: destinationAddressLatitude.hashCode());
    result = 31 * result + (destinationAddressLongitude == null ? 0: destinationAddressLongitude.hashCode());
    result = 31 * result + (useAvailabilityTimeLimits == null ? 0: useAvailabilityTimeLimits.hashCode());
    result = 31 * result + (availableStartTime == null ? 0: availableStartTime.hashCode());
    result = 31 * result + (availableEndTime == null ? 0: availableEndTime.hashCode());
    result = 31 * result + (validFrom == null ? 0: validFrom.hashCode());
    result = 31 * result + (expire == null ? 0: expire.hashCode());
    result = 31 * result + (companyId == null ? 0: companyId.hashCode());
    result = 31 * result + (active == null ? 0: active.hashCode());
    result = 31 * result + (enabled == null ? 0: enabled.hashCode());
    result = 31 * result + (disabledText == null ? 0: disabledText.hashCode());
    // The list hash is recomputed on every call by walking the whole list, so the cost grows with
    // the number of productData entries.
    result = 31 * result + (productData == null ? 0: productData.hashCode());
    return result;
  }

  /**
   * Builds a multi-line dump of every field in declaration order. A null field prints as the word
   * null, Dates use Date.toString in the JVM's default time zone, and productData prints through
   * the list's own toString.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The header line and the closing brace appended below wrap the two-space-indented field
    // lines, so nested model dumps read as blocks.
    sb.append("class Product {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  productName: ").append(productName).append("\n");
    sb.append("  description: ").append(description).append("\n");
    sb.append("  managementNotes: ").append(managementNotes).append("\n");
    sb.append("  iconKey: ").append(iconKey).append("\n");
    sb.append("  minimumPreorderTimeWindow: ").append(minimumPreorderTimeWindow).append("\n");
    sb.append("  useDuration: ").append(useDuration).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  pickupOrDestinationInMasterArea: ").append(pickupOrDestinationInMasterArea).append("\n");
    sb.append("  usePickupAddress: ").append(usePickupAddress).append("\n");
    sb.append("  usePublicCustomerDefaultAddress: ").append(usePublicCustomerDefaultAddress).append("\n");
    sb.append("  pickupAddress: ").append(pickupAddress).append("\n");
    sb.append("  pickupAddressLatitude: ").append(pickupAddressLatitude).append("\n");
    sb.append("  pickupAddressLongitude: ").append(pickupAddressLongitude).append("\n");
    sb.append("  useDestinationAddress: ").append(useDestinationAddress).append("\n");
    sb.append("  destinationAddress: ").append(destinationAddress).append("\n");
    sb.append("  destinationAddressLatitude: ").append(destinationAddressLatitude).append("\n");
    sb.append("  destinationAddressLongitude: ").append(destinationAddressLongitude).append("\n");
    sb.append("  useAvailabilityTimeLimits: ").append(useAvailabilityTimeLimits).append("\n");
    sb.append("  availableStartTime: ").append(availableStartTime).append("\n");
    sb.append("  availableEndTime: ").append(availableEndTime).append("\n");
    sb.append("  validFrom: ").append(validFrom).append("\n");
    sb.append("  expire: ").append(expire).append("\n");
    sb.append("  companyId: ").append(companyId).append("\n");
    sb.append("  active: ").append(active).append("\n");
    sb.append("  enabled: ").append(enabled).append("\n");
    sb.append("  disabledText: ").append(disabledText).append("\n");
    // The list is appended last, so a long productData dump does not push the scalar fields apart.
    sb.append("  productData: ").append(productData).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

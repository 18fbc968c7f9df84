/*
 * Holds one order record as a flat set of nullable fields that Gson can fill from JSON or write
 * back to it, with each JSON key fixed by a @SerializedName annotation rather than by the Java
 * field name. Every field starts as null and changes only through its matching setter, which
 * stores the argument as given with no checks, while each getter hands back the stored value or
 * reference. equals, hashCode and toString each walk the same fields in the same declaration
 * order, so equal instances also hash alike and print alike. No call order is required: a new
 * instance is usable at once, with every value null.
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
 * The Swagger annotations on the class and on the getters carry documentation metadata for tools
 * that read them; they do not change stored values or JSON keys. Java serialization derives this
 * class's stream version from its structure, so adding, removing or retyping a field makes earlier
 * serialized instances unreadable.
 */
@ApiModel(description = "")
public class OrderReadable implements Serializable {

  @SerializedName("id")
  private Integer id = null;

  /**
   * Parsing and formatting of this Date come from whichever Gson adapter handles java.util.Date,
   * not from this class, so the accepted date text depends on how the Gson instance is built.
   */
  @SerializedName("duedate")
  private Date duedate = null;

  /**
   * Three-state flag: true, false, or null when not given. Unboxing it straight into a boolean, as
   * in if (order.getPreOrder()), throws NullPointerException when it is null.
   */
  @SerializedName("preOrder")
  private Boolean preOrder = null;

  /**
   * Held as a whole number with no unit conversion or range check, so a negative value or null is
   * stored exactly as received.
   */
  @SerializedName("duration")
  private Integer duration = null;

  @SerializedName("licensePlate")
  private String licensePlate = null;

  @SerializedName("vehicleType")
  private String vehicleType = null;

  @SerializedName("company")
  private String company = null;

  /**
   * Kept as free text rather than an enum, so any string the JSON carries, including one no caller
   * expects, is stored unchanged and must be matched by the caller.
   */
  @SerializedName("state")
  private String state = null;

  @SerializedName("areaName")
  private String areaName = null;

  @SerializedName("startAddress")
  private String startAddress = null;

  @SerializedName("destinationAddress")
  private String destinationAddress = null;

  @SerializedName("customerCount")
  private Integer customerCount = null;

  /**
   * customerId and publicCustomerId are independent fields; setting one never updates or checks
   * the other.
   */
  @SerializedName("customerId")
  private Integer customerId = null;

  @SerializedName("publicCustomerId")
  private Integer publicCustomerId = null;

  @SerializedName("customerName")
  private String customerName = null;

  @SerializedName("customerPhone")
  private String customerPhone = null;

  @SerializedName("customerEmail")
  private String customerEmail = null;

  @SerializedName("customerReferanceNumber")
  private String customerReferanceNumber = null;

  @SerializedName("customerCompanyInfo")
  private String customerCompanyInfo = null;

  /**
   * Gets or Sets language
   */
  public enum LanguageEnum {
    fi,
    
    en
  }

  /**
   * Holds one of the LanguageEnum constants or null; comparing enum constants in equals is an
   * identity check, so two instances match here only when both hold the same constant or both hold
   * null.
   */
  @SerializedName("language")
  private LanguageEnum language = null;

  @SerializedName("passengerId")
  private Integer passengerId = null;

  @SerializedName("passengerName")
  private String passengerName = null;

  @SerializedName("passengerPhone")
  private String passengerPhone = null;

  @SerializedName("passengerEmail")
  private String passengerEmail = null;

  @SerializedName("passengerCompanyInfo")
  private String passengerCompanyInfo = null;

  @SerializedName("paymentType")
  private String paymentType = null;

  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  @SerializedName("billingReferanceNumber")
  private String billingReferanceNumber = null;

  /**
   * Kept as a String, so the class puts no rule on its content; a caller that needs a yes/no value
   * or an amount must parse it itself.
   */
  @SerializedName("prepaid")
  private String prepaid = null;

  @SerializedName("priceListId")
  private Integer priceListId = null;

  /**
   * Prices are single-precision floats, so a value such as 0.1 is held only approximately and
   * repeated sums can drift by a small fraction. Float.equals compares bit patterns, so 0.0f and
   * -0.0f count as different while two NaN values count as equal.
   */
  @SerializedName("estimatePrice")
  private Float estimatePrice = null;

  @SerializedName("contractPrice")
  private Float contractPrice = null;

  @SerializedName("driverPrice")
  private Float driverPrice = null;

  @SerializedName("vatTypeId")
  private Integer vatTypeId = null;

  @SerializedName("info")
  private String info = null;

  @SerializedName("driversInfo")
  private String driversInfo = null;

  @SerializedName("flightNumber")
  private String flightNumber = null;

  /**
   * Starts as null, not an empty list, so code that iterates it must check for null first. JSON
   * with an empty array gives an empty list instead, and under equals an empty list and null are
   * not equal.
   */
  @SerializedName("orderGroup")
  private List<OrderGroup> orderGroup = null;

  @SerializedName("creatorUser")
  private String creatorUser = null;

  /**
   * Same Date handling as duedate; the getter returns this very Date object, so calling setTime on
   * it changes this order's value and its hash.
   */
  @SerializedName("creationTime")
  private Date creationTime = null;

  @SerializedName("productId")
  private Integer productId = null;

  /**
   * Like preOrder, each confirmation flag may be null, and unboxing a null one into a boolean
   * throws NullPointerException.
   */
  @SerializedName("confirmationSmsCustomer")
  private Boolean confirmationSmsCustomer = null;

  @SerializedName("confirmationSmsPassenger")
  private Boolean confirmationSmsPassenger = null;

  @SerializedName("confirmationEmailCustomer")
  private Boolean confirmationEmailCustomer = null;

  @SerializedName("confirmationEmailPassenger")
  private Boolean confirmationEmailPassenger = null;

  @SerializedName("dispatcherInfo")
  private String dispatcherInfo = null;

  @SerializedName("repeatId")
  private Integer repeatId = null;

  @SerializedName("feetableTagId")
  private Integer feetableTagId = null;

  @SerializedName("nameBoard")
  private String nameBoard = null;

   /**
   * Get id
   * @return id
  **/
  @ApiModelProperty(value = "")
  public Integer getId() {
    // Returns the stored value directly; null means the field was never set or the JSON omitted
    // it.
    return id;
  }

  /**
   * Stores the argument with no validation, so passing null clears the field and any integer, zero
   * or negative included, is accepted.
   */
  public void setId(Integer id) {
    this.id = id;
  }

   /**
   * Get duedate
   * @return duedate
  **/
  @ApiModelProperty(value = "")
  public Date getDuedate() {
    return duedate;
  }

  public void setDuedate(Date duedate) {
    this.duedate = duedate;
  }

   /**
   * Get preOrder
   * @return preOrder
  **/
  @ApiModelProperty(value = "")
  public Boolean getPreOrder() {
    return preOrder;
  }

  public void setPreOrder(Boolean preOrder) {
    this.preOrder = preOrder;
  }

   /**
   * order estimated duration in minutes
   * @return duration
  **/
  @ApiModelProperty(value = "order estimated duration in minutes")
  public Integer getDuration() {
    return duration;
  }

  /**
   * Accepts any Integer without rounding or conversion; going by the property text the unit is
   * minutes, so a caller holding 5400 seconds must pass 90.
   */
  public void setDuration(Integer duration) {
    this.duration = duration;
  }

   /**
   * Get licensePlate
   * @return licensePlate
  **/
  @ApiModelProperty(value = "")
  public String getLicensePlate() {
    return licensePlate;
  }

  public void setLicensePlate(String licensePlate) {
    this.licensePlate = licensePlate;
  }

   /**
   * Get vehicleType
   * @return vehicleType
  **/
  @ApiModelProperty(value = "")
  public String getVehicleType() {
    return vehicleType;
  }

  public void setVehicleType(String vehicleType) {
    this.vehicleType = vehicleType;
  }

   /**
   * Get company
   * @return company
  **/
  @ApiModelProperty(value = "")
  public String getCompany() {
    return company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

   /**
   * Get state
   * @return state
  **/
  @ApiModelProperty(value = "")
  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

   /**
   * Get areaName
   * @return areaName
  **/
  @ApiModelProperty(value = "")
  public String getAreaName() {
    return areaName;
  }

  public void setAreaName(String areaName) {
    this.areaName = areaName;
  }

   /**
   * Get startAddress
   * @return startAddress
  **/
  @ApiModelProperty(value = "")
  public String getStartAddress() {
    return startAddress;
  }

  public void setStartAddress(String startAddress) {
    this.startAddress = startAddress;
  }

   /**
   * Get destinationAddress
   * @return destinationAddress
  **/
  @ApiModelProperty(value = "")
  public String getDestinationAddress() {
    return destinationAddress;
  }

  public void setDestinationAddress(String destinationAddress) {
    this.destinationAddress = destinationAddress;
  }

   /**
   * Get customerCount
   * @return customerCount
  **/
  @ApiModelProperty(value = "")
  public Integer getCustomerCount() {
    return customerCount;
  }

  public void setCustomerCount(Integer customerCount) {
    this.customerCount = customerCount;
  }

   /**
   * Get customerId
   * @return customerId
  **/
  @ApiModelProperty(value = "")
  public Integer getCustomerId() {
    return customerId;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

   /**
   * Get publicCustomerId
   * @return publicCustomerId
  **/
  @ApiModelProperty(value = "")
  public Integer getPublicCustomerId() {
    return publicCustomerId;
  }

  public void setPublicCustomerId(Integer publicCustomerId) {
    this.publicCustomerId = publicCustomerId;
  }

   /**
   * Get customerName
   * @return customerName
  **/
  @ApiModelProperty(value = "")
  public String getCustomerName() {
    return customerName;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

   /**
   * Get customerPhone
   * @return customerPhone
  **/
  @ApiModelProperty(value = "")
  public String getCustomerPhone() {
    return customerPhone;
  }

  public void setCustomerPhone(String customerPhone) {
    this.customerPhone = customerPhone;
  }

   /**
   * Get customerEmail
   * @return customerEmail
  **/
  @ApiModelProperty(value = "")
  public String getCustomerEmail() {
    return customerEmail;
  }

  public void setCustomerEmail(String customerEmail) {
    this.customerEmail = customerEmail;
  }

   /**
   * Get customerReferanceNumber
   * @return customerReferanceNumber
  **/
  @ApiModelProperty(value = "")
  public String getCustomerReferanceNumber() {
    return customerReferanceNumber;
  }

  public void setCustomerReferanceNumber(String customerReferanceNumber) {
    this.customerReferanceNumber = customerReferanceNumber;
  }

   /**
   * Get customerCompanyInfo
   * @return customerCompanyInfo
  **/
  @ApiModelProperty(value = "")
  public String getCustomerCompanyInfo() {
    return customerCompanyInfo;
  }

  public void setCustomerCompanyInfo(String customerCompanyInfo) {
    this.customerCompanyInfo = customerCompanyInfo;
  }

   /**
   * Get language
   * @return language
  **/
  @ApiModelProperty(value = "")
  public LanguageEnum getLanguage() {
    return language;
  }

  /**
   * Accepts only the enum type, so a raw string must first go through LanguageEnum.valueOf, which
   * throws IllegalArgumentException for a name other than fi or en.
   */
  public void setLanguage(LanguageEnum language) {
    this.language = language;
  }

   /**
   * Get passengerId
   * @return passengerId
  **/
  @ApiModelProperty(value = "")
  public Integer getPassengerId() {
    return passengerId;
  }

  public void setPassengerId(Integer passengerId) {
    this.passengerId = passengerId;
  }

   /**
   * Get passengerName
   * @return passengerName
  **/
  @ApiModelProperty(value = "")
  public String getPassengerName() {
    return passengerName;
  }

  public void setPassengerName(String passengerName) {
    this.passengerName = passengerName;
  }

   /**
   * Get passengerPhone
   * @return passengerPhone
  **/
  @ApiModelProperty(value = "")
  public String getPassengerPhone() {
    return passengerPhone;
  }

  public void setPassengerPhone(String passengerPhone) {
    this.passengerPhone = passengerPhone;
  }

   /**
   * Get passengerEmail
   * @return passengerEmail
  **/
  @ApiModelProperty(value = "")
  public String getPassengerEmail() {
    return passengerEmail;
  }

  public void setPassengerEmail(String passengerEmail) {
    this.passengerEmail = passengerEmail;
  }

   /**
   * Get passengerCompanyInfo
   * @return passengerCompanyInfo
  **/
  @ApiModelProperty(value = "")
  public String getPassengerCompanyInfo() {
    return passengerCompanyInfo;
  }

  public void setPassengerCompanyInfo(String passengerCompanyInfo) {
    this.passengerCompanyInfo = passengerCompanyInfo;
  }

   /**
   * Get paymentType
   * @return paymentType
  **/
  @ApiModelProperty(value = "")
  public String getPaymentType() {
    return paymentType;
  }

  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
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
   * Get billingReferanceNumber
   * @return billingReferanceNumber
  **/
  @ApiModelProperty(value = "")
  public String getBillingReferanceNumber() {
    return billingReferanceNumber;
  }

  public void setBillingReferanceNumber(String billingReferanceNumber) {
    this.billingReferanceNumber = billingReferanceNumber;
  }

   /**
   * Get prepaid
   * @return prepaid
  **/
  @ApiModelProperty(value = "")
  public String getPrepaid() {
    return prepaid;
  }

  public void setPrepaid(String prepaid) {
    this.prepaid = prepaid;
  }

   /**
   * Get priceListId
   * @return priceListId
  **/
  @ApiModelProperty(value = "")
  public Integer getPriceListId() {
    return priceListId;
  }

  public void setPriceListId(Integer priceListId) {
    this.priceListId = priceListId;
  }

   /**
   * Get estimatePrice
   * @return estimatePrice
  **/
  @ApiModelProperty(value = "")
  public Float getEstimatePrice() {
    // Returns the boxed Float; assigning it to a float variable unboxes it and throws
    // NullPointerException when no price is stored.
    return estimatePrice;
  }

  public void setEstimatePrice(Float estimatePrice) {
    this.estimatePrice = estimatePrice;
  }

   /**
   * Get contractPrice
   * @return contractPrice
  **/
  @ApiModelProperty(value = "")
  public Float getContractPrice() {
    return contractPrice;
  }

  public void setContractPrice(Float contractPrice) {
    this.contractPrice = contractPrice;
  }

   /**
   * Get driverPrice
   * @return driverPrice
  **/
  @ApiModelProperty(value = "")
  public Float getDriverPrice() {
    return driverPrice;
  }

  public void setDriverPrice(Float driverPrice) {
    this.driverPrice = driverPrice;
  }

   /**
   * Get vatTypeId
   * @return vatTypeId
  **/
  @ApiModelProperty(value = "")
  public Integer getVatTypeId() {
    return vatTypeId;
  }

  public void setVatTypeId(Integer vatTypeId) {
    this.vatTypeId = vatTypeId;
  }

   /**
   * Get info
   * @return info
  **/
  @ApiModelProperty(value = "")
  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

   /**
   * Get driversInfo
   * @return driversInfo
  **/
  @ApiModelProperty(value = "")
  public String getDriversInfo() {
    return driversInfo;
  }

  public void setDriversInfo(String driversInfo) {
    this.driversInfo = driversInfo;
  }

   /**
   * Get flightNumber
   * @return flightNumber
  **/
  @ApiModelProperty(value = "")
  public String getFlightNumber() {
    return flightNumber;
  }

  public void setFlightNumber(String flightNumber) {
    this.flightNumber = flightNumber;
  }

   /**
   * Get orderGroup
   * @return orderGroup
  **/
  @ApiModelProperty(value = "")
  public List<OrderGroup> getOrderGroup() {
    // Returns the stored list itself, not a copy, so adding or removing elements through it
    // changes this order, including the result of equals and hashCode.
    return orderGroup;
  }

  public void setOrderGroup(List<OrderGroup> orderGroup) {
    // Keeps the caller's list reference, so later changes the caller makes to that list show up in
    // this order; pass a fresh list to keep the two apart.
    this.orderGroup = orderGroup;
  }

   /**
   * Get creatorUser
   * @return creatorUser
  **/
  @ApiModelProperty(value = "")
  public String getCreatorUser() {
    return creatorUser;
  }

  public void setCreatorUser(String creatorUser) {
    this.creatorUser = creatorUser;
  }

   /**
   * Get creationTime
   * @return creationTime
  **/
  @ApiModelProperty(value = "")
  public Date getCreationTime() {
    // The returned Date is the stored object; mutating it after this order is placed in a
    // hash-based set or map changes the hash and can hide the entry from later lookups.
    return creationTime;
  }

  public void setCreationTime(Date creationTime) {
    this.creationTime = creationTime;
  }

   /**
   * Get productId
   * @return productId
  **/
  @ApiModelProperty(value = "")
  public Integer getProductId() {
    return productId;
  }

  public void setProductId(Integer productId) {
    this.productId = productId;
  }

   /**
   * Get confirmationSmsCustomer
   * @return confirmationSmsCustomer
  **/
  @ApiModelProperty(value = "")
  public Boolean getConfirmationSmsCustomer() {
    return confirmationSmsCustomer;
  }

  public void setConfirmationSmsCustomer(Boolean confirmationSmsCustomer) {
    this.confirmationSmsCustomer = confirmationSmsCustomer;
  }

   /**
   * Get confirmationSmsPassenger
   * @return confirmationSmsPassenger
  **/
  @ApiModelProperty(value = "")
  public Boolean getConfirmationSmsPassenger() {
    return confirmationSmsPassenger;
  }

  public void setConfirmationSmsPassenger(Boolean confirmationSmsPassenger) {
    this.confirmationSmsPassenger = confirmationSmsPassenger;
  }

   /**
   * Get confirmationEmailCustomer
   * @return confirmationEmailCustomer
  **/
  @ApiModelProperty(value = "")
  public Boolean getConfirmationEmailCustomer() {
    return confirmationEmailCustomer;
  }

  public void setConfirmationEmailCustomer(Boolean confirmationEmailCustomer) {
    this.confirmationEmailCustomer = confirmationEmailCustomer;
  }

   /**
   * Get confirmationEmailPassenger
   * @return confirmationEmailPassenger
  **/
  @ApiModelProperty(value = "")
  public Boolean getConfirmationEmailPassenger() {
    return confirmationEmailPassenger;
  }

  public void setConfirmationEmailPassenger(Boolean confirmationEmailPassenger) {
    this.confirmationEmailPassenger = confirmationEmailPassenger;
  }

   /**
   * Get dispatcherInfo
   * @return dispatcherInfo
  **/
  @ApiModelProperty(value = "")
  public String getDispatcherInfo() {
    return dispatcherInfo;
  }

  public void setDispatcherInfo(String dispatcherInfo) {
    this.dispatcherInfo = dispatcherInfo;
  }

   /**
   * Get repeatId
   * @return repeatId
  **/
  @ApiModelProperty(value = "")
  public Integer getRepeatId() {
    return repeatId;
  }

  public void setRepeatId(Integer repeatId) {
    this.repeatId = repeatId;
  }

   /**
   * Get feetableTagId
   * @return feetableTagId
  **/
  @ApiModelProperty(value = "")
  public Integer getFeetableTagId() {
    return feetableTagId;
  }

  public void setFeetableTagId(Integer feetableTagId) {
    this.feetableTagId = feetableTagId;
  }

   /**
   * Get nameBoard
   * @return nameBoard
  **/
  @ApiModelProperty(value = "")
  public String getNameBoard() {
    return nameBoard;
  }

  public void setNameBoard(String nameBoard) {
    this.nameBoard = nameBoard;
  }


  /**
   * Two instances are equal only when both are exactly OrderReadable and every field pair matches
   * under Objects.equals, which treats two nulls as equal and calls equals otherwise.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    // The same reference is equal to itself, so all field comparisons are skipped.
    if (this == o) {
      return true;
    }
    // Testing getClass rather than instanceof means an OrderReadable and an instance of any
    // subclass are never equal in either direction, which keeps equals symmetric if a subclass
    // adds fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    OrderReadable OrderReadable = (OrderReadable) o;
    // The && chain stops at the first differing field. Dates compare by their millisecond value,
    // the list compares element by element in order through each OrderGroup's equals, and Floats
    // compare by bit pattern. A new field must be added here, in hashCode and in toString, or two
    // orders that differ only in it will compare equal.
    return Objects.equals(this.id, OrderReadable.id) &&
        Objects.equals(this.duedate, OrderReadable.duedate) &&
        Objects.equals(this.preOrder, OrderReadable.preOrder) &&
        Objects.equals(this.duration, OrderReadable.duration) &&
        Objects.equals(this.licensePlate, OrderReadable.licensePlate) &&
        Objects.equals(this.vehicleType, OrderReadable.vehicleType) &&
        Objects.equals(this.company, OrderReadable.company) &&
        Objects.equals(this.state, OrderReadable.state) &&
        Objects.equals(this.areaName, OrderReadable.areaName) &&
        Objects.equals(this.startAddress, OrderReadable.startAddress) &&
        Objects.equals(this.destinationAddress, OrderReadable.destinationAddress) &&
        Objects.equals(this.customerCount, OrderReadable.customerCount) &&
        Objects.equals(this.customerId, OrderReadable.customerId) &&
        Objects.equals(this.publicCustomerId, OrderReadable.publicCustomerId) &&
        Objects.equals(this.customerName, OrderReadable.customerName) &&
        Objects.equals(this.customerPhone, OrderReadable.customerPhone) &&
        Objects.equals(this.customerEmail, OrderReadable.customerEmail) &&
        Objects.equals(this.customerReferanceNumber, OrderReadable.customerReferanceNumber) &&
        Objects.equals(this.customerCompanyInfo, OrderReadable.customerCompanyInfo) &&
        Objects.equals(this.language, OrderReadable.language) &&
        Objects.equals(this.passengerId, OrderReadable.passengerId) &&
        Objects.equals(this.passengerName, OrderReadable.passengerName) &&
        Objects.equals(this.passengerPhone, OrderReadable.passengerPhone) &&
        Objects.equals(this.passengerEmail, OrderReadable.passengerEmail) &&
        Objects.equals(this.passengerCompanyInfo, OrderReadable.passengerCompanyInfo) &&
        Objects.equals(this.paymentType, OrderReadable.paymentType) &&
        Objects.equals(this.billingAccountId, OrderReadable.billingAccountId) &&
        Objects.equals(this.billingReferanceNumber, OrderReadable.billingReferanceNumber) &&
        Objects.equals(this.prepaid, OrderReadable.prepaid) &&
        Objects.equals(this.priceListId, OrderReadable.priceListId) &&
        Objects.equals(this.estimatePrice, OrderReadable.estimatePrice) &&
        Objects.equals(this.contractPrice, OrderReadable.contractPrice) &&
        Objects.equals(this.driverPrice, OrderReadable.driverPrice) &&
        Objects.equals(this.vatTypeId, OrderReadable.vatTypeId) &&
        Objects.equals(this.info, OrderReadable.info) &&
        Objects.equals(this.driversInfo, OrderReadable.driversInfo) &&
        Objects.equals(this.flightNumber, OrderReadable.flightNumber) &&
        Objects.equals(this.orderGroup, OrderReadable.orderGroup) &&
        Objects.equals(this.creatorUser, OrderReadable.creatorUser) &&
        Objects.equals(this.creationTime, OrderReadable.creationTime) &&
        Objects.equals(this.productId, OrderReadable.productId) &&
        Objects.equals(this.confirmationSmsCustomer, OrderReadable.confirmationSmsCustomer) &&
        Objects.equals(this.confirmationSmsPassenger, OrderReadable.confirmationSmsPassenger) &&
        Objects.equals(this.confirmationEmailCustomer, OrderReadable.confirmationEmailCustomer) &&
        Objects.equals(this.confirmationEmailPassenger, OrderReadable.confirmationEmailPassenger) &&
        Objects.equals(this.dispatcherInfo, OrderReadable.dispatcherInfo) &&
        Objects.equals(this.repeatId, OrderReadable.repeatId) &&
        Objects.equals(this.feetableTagId, OrderReadable.feetableTagId) &&
        Objects.equals(this.nameBoard, OrderReadable.nameBoard);
  }

  /**
   * Mixes the fields in the same order as equals, so equal instances always hash alike;
   * Float.hashCode and Float.equals both work on the float's bits, which keeps the two consistent
   * for the price fields.
   */
  @Override
  public int hashCode() {
    // seed 17, multiplier 31 per field
    int result = 17;
    // Each step multiplies the running total by 31 and adds the field's hash, with null adding 0.
    // For example, with id 5 the result after this line is 31 × 17 + 5 = 532, and if duedate is
    // null the next line gives 532 × 31 + 0 = 16492. Products past the int range wrap around,
    // which is allowed for a hash.
    result = 31 * result + (id == null ? 0 : id.hashCode());
    result = 31 * result + (duedate == null ? 0 : duedate.hashCode());
    // Boolean.hashCode gives 1231 for true and 1237 for false, so an unset flag, which adds 0,
    // hashes differently from false.
    result = 31 * result + (preOrder == null ? 0 : preOrder.hashCode());
    result = 31 * result + (duration == null ? 0 : duration.hashCode());
    result = 31 * result + (licensePlate == null ? 0 : licensePlate.hashCode());
    result = 31 * result + (vehicleType == null ? 0 : vehicleType.hashCode());
    result = 31 * result + (company == null ? 0 : company.hashCode());
    result = 31 * result + (state == null ? 0 : state.hashCode());
    result = 31 * result + (areaName == null ? 0 : areaName.hashCode());
    result = 31 * result + (startAddress == null ? 0 : startAddress.hashCode());
    result = 31 * result + (destinationAddress == null ? 0 : destinationAddress.hashCode());
    result = 31 * result + (customerCount == null ? 0 : customerCount.hashCode());
    result = 31 * result + (customerId == null ? 0 : customerId.hashCode());
    result = 31 * result + (publicCustomerId == null ? 0 : publicCustomerId.hashCode());
    result = 31 * result + (customerName == null ? 0 : customerName.hashCode());
    result = 31 * result + (customerPhone == null ? 0 : customerPhone.hashCode());
    result = 31 * result + (customerEmail == null ? 0 : customerEmail.hashCode());
    result = 31 * result + (customerReferanceNumber == null ? 0 : customerReferanceNumber.hashCode());
    result = 31 * result + (customerCompanyInfo == null ? 0 : customerCompanyInfo.hashCode());
    result = 31 * result + (language == null ? 0 : language.hashCode());
    result = 31 * result + (passengerId == null ? 0 : passengerId.hashCode());
    result = 31 * result + (passengerName == null ? 0 : passengerName.hashCode());
    result = 31 * result + (passengerPhone == null ? 0 : passengerPhone.hashCode());
    result = 31 * result + (passengerEmail == null ? 0 : passengerEmail.hashCode());
    result = 31 * result + (passengerCompanyInfo == null ? 0 : passengerCompanyInfo.hashCode());
    result = 31 * result + (paymentType == null ? 0 : paymentType.hashCode());
    result = 31 * result + (billingAccountId == null ? 0 : billingAccountId.hashCode());
    result = 31 * result + (billingReferanceNumber == null ? 0 : billingReferanceNumber.hashCode());
    result = 31 * result + (prepaid == null ? 0 : prepaid.hashCode());
    result = 31 * result + (priceListId == null ? 0 : priceListId.hashCode());
    result = 31 * result + (estimatePrice == null ? 0 : estimatePrice.hashCode());
    result = 31 * result + (contractPrice == null ? 0 : contractPrice.hashCode());
    result = 31 * result + (driverPrice == null ? 0 : driverPrice.hashCode());
    result = 31 * result + (vatTypeId == null ? 0 : vatTypeId.hashCode());
    result = 31 * result + (info == null ? 0 : info.hashCode());
    result = 31 * result + (driversInfo == null ? 0 : driversInfo.hashCode());
    result = 31 * result + (flightNumber == null ? 0 : flightNumber.hashCode());
    // List.hashCode folds in each element's hash in order, so it depends on OrderGroup.hashCode
    // and on element order; an empty list contributes 1, unlike null at 0.
    result = 31 * result + (orderGroup == null ? 0 : orderGroup.hashCode());
    result = 31 * result + (creatorUser == null ? 0 : creatorUser.hashCode());
    result = 31 * result + (creationTime == null ? 0 : creationTime.hashCode());
    result = 31 * result + (productId == null ? 0 : productId.hashCode());
    result = 31 * result + (confirmationSmsCustomer == null ? 0 : confirmationSmsCustomer.hashCode());
    result = 31 * result + (confirmationSmsPassenger == null ? 0 : confirmationSmsPassenger.hashCode());
    result = 31 * result + (confirmationEmailCustomer == null ? 0 : confirmationEmailCustomer.hashCode());
    result = 31 * result + (confirmationEmailPassenger == null ? 0 : confirmationEmailPassenger.hashCode());
    result = 31 * result + (dispatcherInfo == null ? 0 : dispatcherInfo.hashCode());
    result = 31 * result + (repeatId == null ? 0 : repeatId.hashCode());
    result = 31 * result + (feetableTagId == null ? 0 : feetableTagId.hashCode());
    result = 31 * result + (nameBoard == null ? 0 : nameBoard.hashCode());
    // After wrap-around the result may be negative; hash-based collections handle that, so no
    // masking is done here.
    return result;
  }


  /**
   * Builds a multi-line dump with one line per field in declaration order, each indented two
   * spaces, all wrapped between a header line naming the class and a closing brace.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class OrderReadable {\n");
    
    // StringBuilder.append(Object) writes the word null for an unset field, so a fresh instance
    // prints lines such as "  id: null".
    sb.append("  id: ").append(id).append("\n");
    // Date values print through Date.toString, which uses the JVM's default time zone, so the same
    // instant can print differently on machines with different zone settings.
    sb.append("  duedate: ").append(duedate).append("\n");
    sb.append("  preOrder: ").append(preOrder).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  licensePlate: ").append(licensePlate).append("\n");
    sb.append("  vehicleType: ").append(vehicleType).append("\n");
    sb.append("  company: ").append(company).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("  areaName: ").append(areaName).append("\n");
    sb.append("  startAddress: ").append(startAddress).append("\n");
    sb.append("  destinationAddress: ").append(destinationAddress).append("\n");
    sb.append("  customerCount: ").append(customerCount).append("\n");
    sb.append("  customerId: ").append(customerId).append("\n");
    sb.append("  publicCustomerId: ").append(publicCustomerId).append("\n");
    sb.append("  customerName: ").append(customerName).append("\n");
    sb.append("  customerPhone: ").append(customerPhone).append("\n");
    sb.append("  customerEmail: ").append(customerEmail).append("\n");
    sb.append("  customerReferanceNumber: ").append(customerReferanceNumber).append("\n");
    sb.append("  customerCompanyInfo: ").append(customerCompanyInfo).append("\n");
    // The enum prints its constant name, fi or en, or null when unset.
    sb.append("  language: ").append(language).append("\n");
    sb.append("  passengerId: ").append(passengerId).append("\n");
    sb.append("  passengerName: ").append(passengerName).append("\n");
    sb.append("  passengerPhone: ").append(passengerPhone).append("\n");
    sb.append("  passengerEmail: ").append(passengerEmail).append("\n");
    sb.append("  passengerCompanyInfo: ").append(passengerCompanyInfo).append("\n");
    sb.append("  paymentType: ").append(paymentType).append("\n");
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  billingReferanceNumber: ").append(billingReferanceNumber).append("\n");
    sb.append("  prepaid: ").append(prepaid).append("\n");
    sb.append("  priceListId: ").append(priceListId).append("\n");
    // Floats print in Java's shortest round-trip form, so 12.5f prints as 12.5 and a whole 20f
    // prints as 20.0.
    sb.append("  estimatePrice: ").append(estimatePrice).append("\n");
    sb.append("  contractPrice: ").append(contractPrice).append("\n");
    sb.append("  driverPrice: ").append(driverPrice).append("\n");
    sb.append("  vatTypeId: ").append(vatTypeId).append("\n");
    sb.append("  info: ").append(info).append("\n");
    sb.append("  driversInfo: ").append(driversInfo).append("\n");
    sb.append("  flightNumber: ").append(flightNumber).append("\n");
    // The list prints as [a, b] using each OrderGroup's own toString, placed inline on this one
    // line.
    sb.append("  orderGroup: ").append(orderGroup).append("\n");
    sb.append("  creatorUser: ").append(creatorUser).append("\n");
    sb.append("  creationTime: ").append(creationTime).append("\n");
    sb.append("  productId: ").append(productId).append("\n");
    sb.append("  confirmationSmsCustomer: ").append(confirmationSmsCustomer).append("\n");
    sb.append("  confirmationSmsPassenger: ").append(confirmationSmsPassenger).append("\n");
    sb.append("  confirmationEmailCustomer: ").append(confirmationEmailCustomer).append("\n");
    sb.append("  confirmationEmailPassenger: ").append(confirmationEmailPassenger).append("\n");
    sb.append("  dispatcherInfo: ").append(dispatcherInfo).append("\n");
    sb.append("  repeatId: ").append(repeatId).append("\n");
    sb.append("  feetableTagId: ").append(feetableTagId).append("\n");
    sb.append("  nameBoard: ").append(nameBoard).append("\n");
    // The closing line ends with a newline, so dumps of several orders joined together each begin
    // on a fresh line.
    sb.append("}\n");
    return sb.toString();
  }

 

}

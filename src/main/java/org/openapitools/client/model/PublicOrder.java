/*
 * Holds one order record as a mutable bean whose fields map to JSON keys through Gson's
 * @SerializedName and are described for Swagger through its model annotations. Data flows in only
 * through the setters or through Gson filling the private fields directly, and flows out through
 * the getters. No method validates, copies or converts a value. equals, hashCode and toString each
 * walk every field in the same declared order, so a new field has to be added to the field list,
 * the equals chain, the hashCode array and the toString builder to stay consistent.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * PublicOrder
 */

@io.swagger.annotations.ApiModel(description = "")
public class PublicOrder implements Serializable {

  /**
   * Gets or Sets state
   */
  public enum StateEnum {
    waiting,
    waitingForAccepting,
    accepted,
    canceled,
    directDispatch,
    onDrive,
    completed,
    started,
    vehicleArrivedToStartAddress,
    beenCanceledInViolationOfTheTermsAndConditions,
    waitingForPayment,
    customerNoShow,
    waitingManagementAcception
  }

  /**
   * Gets or Sets extraFlags
   */
  public enum ExtraFlagsEnum {
    /**
     * These values go over the wire as the lowercase constant names "normal", "hidden" and
     * "groupTaxi". Any other string in the JSON leaves extraFlags null after Gson reads it.
     */
    normal,
    hidden,
    groupTaxi
  }

  /**
   * Gets or Sets orderLanguage
   */
  public enum OrderLanguageEnum {
    /**
     * The language travels as the two lowercase codes exactly as written here. A JSON value such
     * as "FI" or "sv" matches neither constant and is read as null.
     */
    fi,
    en
  }

  /**
   * Every field is a boxed type or a reference, so null means the key was absent or never set, and
   * Gson leaves null fields out of its output under its default settings.
   */
  @SerializedName("id")
  private String id = null;

  @SerializedName("start")
  private String start = null;

  @SerializedName("destination")
  private String destination = null;

  /**
   * A Float has a 24-bit mantissa, so near 60 degrees the step between values is 2^-18 degrees,
   * about 3.8e-6 degrees or roughly 0.4 m of latitude. That is the finest position this field and
   * the other three coordinate fields can hold.
   */
  @SerializedName("startLat")
  private Float startLat = null;

  @SerializedName("startLon")
  private Float startLon = null;

  @SerializedName("destinationLat")
  private Float destinationLat = null;

  @SerializedName("destinationLon")
  private Float destinationLon = null;

  /**
   * The Date is stored and returned by reference, so a caller that mutates it afterwards also
   * changes this order and its hashCode.
   */
  @SerializedName("duedate")
  private Date duedate = null;

  @SerializedName("info")
  private String info = null;

  /**
   * The class has only the implicit no-argument constructor, which Gson uses, so this initializer
   * runs before parsing. A key missing from the JSON leaves false, while an explicit JSON null or
   * setPreOrder(null) replaces it with null.
   */
  @SerializedName("preOrder")
  private Boolean preOrder = false;

  @SerializedName("publicCustomerId")
  private Integer publicCustomerId = null;

  @SerializedName("custName")
  private String custName = null;

  @SerializedName("custPhone")
  private String custPhone = null;

  /**
   * Holds one of the StateEnum constants or null. Nothing here restricts which state may follow
   * which, so any constant can be set at any time.
   */
  @SerializedName("state")
  private StateEnum state = null;

  @SerializedName("stateDescAlternative")
  private String stateDescAlternative = null;

  /**
   * The count is a boxed Integer with no range check, so null, zero or negative values are all
   * accepted as they are.
   */
  @SerializedName("customerCount")
  private Integer customerCount = null;

  @SerializedName("extraFlags")
  private ExtraFlagsEnum extraFlags = null;

  @SerializedName("custEmail")
  private String custEmail = null;

  @SerializedName("billing")
  private Boolean billing = null;

  @SerializedName("priceListId")
  private Integer priceListId = null;

  /**
   * The price is kept as a Float, so only about seven significant decimal digits survive, and
   * equals compares it exactly, bit for bit.
   */
  @SerializedName("contractPrice")
  private Float contractPrice = null;

  @SerializedName("duration")
  private Integer duration = null;

  /**
   * Stays null unless the JSON carries "fi" or "en" or a setter assigns a constant.
   */
  @SerializedName("orderLanguage")
  private OrderLanguageEnum orderLanguage = null;

  @SerializedName("carId")
  private String carId = null;

  @SerializedName("vehicleClassId")
  private Integer vehicleClassId = null;

  @SerializedName("vehicleClassName")
  private String vehicleClassName = null;

  @SerializedName("flightNumber")
  private String flightNumber = null;

  @SerializedName("customerBillingRef")
  private String customerBillingRef = null;

  @SerializedName("orderBillingRef")
  private String orderBillingRef = null;

  @SerializedName("vatTypeId")
  private Integer vatTypeId = null;

  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  @SerializedName("customerId")
  private Integer customerId = null;

  @SerializedName("driversInfo")
  private String driversInfo = null;

  @SerializedName("channelId")
  private Integer channelId = null;

  @SerializedName("authZeroUserId")
  private String authZeroUserId = null;

  @SerializedName("driversInfoSmsPassenger")
  private Boolean driversInfoSmsPassenger = null;

  @SerializedName("passengerId")
  private Integer passengerId = null;

  @SerializedName("passengerFirstName")
  private String passengerFirstName = null;

  @SerializedName("passengerLastName")
  private String passengerLastName = null;

  @SerializedName("passengerPhone")
  private String passengerPhone = null;

  @SerializedName("passengerEmail")
  private String passengerEmail = null;

  @SerializedName("vehicleId")
  private Integer vehicleId = null;

  @SerializedName("driverName")
  private String driverName = null;

  @SerializedName("productId")
  private Integer productId = null;

  @SerializedName("webshopProductId")
  private Integer webshopProductId = null;

  /**
   * Like preOrder, this starts as false on every new or Gson-built instance and becomes null only
   * when null is set or parsed explicitly.
   */
  @SerializedName("isEditable")
  private Boolean isEditable = false;

  /**
   * Defaults to false in the same way as isEditable. A fresh instance therefore never has null in
   * any of the three Boolean fields that have initializers.
   */
  @SerializedName("isCancelable")
  private Boolean isCancelable = false;

   /**
   * Get id
   * @return id
  **/
  @io.swagger.annotations.ApiModelProperty( value = "Order id.")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

   /**
   * start address
   * @return start
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "start address")
  public String getStart() {
    // required = true in the annotation only documents the API. Nothing in this class rejects a
    // null start, so code building an order has to set it itself.
    return start;
  }

  public void setStart(String start) {
    this.start = start;
  }

   /**
   * destination address
   * @return destination
  **/
  @io.swagger.annotations.ApiModelProperty( value = "destination address")
  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

   /**
   * start address latitude in decimal degrees
   * @return startLat
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "start address latitude in decimal degrees")
  public Float getStartLat() {
    // Marked required in the annotation only. The getter can return null, so unboxing it into a
    // float without a check throws a NullPointerException.
    return startLat;
  }

  public void setStartLat(Float startLat) {
    this.startLat = startLat;
  }

   /**
   * start address longitude in decimal degrees
   * @return startLon
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "start address longitude in decimal degrees")
  public Float getStartLon() {
    return startLon;
  }

  public void setStartLon(Float startLon) {
    this.startLon = startLon;
  }

   /**
   * destination address latitude in decimal degrees
   * @return destinationLat
  **/
  @io.swagger.annotations.ApiModelProperty( value = "destination address latitude in decimal degrees")
  public Float getDestinationLat() {
    return destinationLat;
  }

  public void setDestinationLat(Float destinationLat) {
    this.destinationLat = destinationLat;
  }

   /**
   * destination address longitude in decimal degrees
   * @return destinationLon
  **/
  @io.swagger.annotations.ApiModelProperty( value = "destination address longitude in decimal degrees")
  public Float getDestinationLon() {
    return destinationLon;
  }

  public void setDestinationLon(Float destinationLon) {
    this.destinationLon = destinationLon;
  }

   /**
   * customers pickup time. On direct orders this is order&#39;s creation time
   * @return duedate
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "customers pickup time. On direct orders this is order's creation time")
  public Date getDuedate() {
    // Returns the stored Date itself, not a copy, so changes made to it through the result show up
    // in this object.
    return duedate;
  }

  /**
   * Keeps the caller's Date reference. Later changes the caller makes to that Date object also
   * change this order.
   */
  public void setDuedate(Date duedate) {
    this.duedate = duedate;
  }

   /**
   * Brief description of the order.
   * @return info
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "Brief description of the order.")
  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

   /**
   * Get preOrder
   * @return preOrder
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Boolean getPreOrder() {
    return preOrder;
  }

  /**
   * Passing null here clears the false default, and a later getPreOrder() then returns null
   * instead of false.
   */
  public void setPreOrder(Boolean preOrder) {
    this.preOrder = preOrder;
  }

   /**
   * Get publicCustomerId
   * @return publicCustomerId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Integer getPublicCustomerId() {
    return publicCustomerId;
  }

  public void setPublicCustomerId(Integer publicCustomerId) {
    this.publicCustomerId = publicCustomerId;
  }

   /**
   * Customers name
   * @return custName
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "Customers name")
  public String getCustName() {
    return custName;
  }

  public void setCustName(String custName) {
    this.custName = custName;
  }

   /**
   * Customers phonenumber
   * @return custPhone
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "Customers phonenumber")
  public String getCustPhone() {
    return custPhone;
  }

  public void setCustPhone(String custPhone) {
    this.custPhone = custPhone;
  }

   /**
   * - Waiting     o The order is waiting for dispatching - waitingForAccepting     o The order is waiting for driver to accept order - accepted     o The order has been accepted by driver - canceled     o Order has been canceled - directDispatch     o Order has been direct dispatched to vehicle - onDrive     o Order is on the drive - completed     o Order has been completed - started     o Order has been started (customer is on the vehicle) - vehicleArrivedToStartAddress     o Vehicle has arrived to starting point - beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) - waitingForPayment     o Order is waiting for payment - customerNoShow     Customer did not show up for reservation - waitingManagementAcception     Waiting for management acception
   * @return state
  **/
  @io.swagger.annotations.ApiModelProperty( value = "\ufffd Waiting     o The order is waiting for dispatching \ufffd waitingForAccepting     o The order is waiting for driver to accept order \ufffd accepted     o The order has been accepted by driver \ufffd canceled     o Order has been canceled \ufffd directDispatch     o Order has been direct dispatched to vehicle \ufffd onDrive     o Order is on the drive \ufffd completed     o Order has been completed \ufffd started     o Order has been started (customer is on the vehicle) \ufffd vehicleArrivedToStartAddress     o Vehicle has arrived to starting point \ufffd beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) \ufffd waitingForPayment     o Order is waiting for payment \ufffd customerNoShow     Customer did not show up for reservation \ufffd waitingManagementAcception     Waiting for management acception ")
  public StateEnum getState() {
    return state;
  }

  /**
   * Any constant or null is accepted without checking against the current state.
   */
  public void setState(StateEnum state) {
    this.state = state;
  }

   /**
   * Get stateDescAlternative
   * @return stateDescAlternative
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public String getStateDescAlternative() {
    return stateDescAlternative;
  }

  public void setStateDescAlternative(String stateDescAlternative) {
    this.stateDescAlternative = stateDescAlternative;
  }

   /**
   * Customer count for the order
   * @return customerCount
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "Customer count for the order")
  public Integer getCustomerCount() {
    return customerCount;
  }

  /**
   * Stores the value without bounds checking, for example 0 or -3 are kept as given.
   */
  public void setCustomerCount(Integer customerCount) {
    this.customerCount = customerCount;
  }

   /**
   * Get extraFlags
   * @return extraFlags
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public ExtraFlagsEnum getExtraFlags() {
    return extraFlags;
  }

  public void setExtraFlags(ExtraFlagsEnum extraFlags) {
    this.extraFlags = extraFlags;
  }

   /**
   * Customers email address
   * @return custEmail
  **/
  @io.swagger.annotations.ApiModelProperty( value = "Customers email address")
  public String getCustEmail() {
    return custEmail;
  }

  public void setCustEmail(String custEmail) {
    this.custEmail = custEmail;
  }

   /**
   * Get billing
   * @return billing
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Boolean getBilling() {
    return billing;
  }

  public void setBilling(Boolean billing) {
    this.billing = billing;
  }

   /**
   * Get priceListId
   * @return priceListId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Integer getPriceListId() {
    return priceListId;
  }

  public void setPriceListId(Integer priceListId) {
    this.priceListId = priceListId;
  }

   /**
   * Order Price is determinated in advance
   * @return contractPrice
  **/
  @io.swagger.annotations.ApiModelProperty( value = "Order Price is determinated in advance")
  public Float getContractPrice() {
    return contractPrice;
  }

  /**
   * No rounding or currency handling is applied. The Float passed in is stored unchanged.
   */
  public void setContractPrice(Float contractPrice) {
    this.contractPrice = contractPrice;
  }

   /**
   * order estimated duration in minutes
   * @return duration
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order estimated duration in minutes")
  public Integer getDuration() {
    return duration;
  }

  /**
   * The value is kept as given. Its unit comes only from the API description, not from any
   * conversion here.
   */
  public void setDuration(Integer duration) {
    this.duration = duration;
  }

   /**
   * Get orderLanguage
   * @return orderLanguage
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public OrderLanguageEnum getOrderLanguage() {
    return orderLanguage;
  }

  /**
   * Accepts null as well as the two constants. Null is then omitted from Gson output under default
   * settings.
   */
  public void setOrderLanguage(OrderLanguageEnum orderLanguage) {
    this.orderLanguage = orderLanguage;
  }

   /**
   * order car registernumber
   * @return carId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order car registernumber")
  public String getCarId() {
    return carId;
  }

  public void setCarId(String carId) {
    this.carId = carId;
  }

   /**
   * order vehicle class ID
   * @return vehicleClassId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order vehicle class ID")
  public Integer getVehicleClassId() {
    return vehicleClassId;
  }

  public void setVehicleClassId(Integer vehicleClassId) {
    this.vehicleClassId = vehicleClassId;
  }

   /**
   * Get vehicleClassName
   * @return vehicleClassName
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public String getVehicleClassName() {
    return vehicleClassName;
  }

  public void setVehicleClassName(String vehicleClassName) {
    this.vehicleClassName = vehicleClassName;
  }

   /**
   * order flight number
   * @return flightNumber
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order flight number")
  public String getFlightNumber() {
    return flightNumber;
  }

  public void setFlightNumber(String flightNumber) {
    this.flightNumber = flightNumber;
  }

   /**
   * customer billing reference number
   * @return customerBillingRef
  **/
  @io.swagger.annotations.ApiModelProperty( value = "customer billing reference number")
  public String getCustomerBillingRef() {
    return customerBillingRef;
  }

  public void setCustomerBillingRef(String customerBillingRef) {
    this.customerBillingRef = customerBillingRef;
  }

   /**
   * order billing reference number
   * @return orderBillingRef
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order billing reference number")
  public String getOrderBillingRef() {
    return orderBillingRef;
  }

  public void setOrderBillingRef(String orderBillingRef) {
    this.orderBillingRef = orderBillingRef;
  }

   /**
   * order vat type id
   * @return vatTypeId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order vat type id")
  public Integer getVatTypeId() {
    return vatTypeId;
  }

  public void setVatTypeId(Integer vatTypeId) {
    this.vatTypeId = vatTypeId;
  }

   /**
   * order billing account id
   * @return billingAccountId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order billing account id")
  public Integer getBillingAccountId() {
    return billingAccountId;
  }

  public void setBillingAccountId(Integer billingAccountId) {
    this.billingAccountId = billingAccountId;
  }

   /**
   * order customer id
   * @return customerId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order customer id")
  public Integer getCustomerId() {
    return customerId;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

   /**
   * order drivers info
   * @return driversInfo
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order drivers info")
  public String getDriversInfo() {
    return driversInfo;
  }

  public void setDriversInfo(String driversInfo) {
    this.driversInfo = driversInfo;
  }

   /**
   * Get channelId
   * @return channelId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Integer getChannelId() {
    return channelId;
  }

  public void setChannelId(Integer channelId) {
    this.channelId = channelId;
  }

   /**
   * auth zero user id of customer, orderApp
   * @return authZeroUserId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "auth zero user id of customer, orderApp")
  public String getAuthZeroUserId() {
    return authZeroUserId;
  }

  public void setAuthZeroUserId(String authZeroUserId) {
    this.authZeroUserId = authZeroUserId;
  }

   /**
   * Get driversInfoSmsPassenger
   * @return driversInfoSmsPassenger
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Boolean getDriversInfoSmsPassenger() {
    return driversInfoSmsPassenger;
  }

  public void setDriversInfoSmsPassenger(Boolean driversInfoSmsPassenger) {
    this.driversInfoSmsPassenger = driversInfoSmsPassenger;
  }

   /**
   * order passenger id
   * @return passengerId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "order passenger id")
  public Integer getPassengerId() {
    return passengerId;
  }

  public void setPassengerId(Integer passengerId) {
    this.passengerId = passengerId;
  }

   /**
   * Get passengerFirstName
   * @return passengerFirstName
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public String getPassengerFirstName() {
    return passengerFirstName;
  }

  public void setPassengerFirstName(String passengerFirstName) {
    this.passengerFirstName = passengerFirstName;
  }

   /**
   * Get passengerLastName
   * @return passengerLastName
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public String getPassengerLastName() {
    return passengerLastName;
  }

  public void setPassengerLastName(String passengerLastName) {
    this.passengerLastName = passengerLastName;
  }

   /**
   * Get passengerPhone
   * @return passengerPhone
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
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
  @io.swagger.annotations.ApiModelProperty( value = "")
  public String getPassengerEmail() {
    return passengerEmail;
  }

  public void setPassengerEmail(String passengerEmail) {
    this.passengerEmail = passengerEmail;
  }

   /**
   * Get vehicleId
   * @return vehicleId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Integer getVehicleId() {
    return vehicleId;
  }

  public void setVehicleId(Integer vehicleId) {
    this.vehicleId = vehicleId;
  }

   /**
   * Get driverName
   * @return driverName
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

   /**
   * Get productId
   * @return productId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Integer getProductId() {
    return productId;
  }

  public void setProductId(Integer productId) {
    this.productId = productId;
  }

   /**
   * Get webshopProductId
   * @return webshopProductId
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Integer getWebshopProductId() {
    return webshopProductId;
  }

  public void setWebshopProductId(Integer webshopProductId) {
    this.webshopProductId = webshopProductId;
  }

   /**
   * Get isEditable
   * @return isEditable
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Boolean getIsEditable() {
    return isEditable;
  }

  /**
   * Null is accepted and overrides the false default set by the field initializer.
   */
  public void setIsEditable(Boolean isEditable) {
    this.isEditable = isEditable;
  }

   /**
   * Get isCancelable
   * @return isCancelable
  **/
  @io.swagger.annotations.ApiModelProperty( value = "")
  public Boolean getIsCancelable() {
    return isCancelable;
  }

  /**
   * Stores the flag unchanged, and null is allowed just as for isEditable.
   */
  public void setIsCancelable(Boolean isCancelable) {
    this.isCancelable = isCancelable;
  }


  /**
   * Two orders are equal only when every one of their fields is pairwise equal. Identity and the
   * runtime class are checked first.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    // Comparing an instance with itself returns true immediately, without walking the fields.
    if (this == o) {
      return true;
    }
    // getClass() is used rather than instanceof, so an instance of any subclass never equals a
    // plain PublicOrder, and a null argument yields false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail here because the class check above has already matched the exact
    // runtime class.
    PublicOrder publicOrder = (PublicOrder) o;
    // The && chain stops at the first field that differs. Objects.equals treats two nulls as
    // equal. Float fields compare through Float.equals, so NaN equals NaN but 0.0f and -0.0f are
    // unequal. Date fields compare their millisecond times, and the enums compare by identity.
    return Objects.equals(this.id, publicOrder.id) &&
        Objects.equals(this.start, publicOrder.start) &&
        Objects.equals(this.destination, publicOrder.destination) &&
        Objects.equals(this.startLat, publicOrder.startLat) &&
        Objects.equals(this.startLon, publicOrder.startLon) &&
        Objects.equals(this.destinationLat, publicOrder.destinationLat) &&
        Objects.equals(this.destinationLon, publicOrder.destinationLon) &&
        Objects.equals(this.duedate, publicOrder.duedate) &&
        Objects.equals(this.info, publicOrder.info) &&
        Objects.equals(this.preOrder, publicOrder.preOrder) &&
        Objects.equals(this.publicCustomerId, publicOrder.publicCustomerId) &&
        Objects.equals(this.custName, publicOrder.custName) &&
        Objects.equals(this.custPhone, publicOrder.custPhone) &&
        Objects.equals(this.state, publicOrder.state) &&
        Objects.equals(this.stateDescAlternative, publicOrder.stateDescAlternative) &&
        Objects.equals(this.customerCount, publicOrder.customerCount) &&
        Objects.equals(this.extraFlags, publicOrder.extraFlags) &&
        Objects.equals(this.custEmail, publicOrder.custEmail) &&
        Objects.equals(this.billing, publicOrder.billing) &&
        Objects.equals(this.priceListId, publicOrder.priceListId) &&
        Objects.equals(this.contractPrice, publicOrder.contractPrice) &&
        Objects.equals(this.duration, publicOrder.duration) &&
        Objects.equals(this.orderLanguage, publicOrder.orderLanguage) &&
        Objects.equals(this.carId, publicOrder.carId) &&
        Objects.equals(this.vehicleClassId, publicOrder.vehicleClassId) &&
        Objects.equals(this.vehicleClassName, publicOrder.vehicleClassName) &&
        Objects.equals(this.flightNumber, publicOrder.flightNumber) &&
        Objects.equals(this.customerBillingRef, publicOrder.customerBillingRef) &&
        Objects.equals(this.orderBillingRef, publicOrder.orderBillingRef) &&
        Objects.equals(this.vatTypeId, publicOrder.vatTypeId) &&
        Objects.equals(this.billingAccountId, publicOrder.billingAccountId) &&
        Objects.equals(this.customerId, publicOrder.customerId) &&
        Objects.equals(this.driversInfo, publicOrder.driversInfo) &&
        Objects.equals(this.channelId, publicOrder.channelId) &&
        Objects.equals(this.authZeroUserId, publicOrder.authZeroUserId) &&
        Objects.equals(this.driversInfoSmsPassenger, publicOrder.driversInfoSmsPassenger) &&
        Objects.equals(this.passengerId, publicOrder.passengerId) &&
        Objects.equals(this.passengerFirstName, publicOrder.passengerFirstName) &&
        Objects.equals(this.passengerLastName, publicOrder.passengerLastName) &&
        Objects.equals(this.passengerPhone, publicOrder.passengerPhone) &&
        Objects.equals(this.passengerEmail, publicOrder.passengerEmail) &&
        Objects.equals(this.vehicleId, publicOrder.vehicleId) &&
        Objects.equals(this.driverName, publicOrder.driverName) &&
        Objects.equals(this.productId, publicOrder.productId) &&
        Objects.equals(this.webshopProductId, publicOrder.webshopProductId) &&
        Objects.equals(this.isEditable, publicOrder.isEditable) &&
        Objects.equals(this.isCancelable, publicOrder.isCancelable);
  }

  /**
   * The hash covers exactly the fields that equals compares, each through its own hashCode, so
   * equal orders always produce equal hashes.
   */
  @Override
  public int hashCode() {
    // Seeded with 17, each field folded in with a factor of 31.
    int result = 17;
    // The array lists the fields in the same order as equals, and a new array is built on each
    // call. Starting from 17 with id null, the first step gives 31*17+0 = 527. If start is "A",
    // whose String hash is 65, the next step gives 31*527+65 = 16402.
    for (Object field : new Object[] {id, start, destination, startLat, startLon, destinationLat, destinationLon, duedate, info, preOrder, publicCustomerId, custName, custPhone, state, stateDescAlternative, customerCount, extraFlags, custEmail, billing, priceListId, contractPrice, duration, orderLanguage, carId, vehicleClassId, vehicleClassName, flightNumber, customerBillingRef, orderBillingRef, vatTypeId, billingAccountId, customerId, driversInfo, channelId, authZeroUserId, driversInfoSmsPassenger, passengerId, passengerFirstName, passengerLastName, passengerPhone, passengerEmail, vehicleId, driverName, productId, webshopProductId, isEditable, isCancelable}) {
      // A null field adds 0. Int overflow wraps silently, which still yields a valid, repeatable
      // hash. A false Boolean such as a fresh preOrder adds 1237, Boolean.FALSE's hash.
      result = 31 * result + (field == null ? 0 : field.hashCode());
    }
    // The value changes whenever any field changes, including a Date mutated through a shared
    // reference. An order used as a HashMap key or HashSet element therefore has to stay
    // unmodified while it is stored there.
    return result;
  }


  @Override
  public String toString() {
    // Builds a multi-line text with one "  name: value" line per field, framed by a class header
    // and a closing brace.
    StringBuilder sb = new StringBuilder();
    // The header names the class literally, so a subclass instance still prints "class
    // PublicOrder".
    sb.append("class PublicOrder {\n");
    
    // StringBuilder.append(Object) writes the four characters "null" for a null field, so an unset
    // id prints as "  id: null".
    sb.append("  id: ").append(id).append("\n");
    sb.append("  start: ").append(start).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    sb.append("  startLat: ").append(startLat).append("\n");
    sb.append("  startLon: ").append(startLon).append("\n");
    sb.append("  destinationLat: ").append(destinationLat).append("\n");
    sb.append("  destinationLon: ").append(destinationLon).append("\n");
    // A Date prints through Date.toString, which uses the JVM's default time zone, so the same
    // instant can read differently on different machines.
    sb.append("  duedate: ").append(duedate).append("\n");
    sb.append("  info: ").append(info).append("\n");
    sb.append("  preOrder: ").append(preOrder).append("\n");
    sb.append("  publicCustomerId: ").append(publicCustomerId).append("\n");
    sb.append("  custName: ").append(custName).append("\n");
    // The output holds every field, including the customer and passenger phone numbers, email
    // addresses and names, so any place that logs this string records those values too.
    sb.append("  custPhone: ").append(custPhone).append("\n");
    // Enum fields print their constant name, for example "  state: onDrive".
    sb.append("  state: ").append(state).append("\n");
    sb.append("  stateDescAlternative: ").append(stateDescAlternative).append("\n");
    sb.append("  customerCount: ").append(customerCount).append("\n");
    sb.append("  extraFlags: ").append(extraFlags).append("\n");
    sb.append("  custEmail: ").append(custEmail).append("\n");
    sb.append("  billing: ").append(billing).append("\n");
    sb.append("  priceListId: ").append(priceListId).append("\n");
    // A Float prints in Float.toString form, so a price of 12.5 appears as "12.5" and very large
    // or small values switch to exponent notation.
    sb.append("  contractPrice: ").append(contractPrice).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  orderLanguage: ").append(orderLanguage).append("\n");
    sb.append("  carId: ").append(carId).append("\n");
    sb.append("  vehicleClassId: ").append(vehicleClassId).append("\n");
    sb.append("  vehicleClassName: ").append(vehicleClassName).append("\n");
    sb.append("  flightNumber: ").append(flightNumber).append("\n");
    sb.append("  customerBillingRef: ").append(customerBillingRef).append("\n");
    sb.append("  orderBillingRef: ").append(orderBillingRef).append("\n");
    sb.append("  vatTypeId: ").append(vatTypeId).append("\n");
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  customerId: ").append(customerId).append("\n");
    sb.append("  driversInfo: ").append(driversInfo).append("\n");
    sb.append("  channelId: ").append(channelId).append("\n");
    sb.append("  authZeroUserId: ").append(authZeroUserId).append("\n");
    sb.append("  driversInfoSmsPassenger: ").append(driversInfoSmsPassenger).append("\n");
    sb.append("  passengerId: ").append(passengerId).append("\n");
    sb.append("  passengerFirstName: ").append(passengerFirstName).append("\n");
    sb.append("  passengerLastName: ").append(passengerLastName).append("\n");
    sb.append("  passengerPhone: ").append(passengerPhone).append("\n");
    sb.append("  passengerEmail: ").append(passengerEmail).append("\n");
    sb.append("  vehicleId: ").append(vehicleId).append("\n");
    sb.append("  driverName: ").append(driverName).append("\n");
    sb.append("  productId: ").append(productId).append("\n");
    sb.append("  webshopProductId: ").append(webshopProductId).append("\n");
    sb.append("  isEditable: ").append(isEditable).append("\n");
    sb.append("  isCancelable: ").append(isCancelable).append("\n");
    // Closes the block with a brace and a trailing newline, so the returned text always ends in
    // "}\n".
    sb.append("}\n");
    // Each call builds a new String, and nothing is cached between calls.
    return sb.toString();
  }
}

/*
 * Holds one taxi order as a plain mutable bean that Gson maps to and from JSON. Each field's JSON
 * key is fixed by its @SerializedName annotation, and each field has a matching getter and setter.
 * The two nested enums fix the allowed values of the state and orderLanguage keys. No method
 * checks or converts anything: setters store what they are given, getters hand back the stored
 * reference, and the required flags in the Swagger annotations only document the API. equals,
 * hashCode and toString each walk the same 46 fields in the same order, so any new field must be
 * added to all three to keep them consistent.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * The class declares no constructor, so Java supplies a public no-argument one, and any instance
 * starts from the field initializers below; a JSON key that is never written leaves its field at
 * that initial value. Implementing Serializable means every field type must stay serializable too,
 * which String, the boxed numbers, Date and both enums are.
 */
@ApiModel(description = "")
public class TaxiOrder implements Serializable {
  /**
   * Orders state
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
    
    /**
     * Appending new states after this one keeps the ordinals of all earlier constants unchanged,
     * while inserting in the middle shifts every later ordinal.
     */
    waitingManagementAcception
  }

  /**
   * Starts null, so an order without a state reports null from getState rather than any constant.
   * A switch over the state must test for null first, because switching on a null enum throws
   * NullPointerException.
   */
  @SerializedName("state")
  private StateEnum state = null;

  /**
   * Only two values are allowed; as with StateEnum, the lowercase constant names are themselves
   * the strings written to and matched from JSON.
   */
  public enum OrderLanguageEnum {
    fi,
    
    en
  }

  @SerializedName("orderLanguage")
  private OrderLanguageEnum orderLanguage = null;

  /**
   * The id is held as text, not a number, so equals compares it with String.equals: "7" and "07"
   * count as different orders.
   */
  @SerializedName("id")
  private String id = null;

  @SerializedName("start")
  private String start = null;

  @SerializedName("destination")
  private String destination = null;

  /**
   * Coordinates are boxed Float so that null can stand for a value not given. A float near 60
   * degrees has a spacing of 2^-18, about 0.0000038 degrees, so the sixth decimal of a latitude
   * such as 60.123456 can come back slightly changed.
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
   * Date is mutable, and the getter and setter pass the same instance through without copying.
   * Changing a Date the caller still holds therefore changes this order, its equals result and its
   * hashCode.
   */
  @SerializedName("duedate")
  private Date duedate = null;

  @SerializedName("info")
  private String info = null;

  /**
   * Starts false rather than null, so an order whose JSON lacks this key reads as false.
   * setPreOrder(null) still overwrites that default.
   */
  @SerializedName("preOrder")
  private Boolean preOrder = false;

  @SerializedName("hlsUserId")
  private Integer hlsUserId = null;

  @SerializedName("custName")
  private String custName = null;

  @SerializedName("custPhone")
  private String custPhone = null;

  /**
   * Kept as free text next to state; nothing in this class derives one from the other or keeps the
   * two in step.
   */
  @SerializedName("stateDescAlternative")
  private String stateDescAlternative = null;

  /**
   * No range check applies: zero, negative or null counts are stored as given.
   */
  @SerializedName("customerCount")
  private Integer customerCount = null;

  @SerializedName("custEmail")
  private String custEmail = null;

  /**
   * A boxed Boolean, so it has three states: true, false and null for not given.
   */
  @SerializedName("billing")
  private Boolean billing = null;

  @SerializedName("priceListId")
  private Integer priceListId = null;

  @SerializedName("duration")
  private Integer duration = null;

  @SerializedName("carId")
  private String carId = null;

  @SerializedName("vehicleClassId")
  private Integer vehicleClassId = null;

  /**
   * Held separately from vehicleClassId; setting one never updates the other, so the two can
   * disagree.
   */
  @SerializedName("vehicleClassName")
  private String vehicleClassName = null;

  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  @SerializedName("customerId")
  private Integer customerId = null;

  @SerializedName("driversInfo")
  private String driversInfo = null;

  @SerializedName("channelId")
  private Integer channelId = null;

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

  /**
   * Prices are binary floats, so a value such as 0.1 cannot be stored exactly, and sums of several
   * prices can drift in their last digits.
   */
  @SerializedName("contractPrice")
  private Float contractPrice = null;

  /**
   * No relation to contractPrice is enforced; either price can be set, left null or exceed the
   * other independently.
   */
  @SerializedName("driversPrice")
  private Float driversPrice = null;

  @SerializedName("productId")
  private Integer productId = null;

  @SerializedName("hlsProductId")
  private Integer hlsProductId = null;

  @SerializedName("creditAmount")
  private Integer creditAmount = null;

  /**
   * Starts false like preOrder, so an order whose JSON lacks this key reads as not editable.
   */
  @SerializedName("isEditable")
  private Boolean isEditable = false;

  /**
   * Starts false, so an order whose JSON lacks this key reads as not cancelable.
   */
  @SerializedName("isCancelable")
  private Boolean isCancelable = false;

  @SerializedName("flightNumber")
  private String flightNumber = null;

  @SerializedName("nameBoard")
  private String nameBoard = null;

  /**
   * Kept as plain text; nothing parses or checks it as a link.
   */
  @SerializedName("orderTrackingLink")
  private String orderTrackingLink = null;

   /**
   * Order id.
   * @return id
  **/
  @ApiModelProperty(value = "Order id.")
  public String getId() {
    return id;
  }

  /**
   * Stores the argument as is, accepting null, empty or duplicate ids. Because id takes part in
   * equals and hashCode, changing it on an order already held in a HashSet or used as a HashMap
   * key leaves that entry in the wrong hash bucket, where lookups no longer find it.
   */
  public void setId(String id) {
    this.id = id;
  }

   /**
   * start address
   * @return start
  **/
  @ApiModelProperty(required = true, value = "start address")
  public String getStart() {
    return start;
  }

  /**
   * The annotation marks start as required, yet nothing here rejects null, so an order can be
   * built and handed on without a start address.
   */
  public void setStart(String start) {
    this.start = start;
  }

   /**
   * destination address
   * @return destination
  **/
  @ApiModelProperty(value = "destination address")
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
  @ApiModelProperty(required = true, value = "start address latitude in decimal degrees")
  public Float getStartLat() {
    return startLat;
  }

  /**
   * No check keeps the value within -90 to 90 degrees; any Float, including NaN or null, is
   * stored.
   */
  public void setStartLat(Float startLat) {
    this.startLat = startLat;
  }

   /**
   * start address longitude in decimal degrees
   * @return startLon
  **/
  @ApiModelProperty(required = true, value = "start address longitude in decimal degrees")
  public Float getStartLon() {
    return startLon;
  }

  /**
   * No check keeps the value within -180 to 180 degrees; any Float, including NaN or null, is
   * stored.
   */
  public void setStartLon(Float startLon) {
    this.startLon = startLon;
  }

   /**
   * destination address latitude in decimal degrees
   * @return destinationLat
  **/
  @ApiModelProperty(value = "destination address latitude in decimal degrees")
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
  @ApiModelProperty(value = "destination address longitude in decimal degrees")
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
  @ApiModelProperty(required = true, value = "customers pickup time. On direct orders this is order's creation time")
  public Date getDuedate() {
    return duedate;
  }

  public void setDuedate(Date duedate) {
    this.duedate = duedate;
  }

   /**
   * Brief description of the order.
   * @return info
  **/
  @ApiModelProperty(required = true, value = "Brief description of the order.")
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
  @ApiModelProperty(value = "")
  public Boolean getPreOrder() {
    return preOrder;
  }

  /**
   * Accepts null, which replaces the false default, so getPreOrder can then return null and
   * unboxing it in a condition throws NullPointerException.
   */
  public void setPreOrder(Boolean preOrder) {
    this.preOrder = preOrder;
  }

   /**
   * Get hlsUserId
   * @return hlsUserId
  **/
  @ApiModelProperty(value = "")
  public Integer getHlsUserId() {
    return hlsUserId;
  }

  public void setHlsUserId(Integer hlsUserId) {
    this.hlsUserId = hlsUserId;
  }

   /**
   * Customers name
   * @return custName
  **/
  @ApiModelProperty(value = "Customers name")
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
  @ApiModelProperty(value = "Customers phonenumber")
  public String getCustPhone() {
    return custPhone;
  }

  public void setCustPhone(String custPhone) {
    this.custPhone = custPhone;
  }

   /**
   • Waiting
   o The order is waiting for dispatching
• waitingForAccepting
   o The order is waiting for driver to accept order
• accepted
   o The order has been accepted by driver
• canceled
   o Order has been canceled
• directDispatch
   o Order has been direct dispatched to vehicle
• onDrive
   o Order is on the drive
• completed
   o Order has been completed
• started
   o Order has been started (customer is on the vehicle)
• vehicleArrivedToStartAddress
   o Vehicle has arrived to starting point
• beenCanceledInViolationOfTheTermsAndConditions
   o Order has been canceled in violation of terms and conditions (&#x3D;no refund)
• waitingForPayment
   o Order is waiting for payment
• customerNoShow
   Customer did not show up for reservation
• waitingManagementAcception
   Waiting for management acception
   * @return state
  **/
  @ApiModelProperty(value = "\ufffd Waiting     o The order is waiting for dispatching \ufffd waitingForAccepting     o The order is waiting for driver to accept order \ufffd accepted     o The order has been accepted by driver \ufffd canceled     o Order has been canceled \ufffd directDispatch     o Order has been direct dispatched to vehicle \ufffd onDrive     o Order is on the drive \ufffd completed     o Order has been completed \ufffd started     o Order has been started (customer is on the vehicle) \ufffd vehicleArrivedToStartAddress     o Vehicle has arrived to starting point \ufffd beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) \ufffd waitingForPayment     o Order is waiting for payment \ufffd customerNoShow     Customer did not show up for reservation \ufffd waitingManagementAcception     Waiting for management acception ")
  public StateEnum getState() {
    return state;
  }

  /**
   * Any constant is accepted at any time; no order of states is checked here, so moving from
   * completed back to waiting is stored like any other change.
   */
  public void setState(StateEnum state) {
    this.state = state;
  }

   /**
   * Get stateDescAlternative
   * @return stateDescAlternative
  **/
  @ApiModelProperty(value = "")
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
  @ApiModelProperty(value = "Customer count for the order")
  public Integer getCustomerCount() {
    return customerCount;
  }

  /**
   * Zero, negative and null values pass straight through to the field.
   */
  public void setCustomerCount(Integer customerCount) {
    this.customerCount = customerCount;
  }

   /**
   * Customers email address
   * @return custEmail
  **/
  @ApiModelProperty(value = "Customers email address")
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
  @ApiModelProperty(value = "")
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
  @ApiModelProperty(value = "")
  public Integer getPriceListId() {
    return priceListId;
  }

  public void setPriceListId(Integer priceListId) {
    this.priceListId = priceListId;
  }

   /**
   * order estimated duration in minutes
   * @return duration
  **/
  @ApiModelProperty(value = "order estimated duration in minutes")
  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

   /**
   * Get orderLanguage
   * @return orderLanguage
  **/
  @ApiModelProperty(value = "")
  public OrderLanguageEnum getOrderLanguage() {
    return orderLanguage;
  }

  public void setOrderLanguage(OrderLanguageEnum orderLanguage) {
    this.orderLanguage = orderLanguage;
  }

   /**
   * order car registernumber
   * @return carId
  **/
  @ApiModelProperty(value = "order car registernumber")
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
  @ApiModelProperty(value = "order vehicle class ID")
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
  @ApiModelProperty(value = "")
  public String getVehicleClassName() {
    return vehicleClassName;
  }

  public void setVehicleClassName(String vehicleClassName) {
    this.vehicleClassName = vehicleClassName;
  }

   /**
   * order billing account id
   * @return billingAccountId
  **/
  @ApiModelProperty(value = "order billing account id")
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
  @ApiModelProperty(value = "order customer id")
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
  @ApiModelProperty(value = "order drivers info")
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
  @ApiModelProperty(value = "")
  public Integer getChannelId() {
    return channelId;
  }

  public void setChannelId(Integer channelId) {
    this.channelId = channelId;
  }

   /**
   * Get driversInfoSmsPassenger
   * @return driversInfoSmsPassenger
  **/
  @ApiModelProperty(value = "")
  public Boolean getDriversInfoSmsPassenger() {
    return driversInfoSmsPassenger;
  }

  /**
   * Like billing, this flag is three-valued; null is distinct from false.
   */
  public void setDriversInfoSmsPassenger(Boolean driversInfoSmsPassenger) {
    this.driversInfoSmsPassenger = driversInfoSmsPassenger;
  }

   /**
   * order passenger id
   * @return passengerId
  **/
  @ApiModelProperty(value = "order passenger id")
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
  @ApiModelProperty(value = "")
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
  @ApiModelProperty(value = "")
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
   * Get vehicleId
   * @return vehicleId
  **/
  @ApiModelProperty(value = "")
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
  @ApiModelProperty(value = "")
  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

   /**
   * Get contractPrice
   * @return contractPrice
  **/
  @ApiModelProperty(value = "")
  public Float getContractPrice() {
    return contractPrice;
  }

  /**
   * Negative, zero, NaN and null prices are stored without complaint.
   */
  public void setContractPrice(Float contractPrice) {
    this.contractPrice = contractPrice;
  }

   /**
   * Get driversPrice
   * @return driversPrice
  **/
  @ApiModelProperty(value = "")
  public Float getDriversPrice() {
    return driversPrice;
  }

  public void setDriversPrice(Float driversPrice) {
    this.driversPrice = driversPrice;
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
   * Get hlsProductId
   * @return hlsProductId
  **/
  @ApiModelProperty(value = "")
  public Integer getHlsProductId() {
    return hlsProductId;
  }

  public void setHlsProductId(Integer hlsProductId) {
    this.hlsProductId = hlsProductId;
  }

   /**
   * Get creditAmount
   * @return creditAmount
  **/
  @ApiModelProperty(value = "")
  public Integer getCreditAmount() {
    return creditAmount;
  }

  /**
   * Stored as a whole number with no sign or range check.
   */
  public void setCreditAmount(Integer creditAmount) {
    this.creditAmount = creditAmount;
  }

   /**
   * Get isEditable
   * @return isEditable
  **/
  @ApiModelProperty(value = "")
  public Boolean getIsEditable() {
    return isEditable;
  }

  /**
   * Only stores the flag. No setter in this class reads isEditable or isCancelable, so marking an
   * order not editable does not stop later setter calls from changing it.
   */
  public void setIsEditable(Boolean isEditable) {
    this.isEditable = isEditable;
  }

   /**
   * Get isCancelable
   * @return isCancelable
  **/
  @ApiModelProperty(value = "")
  public Boolean getIsCancelable() {
    return isCancelable;
  }

  public void setIsCancelable(Boolean isCancelable) {
    this.isCancelable = isCancelable;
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
   * Get orderTrackingLink
   * @return orderTrackingLink
  **/
  @ApiModelProperty(value = "")
  public String getOrderTrackingLink() {
    return orderTrackingLink;
  }

  /**
   * The text is stored unparsed, so a malformed or empty value is kept as given.
   */
  public void setOrderTrackingLink(String orderTrackingLink) {
    this.orderTrackingLink = orderTrackingLink;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // The identity shortcut makes an order equal to itself without comparing any fields.
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means an instance of a subclass never equals
    // a TaxiOrder, even with identical fields, which keeps equals symmetric; null always gives
    // false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TaxiOrder order = (TaxiOrder) o;
    // Compares all 46 fields with Objects.equals, which treats two nulls as equal and otherwise
    // calls equals: Strings are compared case-sensitively, Float and Date by value, and enums by
    // identity. Because Float.equals compares bit patterns, startLat 0.0f and -0.0f are unequal
    // while two NaN values are equal. The chain stops at the first differing field, starting with
    // id.
    return Objects.equals(this.id, order.id) &&
        Objects.equals(this.start, order.start) &&
        Objects.equals(this.destination, order.destination) &&
        Objects.equals(this.startLat, order.startLat) &&
        Objects.equals(this.startLon, order.startLon) &&
        Objects.equals(this.destinationLat, order.destinationLat) &&
        Objects.equals(this.destinationLon, order.destinationLon) &&
        Objects.equals(this.duedate, order.duedate) &&
        Objects.equals(this.info, order.info) &&
        Objects.equals(this.preOrder, order.preOrder) &&
        Objects.equals(this.hlsUserId, order.hlsUserId) &&
        Objects.equals(this.custName, order.custName) &&
        Objects.equals(this.custPhone, order.custPhone) &&
        Objects.equals(this.state, order.state) &&
        Objects.equals(this.stateDescAlternative, order.stateDescAlternative) &&
        Objects.equals(this.customerCount, order.customerCount) &&
        Objects.equals(this.custEmail, order.custEmail) &&
        Objects.equals(this.billing, order.billing) &&
        Objects.equals(this.priceListId, order.priceListId) &&
        Objects.equals(this.duration, order.duration) &&
        Objects.equals(this.orderLanguage, order.orderLanguage) &&
        Objects.equals(this.carId, order.carId) &&
        Objects.equals(this.vehicleClassId, order.vehicleClassId) &&
        Objects.equals(this.vehicleClassName, order.vehicleClassName) &&
        Objects.equals(this.billingAccountId, order.billingAccountId) &&
        Objects.equals(this.customerId, order.customerId) &&
        Objects.equals(this.driversInfo, order.driversInfo) &&
        Objects.equals(this.channelId, order.channelId) &&
        Objects.equals(this.driversInfoSmsPassenger, order.driversInfoSmsPassenger) &&
        Objects.equals(this.passengerId, order.passengerId) &&
        Objects.equals(this.passengerFirstName, order.passengerFirstName) &&
        Objects.equals(this.passengerLastName, order.passengerLastName) &&
        Objects.equals(this.passengerPhone, order.passengerPhone) &&
        Objects.equals(this.passengerEmail, order.passengerEmail) &&
        Objects.equals(this.vehicleId, order.vehicleId) &&
        Objects.equals(this.driverName, order.driverName) &&
        Objects.equals(this.contractPrice, order.contractPrice) &&
        Objects.equals(this.driversPrice, order.driversPrice) &&
        Objects.equals(this.productId, order.productId) &&
        Objects.equals(this.hlsProductId, order.hlsProductId) &&
        Objects.equals(this.creditAmount, order.creditAmount) &&
        Objects.equals(this.isEditable, order.isEditable) &&
        Objects.equals(this.isCancelable, order.isCancelable) &&
        Objects.equals(this.flightNumber, order.flightNumber) &&
        Objects.equals(this.nameBoard, order.nameBoard) &&
        Objects.equals(this.orderTrackingLink, order.orderTrackingLink);
  }

  @Override
  public int hashCode() {
    // seed 17, multiplier 31; null fields contribute 0
    int result = 17;
    // Each step multiplies the running value by 31, then adds the field's hash, wrapping silently
    // on int overflow. For example, with id "a" (hash 97) this step gives 31*17+97 = 624; each
    // later null field then multiplies by 31 and adds 0.
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(start);
    result = 31 * result + Objects.hashCode(destination);
    // Float.hashCode is built from the float's bits, matching Float.equals, so 0.0f and -0.0f give
    // different hashes just as they compare unequal.
    result = 31 * result + Objects.hashCode(startLat);
    result = 31 * result + Objects.hashCode(startLon);
    result = 31 * result + Objects.hashCode(destinationLat);
    result = 31 * result + Objects.hashCode(destinationLon);
    // Date.hashCode comes from its millisecond time, so mutating the shared Date instance changes
    // this order's hash.
    result = 31 * result + Objects.hashCode(duedate);
    result = 31 * result + Objects.hashCode(info);
    result = 31 * result + Objects.hashCode(preOrder);
    result = 31 * result + Objects.hashCode(hlsUserId);
    result = 31 * result + Objects.hashCode(custName);
    result = 31 * result + Objects.hashCode(custPhone);
    // An enum's hashCode is its identity hash, which can differ between JVM runs, so an order with
    // a state set can hash differently each run; such hash values should not be stored or compared
    // across runs.
    result = 31 * result + Objects.hashCode(state);
    result = 31 * result + Objects.hashCode(stateDescAlternative);
    result = 31 * result + Objects.hashCode(customerCount);
    result = 31 * result + Objects.hashCode(custEmail);
    result = 31 * result + Objects.hashCode(billing);
    result = 31 * result + Objects.hashCode(priceListId);
    result = 31 * result + Objects.hashCode(duration);
    // orderLanguage adds an identity-based enum hash as well, with the same limit across JVM runs
    // as state.
    result = 31 * result + Objects.hashCode(orderLanguage);
    result = 31 * result + Objects.hashCode(carId);
    result = 31 * result + Objects.hashCode(vehicleClassId);
    result = 31 * result + Objects.hashCode(vehicleClassName);
    result = 31 * result + Objects.hashCode(billingAccountId);
    result = 31 * result + Objects.hashCode(customerId);
    result = 31 * result + Objects.hashCode(driversInfo);
    result = 31 * result + Objects.hashCode(channelId);
    result = 31 * result + Objects.hashCode(driversInfoSmsPassenger);
    result = 31 * result + Objects.hashCode(passengerId);
    result = 31 * result + Objects.hashCode(passengerFirstName);
    result = 31 * result + Objects.hashCode(passengerLastName);
    result = 31 * result + Objects.hashCode(passengerPhone);
    result = 31 * result + Objects.hashCode(passengerEmail);
    result = 31 * result + Objects.hashCode(vehicleId);
    result = 31 * result + Objects.hashCode(driverName);
    result = 31 * result + Objects.hashCode(contractPrice);
    result = 31 * result + Objects.hashCode(driversPrice);
    result = 31 * result + Objects.hashCode(productId);
    result = 31 * result + Objects.hashCode(hlsProductId);
    result = 31 * result + Objects.hashCode(creditAmount);
    result = 31 * result + Objects.hashCode(isEditable);
    result = 31 * result + Objects.hashCode(isCancelable);
    result = 31 * result + Objects.hashCode(flightNumber);
    result = 31 * result + Objects.hashCode(nameBoard);
    result = 31 * result + Objects.hashCode(orderTrackingLink);
    // Fields that are equal under equals produce equal contributions at every step, so equal
    // orders always get equal results.
    return result;
  }


  @Override
  public String toString()  {
    // Builds a multi-line dump with one "  name: value" line per field, in the same order as
    // equals. Null fields print as "null", enums by constant name, Floats through Float.toString,
    // and the Date through Date.toString in the JVM's default time zone.
    StringBuilder sb = new StringBuilder();
    // The dump starts with the fixed class-name line, and every field line below is indented by
    // two spaces.
    sb.append("class TaxiOrder {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  start: ").append(start).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    sb.append("  startLat: ").append(startLat).append("\n");
    sb.append("  startLon: ").append(startLon).append("\n");
    sb.append("  destinationLat: ").append(destinationLat).append("\n");
    sb.append("  destinationLon: ").append(destinationLon).append("\n");
    sb.append("  duedate: ").append(duedate).append("\n");
    sb.append("  info: ").append(info).append("\n");
    sb.append("  preOrder: ").append(preOrder).append("\n");
    sb.append("  hlsUserId: ").append(hlsUserId).append("\n");
    // Customer and passenger names, phone numbers and email addresses are printed in full, so the
    // text carries those contact details wherever it is logged.
    sb.append("  custName: ").append(custName).append("\n");
    sb.append("  custPhone: ").append(custPhone).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("  stateDescAlternative: ").append(stateDescAlternative).append("\n");
    sb.append("  customerCount: ").append(customerCount).append("\n");
    sb.append("  custEmail: ").append(custEmail).append("\n");
    sb.append("  billing: ").append(billing).append("\n");
    sb.append("  priceListId: ").append(priceListId).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  orderLanguage: ").append(orderLanguage).append("\n");
    sb.append("  carId: ").append(carId).append("\n");
    sb.append("  vehicleClassId: ").append(vehicleClassId).append("\n");
    sb.append("  vehicleClassName: ").append(vehicleClassName).append("\n");
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  customerId: ").append(customerId).append("\n");
    sb.append("  driversInfo: ").append(driversInfo).append("\n");
    sb.append("  channelId: ").append(channelId).append("\n");
    sb.append("  driversInfoSmsPassenger: ").append(driversInfoSmsPassenger).append("\n");
    sb.append("  passengerId: ").append(passengerId).append("\n");
    sb.append("  passengerFirstName: ").append(passengerFirstName).append("\n");
    sb.append("  passengerLastName: ").append(passengerLastName).append("\n");
    sb.append("  passengerPhone: ").append(passengerPhone).append("\n");
    sb.append("  passengerEmail: ").append(passengerEmail).append("\n");
    sb.append("  vehicleId: ").append(vehicleId).append("\n");
    sb.append("  driverName: ").append(driverName).append("\n");
    sb.append("  contractPrice: ").append(contractPrice).append("\n");
    sb.append("  driversPrice: ").append(driversPrice).append("\n");
    sb.append("  productId: ").append(productId).append("\n");
    sb.append("  hlsProductId: ").append(hlsProductId).append("\n");
    sb.append("  creditAmount: ").append(creditAmount).append("\n");
    sb.append("  isEditable: ").append(isEditable).append("\n");
    sb.append("  isCancelable: ").append(isCancelable).append("\n");
    sb.append("  flightNumber: ").append(flightNumber).append("\n");
    sb.append("  nameBoard: ").append(nameBoard).append("\n");
    sb.append("  orderTrackingLink: ").append(orderTrackingLink).append("\n");
    // The closing brace is followed by a newline, so consecutive dumps each start on a fresh line.
    sb.append("}\n");
    return sb.toString();
  }

}

/*
 * Holds one order's writable fields as a mutable bean: schedule, vehicle and driver, route
 * coordinates, customer and passenger contacts, payment, pricing and notification flags. Gson maps
 * each field to and from JSON under the key in its @SerializedName, and Swagger reads the
 * descriptions from the Lombok-generated getters. Every field starts null except
 * dispatcherModified, which starts false. Gson leaves null fields out of its output unless the
 * Gson instance is built with serializeNulls, so a caller can set only the fields it wants to
 * send. equals, hashCode and toString each walk the same field list in the same order, so a field
 * added to the class must be added to all three.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * The class implements Serializable, so instances can also go through Java object serialization.
 * Every field type here (boxed numbers, String, Date and the nested enums) is serializable.
 */
@ApiModel(description = "")
public class OrderWritable  implements Serializable {
  
  /**
   * Lombok generates getId and setId. onMethod_ puts the ApiModelProperty annotation on the
   * generated getter instead of on the field. The same pattern repeats on every field below. Boxed
   * Integer lets null mean "not set", which a primitive int could not express.
   */
  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("id")
  private Integer id = null;

  /**
   * java.util.Date is mutable, and the Lombok getter hands out this same instance. A caller that
   * changes the returned Date therefore changes this order too, including its equals and hashCode
   * results.
   */
  @Getter(onMethod_ = @ApiModelProperty("customers pickup time. On direct orders this is order's creation time"))
  @Setter
  @SerializedName("duedate")
  private Date duedate = null;

  /**
   * Boolean has three states here: null (left out of the JSON by default), true and false.
   */
  @Getter(onMethod_ = @ApiModelProperty("is order pre-order or not. 0 being normal order, 1 being pre-order"))
  @Setter
  @SerializedName("preOrder")
  private Boolean preOrder = null;

  /**
   * No range check is applied, so zero or negative durations are accepted and sent as given.
   */
  @Getter(onMethod_ = @ApiModelProperty("order estimated duration in minutes"))
  @Setter
  @SerializedName("duration")
  private Integer duration = null;

  /**
   * vehicleId, driverId and vehicleTypeId are independent plain identifiers. Setting one neither
   * fills nor clears the others, and nothing here checks that they exist.
   */
  @Getter(onMethod_ = @ApiModelProperty("id of the vehicle"))
  @Setter
  @SerializedName("vehicleId")
  private Integer vehicleId = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("driverId")
  private Integer driverId = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("vehicleTypeId")
  private Integer vehicleTypeId = null;

  public enum StateEnum {
    /**
     * The JSON must carry this exact lower-case spelling.
     */
    waiting,
    
    waitingForAccepting,
    
    accepted,
    
    canceled,
    
    directDispatch,
    
    onDrive,
    
    completed,
    
    started,
    
    vehicleArrivedToStartAddress,
    
    /**
     * The full constant name travels verbatim in JSON. A shorter alias would not be recognised on
     * input.
     */
    beenCanceledInViolationOfTheTermsAndConditions,
    
    waitingForPayment,
    
    customerNoShow,
    
    notStarted,
    
    notInHandling,
    
    waitingManagementAcception,
    
    managementDeclined
  }

  /**
   * The enum holds no transition rules. setState accepts any constant, or null, regardless of the
   * current state.
   */
  @Getter(onMethod_ = @ApiModelProperty("- Waiting     o The order is waiting for dispatching - waitingForAccepting     o The order is waiting for driver to accept order - accepted     o The order has been accepted by driver - canceled     o Order has been canceled - directDispatch     o Order has been direct dispatched to vehicle - onDrive     o Order is on the drive - completed     o Order has been completed - started     o Order has been started (customer is on the vehicle) - vehicleArrivedToStartAddress     o Vehicle has arrived to starting point - beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) - waitingForPayment     o Order is waiting for payment - customerNoShow     Customer did not show up for reservation - notStarted     - driver has not started the order in time. Should alert backoffice. - notInHandling - waitingManagementAcception - managementDeclined "))
  @Setter
  @SerializedName("state")
  private StateEnum state = null;

  @Getter(onMethod_ = @ApiModelProperty("ID of the dispatching area"))
  @Setter
  @SerializedName("areaId")
  private Integer areaId = null;

  /**
   * required = true only documents the property for Swagger. No code in this class rejects a null
   * or empty startAddress, so a caller must check it before sending.
   */
  @Getter(onMethod_ = @ApiModelProperty(required = true, value = "start address"))
  @Setter
  @SerializedName("startAddress")
  private String startAddress = null;

  /**
   * Float keeps 24 significant bits. For a latitude near 60 degrees the exponent is 5, so
   * neighbouring representable values are 2^(5-23) ≈ 3.8e-6 degrees apart, and any extra decimals
   * are rounded away.
   */
  @Getter(onMethod_ = @ApiModelProperty("start address latitude in decimal degrees"))
  @Setter
  @SerializedName("startLat")
  private Float startLat = null;

  @Getter(onMethod_ = @ApiModelProperty("start address longitude in decimal degrees"))
  @Setter
  @SerializedName("startLon")
  private Float startLon = null;

  /**
   * Unlike startAddress, this carries no required flag. It and its two coordinates are set and
   * compared independently.
   */
  @Getter(onMethod_ = @ApiModelProperty("destination address"))
  @Setter
  @SerializedName("destinationAddress")
  private String destinationAddress = null;

  @Getter(onMethod_ = @ApiModelProperty("destination address latitude in decimal degrees"))
  @Setter
  @SerializedName("destinationLat")
  private Float destinationLat = null;

  @Getter(onMethod_ = @ApiModelProperty("destination address longitude in decimal degrees"))
  @Setter
  @SerializedName("destinationLon")
  private Float destinationLon = null;

  /**
   * No lower bound is enforced, so zero or negative counts pass through unchanged.
   */
  @Getter(onMethod_ = @ApiModelProperty("Customer count for the order"))
  @Setter
  @SerializedName("customerCount")
  private Integer customerCount = null;

  @Getter(onMethod_ = @ApiModelProperty("customer id"))
  @Setter
  @SerializedName("customerId")
  private Integer customerId = null;

  @Getter(onMethod_ = @ApiModelProperty("customer id"))
  @Setter
  @SerializedName("publicCustomerId")
  private Integer publicCustomerId = null;

  /**
   * customerName is stored on its own. Setting customerFirstName and customerLastName does not
   * build it, and setting it does not split it.
   */
  @Getter(onMethod_ = @ApiModelProperty("Customers name"))
  @Setter
  @SerializedName("customerName")
  private String customerName = null;

  @Getter(onMethod_ = @ApiModelProperty("Customers first name"))
  @Setter
  @SerializedName("customerFirstName")
  private String customerFirstName = null;

  @Getter(onMethod_ = @ApiModelProperty("Customers last name"))
  @Setter
  @SerializedName("customerLastName")
  private String customerLastName = null;

  @Getter(onMethod_ = @ApiModelProperty("Customers phonenumber"))
  @Setter
  @SerializedName("customerPhone")
  private String customerPhone = null;

  @Getter(onMethod_ = @ApiModelProperty("Customers email address"))
  @Setter
  @SerializedName("customerEmail")
  private String customerEmail = null;

  @Getter(onMethod_ = @ApiModelProperty("Customers reference number"))
  @Setter
  @SerializedName("customerReferanceNumber")
  private String customerReferanceNumber = null;

  /**
   * As with StateEnum, the constant names are the wire values. An unknown language string is read
   * as null rather than raising an error.
   */
  public enum LanguageEnum {
    fi,
    
    en
  }

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("language")
  private LanguageEnum language = null;

  /**
   * Passenger fields are separate from the customer fields. Nothing here copies customer details
   * into them when they are left null.
   */
  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("passengerId")
  private Integer passengerId = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("passengerFirstName")
  private String passengerFirstName = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("passengerLastName")
  private String passengerLastName = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("passengerPhone")
  private String passengerPhone = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("passengerEmail")
  private String passengerEmail = null;

  /**
   * credit_card_payment_link is sent with its underscores exactly as written.
   */
  public enum PaymentTypeEnum {
    selfpay,
    
    billing,
    
    credit_card_payment_link
  }

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("paymentType")
  private PaymentTypeEnum paymentType = null;

  /**
   * The billing fields are not tied to paymentType here. They can be set, or left null, whatever
   * the payment type is.
   */
  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("billingReferanceNumber")
  private String billingReferanceNumber = null;

  /**
   * Another tri-state Boolean. null and false differ on the wire, since only false is written by
   * default.
   */
  @Getter(onMethod_ = @ApiModelProperty("Is order prepaid or not"))
  @Setter
  @SerializedName("prepaid")
  private Boolean prepaid = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("priceListId")
  private Integer priceListId = null;

  /**
   * Prices are binary floats. For example, 12.1f is stored as 12.1000003814697265625, so adding
   * several prices can drift by fractions of a cent, even though toString prints 12.1.
   */
  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("estimatePrice")
  private Float estimatePrice = null;

  @Getter(onMethod_ = @ApiModelProperty("Order Price for the customer determinated in advance"))
  @Setter
  @SerializedName("contractPrice")
  private Float contractPrice = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("driverPrice")
  private Float driverPrice = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("vatTypeId")
  private Integer vatTypeId = null;

  /**
   * info, driversInfo and dispatcherInfo are free text with no length or content limit in this
   * class.
   */
  @Getter(onMethod_ = @ApiModelProperty("Free info of the order"))
  @Setter
  @SerializedName("info")
  private String info = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("driversInfo")
  private String driversInfo = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("dispatcherInfo")
  private String dispatcherInfo = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("flightNumber")
  private String flightNumber = null;

  /**
   * orderGroupId and orderGroupOrder are independent. A position can be set without a group id,
   * and a group id can be changed without renumbering.
   */
  @Getter(onMethod_ = @ApiModelProperty("group id if order belongs to a larger group of orders"))
  @Setter
  @SerializedName("orderGroupId")
  private Integer orderGroupId = null;

  @Getter(onMethod_ = @ApiModelProperty("order int the group, first, second, etc."))
  @Setter
  @SerializedName("orderGroupOrder")
  private Integer orderGroupOrder = null;

  /**
   * The eight confirmation, drivers-info and post-report flags below are tri-state Booleans.
   * Leaving one null omits it from the JSON by default, which differs from sending an explicit
   * false.
   */
  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("confirmationSmsCustomer")
  private Boolean confirmationSmsCustomer = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("confirmationSmsPassenger")
  private Boolean confirmationSmsPassenger = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("confirmationEmailCustomer")
  private Boolean confirmationEmailCustomer = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("confirmationEmailPassenger")
  private Boolean confirmationEmailPassenger = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("driversInfoSmsCustomer")
  private Boolean driversInfoSmsCustomer = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("driversInfoSmsPassenger")
  private Boolean driversInfoSmsPassenger = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("postReportCustomer")
  private Boolean postReportCustomer = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("postReportPassenger")
  private Boolean postReportPassenger = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("productId")
  private Integer productId = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("repeatId")
  private Integer repeatId = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("feetableTagId")
  private Integer feetableTagId = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("customerCompanyInfo")
  private String customerCompanyInfo = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("passengerCompanyInfo")
  private String passengerCompanyInfo = null;

  /**
   * actualStartTime and actualEndTime are mutable Dates, handed out by reference like duedate. No
   * check ensures that the end comes after the start.
   */
  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("actualStartTime")
  private Date actualStartTime = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("actualEndTime")
  private Date actualEndTime = null;

  /**
   * includesExcessShare and excessShareAmount are not linked. An amount can be set while the flag
   * is false or null.
   */
  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("includesExcessShare")
  private Boolean includesExcessShare = null;

  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("excessShareAmount")
  private Float excessShareAmount = null;

  /**
   * This is the only field with a non-null default. A new instance therefore sends
   * "dispatcherModified": false unless a caller sets it to true or null.
   */
  @Getter(onMethod_ = @ApiModelProperty(""))
  @Setter
  @SerializedName("dispatcherModified")
  private Boolean dispatcherModified = false;

  /**
   * Two orders are equal when every one of the 63 fields is equal. This matches the fields
   * hashCode hashes, so equal objects always produce equal hashes.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass comparison instead of instanceof means a subclass instance is never equal to an
    // OrderWritable, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // This cast cannot fail, because the class check above guarantees the same runtime type.
    OrderWritable orderWritable = (OrderWritable) o;
    // Objects.equals treats two nulls as equal and never throws on null. Float.equals compares bit
    // patterns, so two NaN values are equal while 0.0f and -0.0f are not. Date.equals compares
    // millisecond timestamps.
    return Objects.equals(this.id, orderWritable.id) &&
        Objects.equals(this.duedate, orderWritable.duedate) &&
        Objects.equals(this.preOrder, orderWritable.preOrder) &&
        Objects.equals(this.duration, orderWritable.duration) &&
        Objects.equals(this.vehicleId, orderWritable.vehicleId) &&
        Objects.equals(this.driverId, orderWritable.driverId) &&
        Objects.equals(this.vehicleTypeId, orderWritable.vehicleTypeId) &&
        Objects.equals(this.state, orderWritable.state) &&
        Objects.equals(this.areaId, orderWritable.areaId) &&
        Objects.equals(this.startAddress, orderWritable.startAddress) &&
        Objects.equals(this.startLat, orderWritable.startLat) &&
        Objects.equals(this.startLon, orderWritable.startLon) &&
        Objects.equals(this.destinationAddress, orderWritable.destinationAddress) &&
        Objects.equals(this.destinationLat, orderWritable.destinationLat) &&
        Objects.equals(this.destinationLon, orderWritable.destinationLon) &&
        Objects.equals(this.customerCount, orderWritable.customerCount) &&
        Objects.equals(this.customerId, orderWritable.customerId) &&
        Objects.equals(this.publicCustomerId, orderWritable.publicCustomerId) &&
        Objects.equals(this.customerName, orderWritable.customerName) &&
        Objects.equals(this.customerFirstName, orderWritable.customerFirstName) &&
        Objects.equals(this.customerLastName, orderWritable.customerLastName) &&
        Objects.equals(this.customerPhone, orderWritable.customerPhone) &&
        Objects.equals(this.customerEmail, orderWritable.customerEmail) &&
        Objects.equals(this.customerReferanceNumber, orderWritable.customerReferanceNumber) &&
        Objects.equals(this.language, orderWritable.language) &&
        Objects.equals(this.passengerId, orderWritable.passengerId) &&
        Objects.equals(this.passengerFirstName, orderWritable.passengerFirstName) &&
        Objects.equals(this.passengerLastName, orderWritable.passengerLastName) &&
        Objects.equals(this.passengerPhone, orderWritable.passengerPhone) &&
        Objects.equals(this.passengerEmail, orderWritable.passengerEmail) &&
        Objects.equals(this.paymentType, orderWritable.paymentType) &&
        Objects.equals(this.billingAccountId, orderWritable.billingAccountId) &&
        Objects.equals(this.billingReferanceNumber, orderWritable.billingReferanceNumber) &&
        Objects.equals(this.prepaid, orderWritable.prepaid) &&
        Objects.equals(this.priceListId, orderWritable.priceListId) &&
        Objects.equals(this.estimatePrice, orderWritable.estimatePrice) &&
        Objects.equals(this.contractPrice, orderWritable.contractPrice) &&
        Objects.equals(this.driverPrice, orderWritable.driverPrice) &&
        Objects.equals(this.vatTypeId, orderWritable.vatTypeId) &&
        Objects.equals(this.info, orderWritable.info) &&
        Objects.equals(this.driversInfo, orderWritable.driversInfo) &&
        Objects.equals(this.dispatcherInfo, orderWritable.dispatcherInfo) &&
        Objects.equals(this.flightNumber, orderWritable.flightNumber) &&
        Objects.equals(this.orderGroupId, orderWritable.orderGroupId) &&
        Objects.equals(this.orderGroupOrder, orderWritable.orderGroupOrder) &&
        Objects.equals(this.confirmationSmsCustomer, orderWritable.confirmationSmsCustomer) &&
        Objects.equals(this.confirmationSmsPassenger, orderWritable.confirmationSmsPassenger) &&
        Objects.equals(this.confirmationEmailCustomer, orderWritable.confirmationEmailCustomer) &&
        Objects.equals(this.confirmationEmailPassenger, orderWritable.confirmationEmailPassenger) &&
        Objects.equals(this.driversInfoSmsCustomer, orderWritable.driversInfoSmsCustomer) &&
        Objects.equals(this.driversInfoSmsPassenger, orderWritable.driversInfoSmsPassenger) &&
        Objects.equals(this.postReportCustomer, orderWritable.postReportCustomer) &&
        Objects.equals(this.postReportPassenger, orderWritable.postReportPassenger) &&
        Objects.equals(this.productId, orderWritable.productId) &&
        Objects.equals(this.repeatId, orderWritable.repeatId) &&
        Objects.equals(this.feetableTagId, orderWritable.feetableTagId) &&
        Objects.equals(this.customerCompanyInfo, orderWritable.customerCompanyInfo) &&
        Objects.equals(this.passengerCompanyInfo, orderWritable.passengerCompanyInfo) &&
        Objects.equals(this.actualStartTime, orderWritable.actualStartTime) &&
        Objects.equals(this.actualEndTime, orderWritable.actualEndTime) &&
        Objects.equals(this.includesExcessShare, orderWritable.includesExcessShare) &&
        Objects.equals(this.excessShareAmount, orderWritable.excessShareAmount) &&
        Objects.equals(this.dispatcherModified, orderWritable.dispatcherModified);
  }

  /**
   * Combines the field hashes in declaration order with the usual 31-multiplier scheme. Because
   * every field is mutable, changing one after the object is stored in a HashSet or used as a
   * HashMap key makes that entry unreachable by lookup.
   */
  @Override
  public int hashCode() {
    // Worked start: with id 5 and duedate null, 17 becomes 31*17+5 = 532, then 31*532+0 = 16492.
    // Each null field adds 0 but still multiplies the running value by 31.
    int result = 17;
    // Integer multiplication wraps silently on overflow. After a few dozen steps the result can be
    // negative, which is valid for a hash code.
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(duedate);
    result = 31 * result + Objects.hashCode(preOrder);
    result = 31 * result + Objects.hashCode(duration);
    result = 31 * result + Objects.hashCode(vehicleId);
    result = 31 * result + Objects.hashCode(driverId);
    result = 31 * result + Objects.hashCode(vehicleTypeId);
    result = 31 * result + Objects.hashCode(state);
    result = 31 * result + Objects.hashCode(areaId);
    result = 31 * result + Objects.hashCode(startAddress);
    result = 31 * result + Objects.hashCode(startLat);
    result = 31 * result + Objects.hashCode(startLon);
    result = 31 * result + Objects.hashCode(destinationAddress);
    result = 31 * result + Objects.hashCode(destinationLat);
    result = 31 * result + Objects.hashCode(destinationLon);
    result = 31 * result + Objects.hashCode(customerCount);
    result = 31 * result + Objects.hashCode(customerId);
    result = 31 * result + Objects.hashCode(publicCustomerId);
    result = 31 * result + Objects.hashCode(customerName);
    result = 31 * result + Objects.hashCode(customerFirstName);
    result = 31 * result + Objects.hashCode(customerLastName);
    result = 31 * result + Objects.hashCode(customerPhone);
    result = 31 * result + Objects.hashCode(customerEmail);
    result = 31 * result + Objects.hashCode(customerReferanceNumber);
    result = 31 * result + Objects.hashCode(language);
    result = 31 * result + Objects.hashCode(passengerId);
    result = 31 * result + Objects.hashCode(passengerFirstName);
    result = 31 * result + Objects.hashCode(passengerLastName);
    result = 31 * result + Objects.hashCode(passengerPhone);
    result = 31 * result + Objects.hashCode(passengerEmail);
    result = 31 * result + Objects.hashCode(paymentType);
    result = 31 * result + Objects.hashCode(billingAccountId);
    result = 31 * result + Objects.hashCode(billingReferanceNumber);
    result = 31 * result + Objects.hashCode(prepaid);
    result = 31 * result + Objects.hashCode(priceListId);
    result = 31 * result + Objects.hashCode(estimatePrice);
    result = 31 * result + Objects.hashCode(contractPrice);
    result = 31 * result + Objects.hashCode(driverPrice);
    result = 31 * result + Objects.hashCode(vatTypeId);
    result = 31 * result + Objects.hashCode(info);
    result = 31 * result + Objects.hashCode(driversInfo);
    result = 31 * result + Objects.hashCode(dispatcherInfo);
    result = 31 * result + Objects.hashCode(flightNumber);
    result = 31 * result + Objects.hashCode(orderGroupId);
    result = 31 * result + Objects.hashCode(orderGroupOrder);
    result = 31 * result + Objects.hashCode(confirmationSmsCustomer);
    result = 31 * result + Objects.hashCode(confirmationSmsPassenger);
    result = 31 * result + Objects.hashCode(confirmationEmailCustomer);
    result = 31 * result + Objects.hashCode(confirmationEmailPassenger);
    result = 31 * result + Objects.hashCode(driversInfoSmsCustomer);
    result = 31 * result + Objects.hashCode(driversInfoSmsPassenger);
    result = 31 * result + Objects.hashCode(postReportCustomer);
    result = 31 * result + Objects.hashCode(postReportPassenger);
    result = 31 * result + Objects.hashCode(productId);
    result = 31 * result + Objects.hashCode(repeatId);
    result = 31 * result + Objects.hashCode(feetableTagId);
    result = 31 * result + Objects.hashCode(customerCompanyInfo);
    result = 31 * result + Objects.hashCode(passengerCompanyInfo);
    result = 31 * result + Objects.hashCode(actualStartTime);
    result = 31 * result + Objects.hashCode(actualEndTime);
    result = 31 * result + Objects.hashCode(includesExcessShare);
    result = 31 * result + Objects.hashCode(excessShareAmount);
    // For a fresh instance, every field is null except dispatcherModified, whose Boolean.FALSE
    // hash is 1237. The result is therefore 17*31^63 + 1237, wrapped to 32 bits.
    result = 31 * result + Objects.hashCode(dispatcherModified);
    return result;
  }


  /**
   * Builds a multi-line dump with one "name: value" line per field, in declaration order, inside a
   * "class OrderWritable { }" wrapper.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The header uses the fixed class name, so a subclass prints the same header.
    sb.append("class OrderWritable {\n");
    
    // StringBuilder.append(Object) writes the literal text "null" for an unset field, so unset and
    // set fields both appear.
    sb.append("  id: ").append(id).append("\n");
    // A Date prints through Date.toString, which formats in the JVM's default time zone rather
    // than the JSON wire format.
    sb.append("  duedate: ").append(duedate).append("\n");
    sb.append("  preOrder: ").append(preOrder).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  vehicleId: ").append(vehicleId).append("\n");
    sb.append("  driverId: ").append(driverId).append("\n");
    sb.append("  vehicleTypeId: ").append(vehicleTypeId).append("\n");
    // Enums print their constant name, which is the same text Gson sends.
    sb.append("  state: ").append(state).append("\n");
    sb.append("  areaId: ").append(areaId).append("\n");
    sb.append("  startAddress: ").append(startAddress).append("\n");
    sb.append("  startLat: ").append(startLat).append("\n");
    sb.append("  startLon: ").append(startLon).append("\n");
    sb.append("  destinationAddress: ").append(destinationAddress).append("\n");
    sb.append("  destinationLat: ").append(destinationLat).append("\n");
    sb.append("  destinationLon: ").append(destinationLon).append("\n");
    sb.append("  customerCount: ").append(customerCount).append("\n");
    sb.append("  customerId: ").append(customerId).append("\n");
    sb.append("  publicCustomerId: ").append(publicCustomerId).append("\n");
    sb.append("  customerName: ").append(customerName).append("\n");
    sb.append("  customerFirstName: ").append(customerFirstName).append("\n");
    sb.append("  customerLastName: ").append(customerLastName).append("\n");
    // All customer and passenger contact fields are printed in full, so logging this object writes
    // those values into the log.
    sb.append("  customerPhone: ").append(customerPhone).append("\n");
    sb.append("  customerEmail: ").append(customerEmail).append("\n");
    sb.append("  customerReferanceNumber: ").append(customerReferanceNumber).append("\n");
    sb.append("  language: ").append(language).append("\n");
    sb.append("  passengerId: ").append(passengerId).append("\n");
    sb.append("  passengerFirstName: ").append(passengerFirstName).append("\n");
    sb.append("  passengerLastName: ").append(passengerLastName).append("\n");
    sb.append("  passengerPhone: ").append(passengerPhone).append("\n");
    sb.append("  passengerEmail: ").append(passengerEmail).append("\n");
    sb.append("  paymentType: ").append(paymentType).append("\n");
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  billingReferanceNumber: ").append(billingReferanceNumber).append("\n");
    sb.append("  prepaid: ").append(prepaid).append("\n");
    sb.append("  priceListId: ").append(priceListId).append("\n");
    sb.append("  estimatePrice: ").append(estimatePrice).append("\n");
    sb.append("  contractPrice: ").append(contractPrice).append("\n");
    sb.append("  driverPrice: ").append(driverPrice).append("\n");
    sb.append("  vatTypeId: ").append(vatTypeId).append("\n");
    sb.append("  info: ").append(info).append("\n");
    sb.append("  driversInfo: ").append(driversInfo).append("\n");
    sb.append("  dispatcherInfo: ").append(dispatcherInfo).append("\n");
    sb.append("  flightNumber: ").append(flightNumber).append("\n");
    sb.append("  orderGroupId: ").append(orderGroupId).append("\n");
    sb.append("  orderGroupOrder: ").append(orderGroupOrder).append("\n");
    sb.append("  confirmationSmsCustomer: ").append(confirmationSmsCustomer).append("\n");
    sb.append("  confirmationSmsPassenger: ").append(confirmationSmsPassenger).append("\n");
    sb.append("  confirmationEmailCustomer: ").append(confirmationEmailCustomer).append("\n");
    sb.append("  confirmationEmailPassenger: ").append(confirmationEmailPassenger).append("\n");
    sb.append("  driversInfoSmsCustomer: ").append(driversInfoSmsCustomer).append("\n");
    sb.append("  driversInfoSmsPassenger: ").append(driversInfoSmsPassenger).append("\n");
    sb.append("  postReportCustomer: ").append(postReportCustomer).append("\n");
    sb.append("  postReportPassenger: ").append(postReportPassenger).append("\n");
    sb.append("  productId: ").append(productId).append("\n");
    sb.append("  repeatId: ").append(repeatId).append("\n");
    sb.append("  feetableTagId: ").append(feetableTagId).append("\n");
    sb.append("  customerCompanyInfo: ").append(customerCompanyInfo).append("\n");
    sb.append("  passengerCompanyInfo: ").append(passengerCompanyInfo).append("\n");
    sb.append("  actualStartTime: ").append(actualStartTime).append("\n");
    sb.append("  actualEndTime: ").append(actualEndTime).append("\n");
    sb.append("  includesExcessShare: ").append(includesExcessShare).append("\n");
    sb.append("  excessShareAmount: ").append(excessShareAmount).append("\n");
    sb.append("  dispatcherModified: ").append(dispatcherModified).append("\n");
    // The closing brace line ends with a newline as well, so concatenated dumps each start on a
    // fresh line.
    sb.append("}\n");
    return sb.toString();
  }
}

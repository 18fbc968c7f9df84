/*
 * Converts between JSON text and the client's model classes using Gson, and holds the shared date
 * handling used while reading. A static initializer configures one public GsonBuilder: null fields
 * are written out, Dates are written with an ISO-style pattern, and Dates are read by a custom
 * deserializer that tries a date-time pattern, then a date-only pattern, then gives null. getGson
 * builds a fresh Gson from that builder on every call, and serialize, deserializeToList and
 * deserializeToObject each go through it. The two deserialize methods first turn a Class into a
 * Gson Type by comparing its simple name, ignoring case, against a fixed chain of model names, and
 * fall back to Object when nothing matches.
 */
package org.openapitools.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.openapitools.client.model.Availability;
import org.openapitools.client.model.AvailabilitySuggestions;
import org.openapitools.client.model.Bill;
import org.openapitools.client.model.BillCollection;
import org.openapitools.client.model.BillCollectionAllOf;
import org.openapitools.client.model.BillRow;
import org.openapitools.client.model.BillableOrder;
import org.openapitools.client.model.BillableOrdersCollection;
import org.openapitools.client.model.BillableOrdersCollectionAllOf;
import org.openapitools.client.model.BillingListItem;
import org.openapitools.client.model.BillingListItemCollection;
import org.openapitools.client.model.BillingListItemCollectionAllOf;
import org.openapitools.client.model.BillingShop;
import org.openapitools.client.model.BookingConfirmation;
import org.openapitools.client.model.CarLocation;
import org.openapitools.client.model.CarsLocationsCollection;
import org.openapitools.client.model.Channel;
import org.openapitools.client.model.ChannelCollection;
import org.openapitools.client.model.ChannelCollectionAllOf;
import org.openapitools.client.model.ChannelRestriction;
import org.openapitools.client.model.ChannelRestrictionCollection;
import org.openapitools.client.model.ChannelRestrictionCollectionAllOf;
import org.openapitools.client.model.ChannelRestrictionSuccessObject;
import org.openapitools.client.model.Checklist;
import org.openapitools.client.model.ChecklistCollection;
import org.openapitools.client.model.ChecklistCollectionAllOf;
import org.openapitools.client.model.ChecklistMainCategory;
import org.openapitools.client.model.ChecklistSubCategory;
import org.openapitools.client.model.CollectionBase;
import org.openapitools.client.model.CompanyConfig;
import org.openapitools.client.model.Customer;
import org.openapitools.client.model.CustomersCollection;
import org.openapitools.client.model.CustomersCollectionAllOf;
import org.openapitools.client.model.Driver;
import org.openapitools.client.model.DriverCollection;
import org.openapitools.client.model.DriverCollectionAllOf;
import org.openapitools.client.model.DriverLogin;
import org.openapitools.client.model.DriverShift;
import org.openapitools.client.model.DriverShiftBreak;
import org.openapitools.client.model.DriverShiftBreakCollection;
import org.openapitools.client.model.DriverShiftBreakCollectionAllOf;
import org.openapitools.client.model.DriverShiftBreakReadable;
import org.openapitools.client.model.DriverShiftCollection;
import org.openapitools.client.model.DriverShiftCollectionAllOf;
import org.openapitools.client.model.DriverShiftReportChecklist;
import org.openapitools.client.model.DriverShiftReportItem;
import org.openapitools.client.model.DriverShiftReportItemCollection;
import org.openapitools.client.model.DriverShiftReportItemCollectionAllOf;
import org.openapitools.client.model.DriverShiftReportList;
import org.openapitools.client.model.DriverShiftReportTravels;
import org.openapitools.client.model.DriverShiftSummary;
import org.openapitools.client.model.DriverShiftSummaryIncome;
import org.openapitools.client.model.DriverShiftSummaryPaymentSpecification;
import org.openapitools.client.model.DriverShiftSummaryWorkingHours;
import org.openapitools.client.model.DriverShiftTravel;
import org.openapitools.client.model.DriverShiftTravelCollection;
import org.openapitools.client.model.DriverShiftTravelCollectionAllOf;
import org.openapitools.client.model.ErrorObject;
import org.openapitools.client.model.FeetableTag;
import org.openapitools.client.model.FeetableTagsCollection;
import org.openapitools.client.model.FeetableTagsCollectionAllOf;
import org.openapitools.client.model.FirebaseInfo;
import org.openapitools.client.model.Icon;
import org.openapitools.client.model.IconCollection;
import org.openapitools.client.model.IconCollectionAllOf;
import org.openapitools.client.model.InlineObject;
import org.openapitools.client.model.InlineObject1;
import org.openapitools.client.model.InlineObject10;
import org.openapitools.client.model.InlineObject11;
import org.openapitools.client.model.InlineObject12;
import org.openapitools.client.model.InlineObject2;
import org.openapitools.client.model.InlineObject3;
import org.openapitools.client.model.InlineObject4;
import org.openapitools.client.model.InlineObject5;
import org.openapitools.client.model.InlineObject6;
import org.openapitools.client.model.InlineObject7;
import org.openapitools.client.model.InlineObject8;
import org.openapitools.client.model.InlineObject9;
import org.openapitools.client.model.InternalVehicles;
import org.openapitools.client.model.LatLng;
import org.openapitools.client.model.LineItems;
import org.openapitools.client.model.MetaDataLineItem;
import org.openapitools.client.model.MunicipalCardNumber;
import org.openapitools.client.model.MunicipalOrderAmountTable;
import org.openapitools.client.model.NotificationStateInformation;
import org.openapitools.client.model.OrderGroup;
import org.openapitools.client.model.OrderReadable;
import org.openapitools.client.model.OrderValidateResponse;
import org.openapitools.client.model.OrderWritable;
import org.openapitools.client.model.Payment;
import org.openapitools.client.model.PaymentsCollection;
import org.openapitools.client.model.PaymentsCollectionAllOf;
import org.openapitools.client.model.PointOfInterest;
import org.openapitools.client.model.PointOfInterestCollection;
import org.openapitools.client.model.PointOfInterestCollectionAllOf;
import org.openapitools.client.model.PriceEstimate;
import org.openapitools.client.model.PriceEstimateExtra;
import org.openapitools.client.model.PriceEstimateGet;
import org.openapitools.client.model.PriceEstimateGetOption;
import org.openapitools.client.model.PriceEstimationCollection;
import org.openapitools.client.model.PriceEstimationCollectionAllOf;
import org.openapitools.client.model.PriceEstimationGroup;
import org.openapitools.client.model.PriceEstimationGroupClass;
import org.openapitools.client.model.PriceEstimationGroupGet;
import org.openapitools.client.model.PriceEstimations;
import org.openapitools.client.model.PriceList;
import org.openapitools.client.model.PriceListArea;
import org.openapitools.client.model.PriceListAreaCollection;
import org.openapitools.client.model.PriceListAreaCollectionAllOf;
import org.openapitools.client.model.PriceListAreaPoint;
import org.openapitools.client.model.PriceListAreaRequirement;
import org.openapitools.client.model.PriceListAreaRequirementsCollection;
import org.openapitools.client.model.PriceListAreaRequirementsCollectionAllOf;
import org.openapitools.client.model.PriceListCollection;
import org.openapitools.client.model.PriceListCollectionAllOf;
import org.openapitools.client.model.PriceListData;
import org.openapitools.client.model.PriceListDataCollection;
import org.openapitools.client.model.PriceListDataCollectionAllOf;
import org.openapitools.client.model.PriceListListing;
import org.openapitools.client.model.PriceListListingCollection;
import org.openapitools.client.model.PriceListListingCollectionAllOf;
import org.openapitools.client.model.Product;
import org.openapitools.client.model.ProductAreaRequirement;
import org.openapitools.client.model.ProductCollection;
import org.openapitools.client.model.ProductCollectionAllOf;
import org.openapitools.client.model.ProductData;
import org.openapitools.client.model.PublicCustomer;
import org.openapitools.client.model.PublicCustomerAssociationCustomer;
import org.openapitools.client.model.PublicCustomerAssociationCustomersCollection;
import org.openapitools.client.model.PublicCustomerAssociationCustomersCollectionAllOf;
import org.openapitools.client.model.PublicOrder;
import org.openapitools.client.model.PublicOrderAppUser;
import org.openapitools.client.model.PublicOrderCarLocation;
import org.openapitools.client.model.PublicOrderCollection;
import org.openapitools.client.model.PublicOrderCollectionAllOf;
import org.openapitools.client.model.ReadableOrderCollection;
import org.openapitools.client.model.ReadableOrderCollectionAllOf;
import org.openapitools.client.model.SalaryType;
import org.openapitools.client.model.SalaryTypeCollection;
import org.openapitools.client.model.SalaryTypeCollectionAllOf;
import org.openapitools.client.model.ShopOrder;
import org.openapitools.client.model.ShopPriceEstimateGet;
import org.openapitools.client.model.ShopProduct;
import org.openapitools.client.model.ShopProductsCollection;
import org.openapitools.client.model.ShopProductsCollectionAllOf;
import org.openapitools.client.model.StatusUpdate;
import org.openapitools.client.model.SuccessObject;
import org.openapitools.client.model.TaxLines;
import org.openapitools.client.model.TaxiOrder;
import org.openapitools.client.model.TaxiOrderCollection;
import org.openapitools.client.model.TaxiOrderCollectionAllOf;
import org.openapitools.client.model.TimeEstimate;
import org.openapitools.client.model.Token;
import org.openapitools.client.model.TokenCollection;
import org.openapitools.client.model.TokenCollectionAllOf;
import org.openapitools.client.model.UserCredit;
import org.openapitools.client.model.VatType;
import org.openapitools.client.model.VatTypesCollection;
import org.openapitools.client.model.VatTypesCollectionAllOf;
import org.openapitools.client.model.Vehicle;
import org.openapitools.client.model.VehicleAvailabilityPost;
import org.openapitools.client.model.VehicleCollection;
import org.openapitools.client.model.VehicleCollectionAllOf;
import org.openapitools.client.model.VehicleInformation;
import org.openapitools.client.model.VehicleToken;
import org.openapitools.client.model.VehicleType;
import org.openapitools.client.model.VehicleTypeTimeAndPriceEstimate;
import org.openapitools.client.model.VehicleTypeTimeAndPriceEstimateCollection;
import org.openapitools.client.model.VehicleTypeTimeAndPriceEstimateCollectionAllOf;
import org.openapitools.client.model.VehicleTypeTimeEstimate;
import org.openapitools.client.model.VehicleTypeTimeEstimateCollection;
import org.openapitools.client.model.VehicleTypeTimeEstimateCollectionAllOf;
import org.openapitools.client.model.VehicleTypesCollection;
import org.openapitools.client.model.VehicleTypesCollectionAllOf;
import org.openapitools.client.model.VehiclesByCompanyIdCollection;
import org.openapitools.client.model.VehiclesByCompanyIdCollectionAllOf;
import org.openapitools.client.model.WpShopProduct;
import org.openapitools.client.model.WpShopProductsCollection;
import org.openapitools.client.model.WpShopProductsCollectionAllOf;
import org.openapitools.client.model.WritableOrderCollection;
import org.openapitools.client.model.WritableOrderCollectionAllOf;

/**
 * Helper class isolating logic related to deserialisation
 */
public class JsonUtil {

    /**
     * The Date deserializer below tries this date-time pattern first: four-digit year, month and
     * day joined by hyphens, a single space, then 24-hour hours, minutes and seconds. It is a
     * public, static, mutable formatter shared by every Gson that getGson builds. A change to its
     * pattern, leniency or time zone made elsewhere therefore alters how every later Date is read.
     * No time zone is set on it, so parsed text is taken as local time in the JVM default zone.
     */
    public static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Date-only fallback pattern, consulted only after the date-time pattern has thrown
     * ParseException. It has no time fields, so a value read through it lands on midnight of that
     * day in the JVM default time zone. Like dateformat, it is public, static and shared, and any
     * change made to it is seen by every later read.
     */
    public static SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Single builder from which every Gson returned by getGson is created. It is public and
     * nothing here replaces it after the static block. Type adapters or settings added to it later
     * by other code therefore take effect on the next getGson call, while Gson instances already
     * created keep the configuration they were built with.
     */
    public static GsonBuilder gsonBuilder;
    static {
        // Built once when the class is initialised, before any method here can run. The null and
        // date settings below are therefore in place for the very first serialize or deserialize
        // call.
        gsonBuilder = new GsonBuilder();
        // Makes toJson write fields whose value is null as explicit JSON null entries instead of
        // leaving them out. Serializing a model with an unset field therefore still puts that
        // field name in the output text.
        gsonBuilder.serializeNulls();
        // Sets the pattern used by Gson's built-in Date adapter. The deserializer registered next
        // handles reading only, so writing a Date falls through to the adapter configured here and
        // produces text with a 'T' separator, milliseconds and a numeric zone offset. Reading
        // never uses this pattern. Such text reaches the custom deserializer, fails the first
        // pattern at the 'T' and is then cut down to its date part by the second pattern.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Registered for exactly java.util.Date. registerTypeAdapter does not extend to subclasses
        // such as java.sql.Date or Timestamp, which keep Gson's own handling. The anonymous
        // deserializer reads the two static fields on each call, so it parses with whatever
        // formatter objects those fields hold at that moment, including any settings changed on
        // them since the class was initialised.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            // Turns one JSON element into a Date by trying the two patterns in a fixed order,
            // date-time first and date-only second, and returns null when neither parses. Gson
            // itself returns null for a JSON null without calling this method. An unparseable
            // string never raises JsonParseException here, so a malformed value and an absent one
            // both end up as null in the field. An element that is a JSON object makes getAsString
            // throw before either pattern is tried.
            @Override
        public Date deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
            // The date-time pattern has to come first because the date-only pattern also succeeds
            // on date-time text: it reads the date and ignores the rest, dropping the time of day.
            // If the two attempts were swapped, every value would lose its time component.
            try {
                // DateFormat.parse(String) reads from the start of the text and may stop before
                // the end. Trailing text after the seconds field, such as a fraction or a zone
                // suffix, is therefore ignored rather than rejected. The formatter is lenient by
                // default, so an out-of-range field such as month 13 rolls over into the following
                // year instead of failing.
                return dateformat.parse(json.getAsString());
            } catch (ParseException e) {
            }
            // Reached only when the first parse threw ParseException. That exception is swallowed
            // so that control falls through to the date-only pattern.
            try {
                // Accepts any text that begins with a year, month and day joined by hyphens,
                // including the 'T'-separated form that Gson writes with the setDateFormat
                // pattern. Only the leading date part is kept, and the result is midnight in the
                // default time zone. Text that uses slashes fails here as well, because the year
                // field stops at the first slash and the pattern then expects a hyphen.
                return dateformat2.parse(json.getAsString());
            } catch (ParseException e) {
            }
            // Both patterns failed, for example on a bare time with no date, on text in another
            // layout, or on a JSON number such as an epoch count (whose long run of digits is all
            // read as the year, after which no hyphen follows). Null is returned instead of
            // throwing. Gson stores that null in the target field, and serialize would later write
            // it back out as JSON null because of serializeNulls.
            return null;
        }
    });
}
    /**
     * Builds a new Gson from the shared builder on each call. Every serialize and deserialize call
     * therefore assembles Gson's adapter factories again and starts with an empty adapter cache. A
     * Gson obtained earlier and kept by a caller does not pick up adapters that are added to
     * gsonBuilder after it was created.
     */
    public static Gson getGson() {
        return gsonBuilder.create();
    }

    /**
     * Writes any object to JSON through a freshly built Gson, with null fields included and Dates
     * in the setDateFormat pattern. The fields written are those of the argument's runtime class,
     * not of a declared type. A null argument produces the text null rather than an exception.
     */
    public static String serialize(Object obj) {
        return getGson().toJson(obj);
    }

    /**
     * Reads a JSON array into a List whose element type comes from getListTypeForDeserialization.
     * The generic T is unchecked and inferred from the caller's assignment. Assigning the result
     * to a List of the wrong element type therefore compiles, and fails with ClassCastException
     * only when an element is used. For a class whose simple name matches none of the models, the
     * elements come back as Gson's generic maps, lists, strings, doubles and booleans.
     */
    public static <T> T deserializeToList(String jsonString, Class cls) {
        // Gson returns null for null or empty input text instead of throwing, so callers must
        // handle a null list. Malformed JSON, or a top-level object where an array is expected,
        // surfaces as a JsonSyntaxException from fromJson.
        return getGson().fromJson(jsonString, getListTypeForDeserialization(cls));
    }

    /**
     * Reads a single JSON value into the model type chosen by getTypeForDeserialization. As in the
     * list variant, T is inferred from the caller and unchecked, so the call compiles whatever the
     * type of the target variable is. When the class name is not a known model, the result is what
     * Gson builds for Object: a map for a JSON object, a list for an array, and a double for any
     * number.
     */
    public static <T> T deserializeToObject(String jsonString, Class cls) {
        // Passing the resolved Type rather than cls sends the call through the same name lookup as
        // the list method. A class from another package whose simple name matches a model is
        // therefore read as that model, not as itself.
        return getGson().fromJson(jsonString, getTypeForDeserialization(cls));
    }

    /**
     * Maps a class to the Type of a List of the matching model by comparing only the simple class
     * name, ignoring case, against each model name in turn; the first match returns at once. The
     * package is never consulted, so any class whose simple name equals a model name in any letter
     * case maps to that model. A name that matches nothing gives List of Object. Lookup time grows
     * with how far down the chain a name sits, since every earlier comparison runs first.
     */
    static public Type getListTypeForDeserialization(Class cls) {
        // getSimpleName drops the package and any enclosing class, so a nested class called Token
        // inside some other class also yields Token here. A null cls throws NullPointerException
        // at this call, before any comparison runs.
        String className = cls.getSimpleName();

        // Each test compares the whole simple name, not a prefix, so this test is false for
        // AvailabilitySuggestions. No two model names differ only in case, so at most one branch
        // can match, and the order of the tests affects speed but not the result. The trailing
        // braces create an anonymous TypeToken subclass, which keeps the List's element type past
        // erasure so that Gson receives it.
        if ("Availability".equalsIgnoreCase(className))
            return new TypeToken<List<Availability>>(){}.getType();

        if ("AvailabilitySuggestions".equalsIgnoreCase(className))
            return new TypeToken<List<AvailabilitySuggestions>>(){}.getType();

        // For a simple name of BillCollection this test is false, because the two strings differ
        // in length, and a later test picks it up. Bill, BillCollection and BillCollectionAllOf
        // therefore each select their own element type. A class whose simple name is bill in lower
        // case still matches here.
        if ("Bill".equalsIgnoreCase(className))
            return new TypeToken<List<Bill>>(){}.getType();

        if ("BillCollection".equalsIgnoreCase(className))
            return new TypeToken<List<BillCollection>>(){}.getType();

        if ("BillCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<BillCollectionAllOf>>(){}.getType();

        if ("BillRow".equalsIgnoreCase(className))
            return new TypeToken<List<BillRow>>(){}.getType();

        if ("BillableOrder".equalsIgnoreCase(className))
            return new TypeToken<List<BillableOrder>>(){}.getType();

        // The collection name puts Orders in the plural while the element model is BillableOrder.
        // A class named BillableOrderCollection, in the singular, matches no branch and is read as
        // List of Object.
        if ("BillableOrdersCollection".equalsIgnoreCase(className))
            return new TypeToken<List<BillableOrdersCollection>>(){}.getType();

        if ("BillableOrdersCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<BillableOrdersCollectionAllOf>>(){}.getType();

        if ("BillingListItem".equalsIgnoreCase(className))
            return new TypeToken<List<BillingListItem>>(){}.getType();

        if ("BillingListItemCollection".equalsIgnoreCase(className))
            return new TypeToken<List<BillingListItemCollection>>(){}.getType();

        if ("BillingListItemCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<BillingListItemCollectionAllOf>>(){}.getType();

        if ("BillingShop".equalsIgnoreCase(className))
            return new TypeToken<List<BillingShop>>(){}.getType();

        if ("BookingConfirmation".equalsIgnoreCase(className))
            return new TypeToken<List<BookingConfirmation>>(){}.getType();

        // CarLocation and CarsLocationsCollection differ by more than a suffix, so the collection
        // model is found only by its own test below. For the List of CarLocation built here, Gson
        // skips JSON keys that have no matching field and leaves fields absent from the text at
        // their defaults.
        if ("CarLocation".equalsIgnoreCase(className))
            return new TypeToken<List<CarLocation>>(){}.getType();

        if ("CarsLocationsCollection".equalsIgnoreCase(className))
            return new TypeToken<List<CarsLocationsCollection>>(){}.getType();

        if ("Channel".equalsIgnoreCase(className))
            return new TypeToken<List<Channel>>(){}.getType();

        if ("ChannelCollection".equalsIgnoreCase(className))
            return new TypeToken<List<ChannelCollection>>(){}.getType();

        if ("ChannelCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<ChannelCollectionAllOf>>(){}.getType();

        if ("ChannelRestriction".equalsIgnoreCase(className))
            return new TypeToken<List<ChannelRestriction>>(){}.getType();

        if ("ChannelRestrictionCollection".equalsIgnoreCase(className))
            return new TypeToken<List<ChannelRestrictionCollection>>(){}.getType();

        if ("ChannelRestrictionCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<ChannelRestrictionCollectionAllOf>>(){}.getType();

        // This name and the plain SuccessObject further down are separate entries. Ending in
        // SuccessObject is not enough to match the later test, because the comparison covers the
        // whole name.
        if ("ChannelRestrictionSuccessObject".equalsIgnoreCase(className))
            return new TypeToken<List<ChannelRestrictionSuccessObject>>(){}.getType();

        if ("Checklist".equalsIgnoreCase(className))
            return new TypeToken<List<Checklist>>(){}.getType();

        if ("ChecklistCollection".equalsIgnoreCase(className))
            return new TypeToken<List<ChecklistCollection>>(){}.getType();

        if ("ChecklistCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<ChecklistCollectionAllOf>>(){}.getType();

        if ("ChecklistMainCategory".equalsIgnoreCase(className))
            return new TypeToken<List<ChecklistMainCategory>>(){}.getType();

        if ("ChecklistSubCategory".equalsIgnoreCase(className))
            return new TypeToken<List<ChecklistSubCategory>>(){}.getType();

        // CollectionBase is matched like any other model, so a list request for it yields elements
        // of exactly that class. Gson builds each element from the declared element type, not from
        // the JSON content, so a JSON key with no matching field in CollectionBase is skipped
        // while reading.
        if ("CollectionBase".equalsIgnoreCase(className))
            return new TypeToken<List<CollectionBase>>(){}.getType();

        if ("CompanyConfig".equalsIgnoreCase(className))
            return new TypeToken<List<CompanyConfig>>(){}.getType();

        if ("Customer".equalsIgnoreCase(className))
            return new TypeToken<List<Customer>>(){}.getType();

        if ("CustomersCollection".equalsIgnoreCase(className))
            return new TypeToken<List<CustomersCollection>>(){}.getType();

        if ("CustomersCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<CustomersCollectionAllOf>>(){}.getType();

        // Worked trace: deserializeToList(text, Driver.class) takes the simple name Driver, fails
        // every earlier test, matches here and returns List of Driver. DriverCollection,
        // DriverLogin and the DriverShift names each fail this test and continue to their own
        // branches below.
        if ("Driver".equalsIgnoreCase(className))
            return new TypeToken<List<Driver>>(){}.getType();

        if ("DriverCollection".equalsIgnoreCase(className))
            return new TypeToken<List<DriverCollection>>(){}.getType();

        if ("DriverCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<DriverCollectionAllOf>>(){}.getType();

        if ("DriverLogin".equalsIgnoreCase(className))
            return new TypeToken<List<DriverLogin>>(){}.getType();

        if ("DriverShift".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShift>>(){}.getType();

        if ("DriverShiftBreak".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftBreak>>(){}.getType();

        if ("DriverShiftBreakCollection".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftBreakCollection>>(){}.getType();

        if ("DriverShiftBreakCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftBreakCollectionAllOf>>(){}.getType();

        // DriverShiftBreak has already returned above, so this test is reached only by other
        // names. The Readable suffix must be present in the simple name for this branch to apply.
        if ("DriverShiftBreakReadable".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftBreakReadable>>(){}.getType();

        if ("DriverShiftCollection".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftCollection>>(){}.getType();

        if ("DriverShiftCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftCollectionAllOf>>(){}.getType();

        if ("DriverShiftReportChecklist".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftReportChecklist>>(){}.getType();

        if ("DriverShiftReportItem".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftReportItem>>(){}.getType();

        if ("DriverShiftReportItemCollection".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftReportItemCollection>>(){}.getType();

        if ("DriverShiftReportItemCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftReportItemCollectionAllOf>>(){}.getType();

        if ("DriverShiftReportList".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftReportList>>(){}.getType();

        if ("DriverShiftReportTravels".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftReportTravels>>(){}.getType();

        if ("DriverShiftSummary".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftSummary>>(){}.getType();

        if ("DriverShiftSummaryIncome".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftSummaryIncome>>(){}.getType();

        if ("DriverShiftSummaryPaymentSpecification".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftSummaryPaymentSpecification>>(){}.getType();

        if ("DriverShiftSummaryWorkingHours".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftSummaryWorkingHours>>(){}.getType();

        if ("DriverShiftTravel".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftTravel>>(){}.getType();

        if ("DriverShiftTravelCollection".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftTravelCollection>>(){}.getType();

        if ("DriverShiftTravelCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<DriverShiftTravelCollectionAllOf>>(){}.getType();

        if ("ErrorObject".equalsIgnoreCase(className))
            return new TypeToken<List<ErrorObject>>(){}.getType();

        if ("FeetableTag".equalsIgnoreCase(className))
            return new TypeToken<List<FeetableTag>>(){}.getType();

        if ("FeetableTagsCollection".equalsIgnoreCase(className))
            return new TypeToken<List<FeetableTagsCollection>>(){}.getType();

        if ("FeetableTagsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<FeetableTagsCollectionAllOf>>(){}.getType();

        if ("FirebaseInfo".equalsIgnoreCase(className))
            return new TypeToken<List<FirebaseInfo>>(){}.getType();

        if ("Icon".equalsIgnoreCase(className))
            return new TypeToken<List<Icon>>(){}.getType();

        if ("IconCollection".equalsIgnoreCase(className))
            return new TypeToken<List<IconCollection>>(){}.getType();

        if ("IconCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<IconCollectionAllOf>>(){}.getType();

        // The InlineObject names are checked in text order: InlineObject, then 1, 10, 11 and 12,
        // then 2 through 9. The order affects speed only, because whole-string matching stops
        // InlineObject1 from catching InlineObject10 or InlineObject12.
        if ("InlineObject".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject>>(){}.getType();

        if ("InlineObject1".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject1>>(){}.getType();

        if ("InlineObject10".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject10>>(){}.getType();

        if ("InlineObject11".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject11>>(){}.getType();

        if ("InlineObject12".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject12>>(){}.getType();

        if ("InlineObject2".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject2>>(){}.getType();

        if ("InlineObject3".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject3>>(){}.getType();

        if ("InlineObject4".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject4>>(){}.getType();

        if ("InlineObject5".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject5>>(){}.getType();

        if ("InlineObject6".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject6>>(){}.getType();

        if ("InlineObject7".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject7>>(){}.getType();

        if ("InlineObject8".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject8>>(){}.getType();

        if ("InlineObject9".equalsIgnoreCase(className))
            return new TypeToken<List<InlineObject9>>(){}.getType();

        if ("InternalVehicles".equalsIgnoreCase(className))
            return new TypeToken<List<InternalVehicles>>(){}.getType();

        // Because matching ignores case, a class whose simple name is written LATLNG or latlng is
        // also read as a list of LatLng.
        if ("LatLng".equalsIgnoreCase(className))
            return new TypeToken<List<LatLng>>(){}.getType();

        if ("LineItems".equalsIgnoreCase(className))
            return new TypeToken<List<LineItems>>(){}.getType();

        if ("MetaDataLineItem".equalsIgnoreCase(className))
            return new TypeToken<List<MetaDataLineItem>>(){}.getType();

        if ("MunicipalCardNumber".equalsIgnoreCase(className))
            return new TypeToken<List<MunicipalCardNumber>>(){}.getType();

        if ("MunicipalOrderAmountTable".equalsIgnoreCase(className))
            return new TypeToken<List<MunicipalOrderAmountTable>>(){}.getType();

        if ("NotificationStateInformation".equalsIgnoreCase(className))
            return new TypeToken<List<NotificationStateInformation>>(){}.getType();

        if ("OrderGroup".equalsIgnoreCase(className))
            return new TypeToken<List<OrderGroup>>(){}.getType();

        // OrderReadable here and ReadableOrderCollection below put the same words in opposite
        // order. A class named OrderReadableCollection matches neither and falls through to List
        // of Object.
        if ("OrderReadable".equalsIgnoreCase(className))
            return new TypeToken<List<OrderReadable>>(){}.getType();

        if ("OrderValidateResponse".equalsIgnoreCase(className))
            return new TypeToken<List<OrderValidateResponse>>(){}.getType();

        if ("OrderWritable".equalsIgnoreCase(className))
            return new TypeToken<List<OrderWritable>>(){}.getType();

        // Payment and PaymentsCollection differ by the plural s as well as by the suffix. A class
        // named PaymentCollection, in the singular, matches neither and falls to the List of
        // Object default.
        if ("Payment".equalsIgnoreCase(className))
            return new TypeToken<List<Payment>>(){}.getType();

        if ("PaymentsCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PaymentsCollection>>(){}.getType();

        if ("PaymentsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PaymentsCollectionAllOf>>(){}.getType();

        if ("PointOfInterest".equalsIgnoreCase(className))
            return new TypeToken<List<PointOfInterest>>(){}.getType();

        if ("PointOfInterestCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PointOfInterestCollection>>(){}.getType();

        if ("PointOfInterestCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PointOfInterestCollectionAllOf>>(){}.getType();

        // PriceEstimate and PriceEstimations use different stems, Estimate and Estimation. A class
        // named PriceEstimates therefore matches no branch and is read as List of Object.
        if ("PriceEstimate".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimate>>(){}.getType();

        if ("PriceEstimateExtra".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimateExtra>>(){}.getType();

        if ("PriceEstimateGet".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimateGet>>(){}.getType();

        if ("PriceEstimateGetOption".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimateGetOption>>(){}.getType();

        if ("PriceEstimationCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimationCollection>>(){}.getType();

        if ("PriceEstimationCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimationCollectionAllOf>>(){}.getType();

        if ("PriceEstimationGroup".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimationGroup>>(){}.getType();

        if ("PriceEstimationGroupClass".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimationGroupClass>>(){}.getType();

        if ("PriceEstimationGroupGet".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimationGroupGet>>(){}.getType();

        if ("PriceEstimations".equalsIgnoreCase(className))
            return new TypeToken<List<PriceEstimations>>(){}.getType();

        // PriceList opens a run of names that share that stem. Each test is a full comparison, so
        // PriceList matches only here and never shadows PriceListArea, PriceListData or
        // PriceListListing below, even though it is checked before them.
        if ("PriceList".equalsIgnoreCase(className))
            return new TypeToken<List<PriceList>>(){}.getType();

        if ("PriceListArea".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListArea>>(){}.getType();

        if ("PriceListAreaCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListAreaCollection>>(){}.getType();

        if ("PriceListAreaCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListAreaCollectionAllOf>>(){}.getType();

        if ("PriceListAreaPoint".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListAreaPoint>>(){}.getType();

        if ("PriceListAreaRequirement".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListAreaRequirement>>(){}.getType();

        if ("PriceListAreaRequirementsCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListAreaRequirementsCollection>>(){}.getType();

        if ("PriceListAreaRequirementsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListAreaRequirementsCollectionAllOf>>(){}.getType();

        if ("PriceListCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListCollection>>(){}.getType();

        if ("PriceListCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListCollectionAllOf>>(){}.getType();

        if ("PriceListData".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListData>>(){}.getType();

        if ("PriceListDataCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListDataCollection>>(){}.getType();

        if ("PriceListDataCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListDataCollectionAllOf>>(){}.getType();

        if ("PriceListListing".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListListing>>(){}.getType();

        if ("PriceListListingCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListListingCollection>>(){}.getType();

        if ("PriceListListingCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PriceListListingCollectionAllOf>>(){}.getType();

        // A class named Products, in the plural, is not in the chain and gets List of Object. Its
        // elements are then maps rather than Product instances.
        if ("Product".equalsIgnoreCase(className))
            return new TypeToken<List<Product>>(){}.getType();

        if ("ProductAreaRequirement".equalsIgnoreCase(className))
            return new TypeToken<List<ProductAreaRequirement>>(){}.getType();

        if ("ProductCollection".equalsIgnoreCase(className))
            return new TypeToken<List<ProductCollection>>(){}.getType();

        if ("ProductCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<ProductCollectionAllOf>>(){}.getType();

        if ("ProductData".equalsIgnoreCase(className))
            return new TypeToken<List<ProductData>>(){}.getType();

        if ("PublicCustomer".equalsIgnoreCase(className))
            return new TypeToken<List<PublicCustomer>>(){}.getType();

        if ("PublicCustomerAssociationCustomer".equalsIgnoreCase(className))
            return new TypeToken<List<PublicCustomerAssociationCustomer>>(){}.getType();

        if ("PublicCustomerAssociationCustomersCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PublicCustomerAssociationCustomersCollection>>(){}.getType();

        if ("PublicCustomerAssociationCustomersCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PublicCustomerAssociationCustomersCollectionAllOf>>(){}.getType();

        if ("PublicOrder".equalsIgnoreCase(className))
            return new TypeToken<List<PublicOrder>>(){}.getType();

        if ("PublicOrderAppUser".equalsIgnoreCase(className))
            return new TypeToken<List<PublicOrderAppUser>>(){}.getType();

        if ("PublicOrderCarLocation".equalsIgnoreCase(className))
            return new TypeToken<List<PublicOrderCarLocation>>(){}.getType();

        if ("PublicOrderCollection".equalsIgnoreCase(className))
            return new TypeToken<List<PublicOrderCollection>>(){}.getType();

        if ("PublicOrderCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<PublicOrderCollectionAllOf>>(){}.getType();

        if ("ReadableOrderCollection".equalsIgnoreCase(className))
            return new TypeToken<List<ReadableOrderCollection>>(){}.getType();

        if ("ReadableOrderCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<ReadableOrderCollectionAllOf>>(){}.getType();

        if ("SalaryType".equalsIgnoreCase(className))
            return new TypeToken<List<SalaryType>>(){}.getType();

        if ("SalaryTypeCollection".equalsIgnoreCase(className))
            return new TypeToken<List<SalaryTypeCollection>>(){}.getType();

        if ("SalaryTypeCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<SalaryTypeCollectionAllOf>>(){}.getType();

        if ("ShopOrder".equalsIgnoreCase(className))
            return new TypeToken<List<ShopOrder>>(){}.getType();

        if ("ShopPriceEstimateGet".equalsIgnoreCase(className))
            return new TypeToken<List<ShopPriceEstimateGet>>(){}.getType();

        if ("ShopProduct".equalsIgnoreCase(className))
            return new TypeToken<List<ShopProduct>>(){}.getType();

        if ("ShopProductsCollection".equalsIgnoreCase(className))
            return new TypeToken<List<ShopProductsCollection>>(){}.getType();

        if ("ShopProductsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<ShopProductsCollectionAllOf>>(){}.getType();

        if ("StatusUpdate".equalsIgnoreCase(className))
            return new TypeToken<List<StatusUpdate>>(){}.getType();

        if ("SuccessObject".equalsIgnoreCase(className))
            return new TypeToken<List<SuccessObject>>(){}.getType();

        if ("TaxLines".equalsIgnoreCase(className))
            return new TypeToken<List<TaxLines>>(){}.getType();

        if ("TaxiOrder".equalsIgnoreCase(className))
            return new TypeToken<List<TaxiOrder>>(){}.getType();

        if ("TaxiOrderCollection".equalsIgnoreCase(className))
            return new TypeToken<List<TaxiOrderCollection>>(){}.getType();

        if ("TaxiOrderCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<TaxiOrderCollectionAllOf>>(){}.getType();

        if ("TimeEstimate".equalsIgnoreCase(className))
            return new TypeToken<List<TimeEstimate>>(){}.getType();

        // Token, TokenCollection and VehicleToken are separate entries. A simple name of Token
        // returns here before VehicleToken's test is reached, and VehicleToken fails this test
        // because the strings are compared whole.
        if ("Token".equalsIgnoreCase(className))
            return new TypeToken<List<Token>>(){}.getType();

        if ("TokenCollection".equalsIgnoreCase(className))
            return new TypeToken<List<TokenCollection>>(){}.getType();

        if ("TokenCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<TokenCollectionAllOf>>(){}.getType();

        if ("UserCredit".equalsIgnoreCase(className))
            return new TypeToken<List<UserCredit>>(){}.getType();

        if ("VatType".equalsIgnoreCase(className))
            return new TypeToken<List<VatType>>(){}.getType();

        if ("VatTypesCollection".equalsIgnoreCase(className))
            return new TypeToken<List<VatTypesCollection>>(){}.getType();

        if ("VatTypesCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<VatTypesCollectionAllOf>>(){}.getType();

        // InternalVehicles ends with an s while Vehicle does not. A class named Vehicles matches
        // neither and gets the default.
        if ("Vehicle".equalsIgnoreCase(className))
            return new TypeToken<List<Vehicle>>(){}.getType();

        if ("VehicleAvailabilityPost".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleAvailabilityPost>>(){}.getType();

        if ("VehicleCollection".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleCollection>>(){}.getType();

        if ("VehicleCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleCollectionAllOf>>(){}.getType();

        if ("VehicleInformation".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleInformation>>(){}.getType();

        if ("VehicleToken".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleToken>>(){}.getType();

        // VehicleTypesCollection uses the plural while VehicleTypeTimeEstimateCollection keeps the
        // singular. The exact spelling of each name, apart from letter case, must match for its
        // branch to apply.
        if ("VehicleType".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleType>>(){}.getType();

        if ("VehicleTypeTimeAndPriceEstimate".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleTypeTimeAndPriceEstimate>>(){}.getType();

        if ("VehicleTypeTimeAndPriceEstimateCollection".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleTypeTimeAndPriceEstimateCollection>>(){}.getType();

        if ("VehicleTypeTimeAndPriceEstimateCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleTypeTimeAndPriceEstimateCollectionAllOf>>(){}.getType();

        if ("VehicleTypeTimeEstimate".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleTypeTimeEstimate>>(){}.getType();

        if ("VehicleTypeTimeEstimateCollection".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleTypeTimeEstimateCollection>>(){}.getType();

        if ("VehicleTypeTimeEstimateCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleTypeTimeEstimateCollectionAllOf>>(){}.getType();

        if ("VehicleTypesCollection".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleTypesCollection>>(){}.getType();

        if ("VehicleTypesCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<VehicleTypesCollectionAllOf>>(){}.getType();

        if ("VehiclesByCompanyIdCollection".equalsIgnoreCase(className))
            return new TypeToken<List<VehiclesByCompanyIdCollection>>(){}.getType();

        if ("VehiclesByCompanyIdCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<VehiclesByCompanyIdCollectionAllOf>>(){}.getType();

        // WpShopProduct and ShopProduct are distinct entries. The extra leading letters make the
        // strings unequal, so neither name is mistaken for the other.
        if ("WpShopProduct".equalsIgnoreCase(className))
            return new TypeToken<List<WpShopProduct>>(){}.getType();

        if ("WpShopProductsCollection".equalsIgnoreCase(className))
            return new TypeToken<List<WpShopProductsCollection>>(){}.getType();

        if ("WpShopProductsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<WpShopProductsCollectionAllOf>>(){}.getType();

        if ("WritableOrderCollection".equalsIgnoreCase(className))
            return new TypeToken<List<WritableOrderCollection>>(){}.getType();

        // Last named entry in the list chain. A name reaches the fallback only after failing every
        // comparison above.
        if ("WritableOrderCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<List<WritableOrderCollectionAllOf>>(){}.getType();
        // Fallback when no model name matched. Gson then builds each element from the JSON itself:
        // objects as maps keyed by field name, arrays as lists, and numbers as Double, so an
        // integer id such as 42 arrives as 42.0. The method never returns a null Type.
        return new TypeToken<List<Object>>(){}.getType();
    }

    /**
     * Single-value counterpart of getListTypeForDeserialization. It uses the same chain of names
     * in the same order with the same case-insensitive matching that ignores the package; each
     * branch returns the model type itself, and unmatched names yield Object. A model added to one
     * chain has to be added to the other as well, or the two deserialize methods resolve that name
     * differently.
     */
    static public Type getTypeForDeserialization(Class cls) {
        // As in the list method, a nested class or a class from another package that shares a
        // model's simple name resolves to the model, and a null cls throws here.
        String className = cls.getSimpleName();

        // For these non-generic models, the Type obtained from the TypeToken equals the model's
        // Class. This branch therefore gives the same result as returning Availability.class
        // directly.
        if ("Availability".equalsIgnoreCase(className))
            return new TypeToken<Availability>(){}.getType();

        if ("AvailabilitySuggestions".equalsIgnoreCase(className))
            return new TypeToken<AvailabilitySuggestions>(){}.getType();

        // Worked trace for a single value: deserializeToObject(text, Bill.class) gets the simple
        // name Bill, fails the Availability and AvailabilitySuggestions tests, and matches here.
        // fromJson then builds a Bill from the JSON object, leaving fields absent from the text at
        // their defaults.
        if ("Bill".equalsIgnoreCase(className))
            return new TypeToken<Bill>(){}.getType();

        if ("BillCollection".equalsIgnoreCase(className))
            return new TypeToken<BillCollection>(){}.getType();

        if ("BillCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<BillCollectionAllOf>(){}.getType();

        if ("BillRow".equalsIgnoreCase(className))
            return new TypeToken<BillRow>(){}.getType();

        if ("BillableOrder".equalsIgnoreCase(className))
            return new TypeToken<BillableOrder>(){}.getType();

        if ("BillableOrdersCollection".equalsIgnoreCase(className))
            return new TypeToken<BillableOrdersCollection>(){}.getType();

        if ("BillableOrdersCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<BillableOrdersCollectionAllOf>(){}.getType();

        if ("BillingListItem".equalsIgnoreCase(className))
            return new TypeToken<BillingListItem>(){}.getType();

        if ("BillingListItemCollection".equalsIgnoreCase(className))
            return new TypeToken<BillingListItemCollection>(){}.getType();

        if ("BillingListItemCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<BillingListItemCollectionAllOf>(){}.getType();

        if ("BillingShop".equalsIgnoreCase(className))
            return new TypeToken<BillingShop>(){}.getType();

        if ("BookingConfirmation".equalsIgnoreCase(className))
            return new TypeToken<BookingConfirmation>(){}.getType();

        if ("CarLocation".equalsIgnoreCase(className))
            return new TypeToken<CarLocation>(){}.getType();

        if ("CarsLocationsCollection".equalsIgnoreCase(className))
            return new TypeToken<CarsLocationsCollection>(){}.getType();

        if ("Channel".equalsIgnoreCase(className))
            return new TypeToken<Channel>(){}.getType();

        if ("ChannelCollection".equalsIgnoreCase(className))
            return new TypeToken<ChannelCollection>(){}.getType();

        if ("ChannelCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<ChannelCollectionAllOf>(){}.getType();

        if ("ChannelRestriction".equalsIgnoreCase(className))
            return new TypeToken<ChannelRestriction>(){}.getType();

        if ("ChannelRestrictionCollection".equalsIgnoreCase(className))
            return new TypeToken<ChannelRestrictionCollection>(){}.getType();

        if ("ChannelRestrictionCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<ChannelRestrictionCollectionAllOf>(){}.getType();

        if ("ChannelRestrictionSuccessObject".equalsIgnoreCase(className))
            return new TypeToken<ChannelRestrictionSuccessObject>(){}.getType();

        if ("Checklist".equalsIgnoreCase(className))
            return new TypeToken<Checklist>(){}.getType();

        if ("ChecklistCollection".equalsIgnoreCase(className))
            return new TypeToken<ChecklistCollection>(){}.getType();

        if ("ChecklistCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<ChecklistCollectionAllOf>(){}.getType();

        if ("ChecklistMainCategory".equalsIgnoreCase(className))
            return new TypeToken<ChecklistMainCategory>(){}.getType();

        if ("ChecklistSubCategory".equalsIgnoreCase(className))
            return new TypeToken<ChecklistSubCategory>(){}.getType();

        if ("CollectionBase".equalsIgnoreCase(className))
            return new TypeToken<CollectionBase>(){}.getType();

        if ("CompanyConfig".equalsIgnoreCase(className))
            return new TypeToken<CompanyConfig>(){}.getType();

        // Customer is tested before PublicCustomer and PublicCustomerAssociationCustomer. Both of
        // those end in Customer, but because equalsIgnoreCase compares the full name they never
        // match this test and reach their own branches.
        if ("Customer".equalsIgnoreCase(className))
            return new TypeToken<Customer>(){}.getType();

        if ("CustomersCollection".equalsIgnoreCase(className))
            return new TypeToken<CustomersCollection>(){}.getType();

        if ("CustomersCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<CustomersCollectionAllOf>(){}.getType();

        if ("Driver".equalsIgnoreCase(className))
            return new TypeToken<Driver>(){}.getType();

        if ("DriverCollection".equalsIgnoreCase(className))
            return new TypeToken<DriverCollection>(){}.getType();

        if ("DriverCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<DriverCollectionAllOf>(){}.getType();

        if ("DriverLogin".equalsIgnoreCase(className))
            return new TypeToken<DriverLogin>(){}.getType();

        if ("DriverShift".equalsIgnoreCase(className))
            return new TypeToken<DriverShift>(){}.getType();

        if ("DriverShiftBreak".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftBreak>(){}.getType();

        if ("DriverShiftBreakCollection".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftBreakCollection>(){}.getType();

        if ("DriverShiftBreakCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftBreakCollectionAllOf>(){}.getType();

        if ("DriverShiftBreakReadable".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftBreakReadable>(){}.getType();

        if ("DriverShiftCollection".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftCollection>(){}.getType();

        if ("DriverShiftCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftCollectionAllOf>(){}.getType();

        if ("DriverShiftReportChecklist".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftReportChecklist>(){}.getType();

        if ("DriverShiftReportItem".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftReportItem>(){}.getType();

        if ("DriverShiftReportItemCollection".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftReportItemCollection>(){}.getType();

        if ("DriverShiftReportItemCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftReportItemCollectionAllOf>(){}.getType();

        if ("DriverShiftReportList".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftReportList>(){}.getType();

        if ("DriverShiftReportTravels".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftReportTravels>(){}.getType();

        if ("DriverShiftSummary".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftSummary>(){}.getType();

        if ("DriverShiftSummaryIncome".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftSummaryIncome>(){}.getType();

        if ("DriverShiftSummaryPaymentSpecification".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftSummaryPaymentSpecification>(){}.getType();

        if ("DriverShiftSummaryWorkingHours".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftSummaryWorkingHours>(){}.getType();

        if ("DriverShiftTravel".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftTravel>(){}.getType();

        if ("DriverShiftTravelCollection".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftTravelCollection>(){}.getType();

        if ("DriverShiftTravelCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<DriverShiftTravelCollectionAllOf>(){}.getType();

        if ("ErrorObject".equalsIgnoreCase(className))
            return new TypeToken<ErrorObject>(){}.getType();

        if ("FeetableTag".equalsIgnoreCase(className))
            return new TypeToken<FeetableTag>(){}.getType();

        if ("FeetableTagsCollection".equalsIgnoreCase(className))
            return new TypeToken<FeetableTagsCollection>(){}.getType();

        if ("FeetableTagsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<FeetableTagsCollectionAllOf>(){}.getType();

        if ("FirebaseInfo".equalsIgnoreCase(className))
            return new TypeToken<FirebaseInfo>(){}.getType();

        if ("Icon".equalsIgnoreCase(className))
            return new TypeToken<Icon>(){}.getType();

        if ("IconCollection".equalsIgnoreCase(className))
            return new TypeToken<IconCollection>(){}.getType();

        if ("IconCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<IconCollectionAllOf>(){}.getType();

        // InlineObject matches only that exact name, ignoring case. InlineObject1 through
        // InlineObject12 each need their own test, since nothing here reads the trailing number.
        if ("InlineObject".equalsIgnoreCase(className))
            return new TypeToken<InlineObject>(){}.getType();

        if ("InlineObject1".equalsIgnoreCase(className))
            return new TypeToken<InlineObject1>(){}.getType();

        if ("InlineObject10".equalsIgnoreCase(className))
            return new TypeToken<InlineObject10>(){}.getType();

        if ("InlineObject11".equalsIgnoreCase(className))
            return new TypeToken<InlineObject11>(){}.getType();

        if ("InlineObject12".equalsIgnoreCase(className))
            return new TypeToken<InlineObject12>(){}.getType();

        if ("InlineObject2".equalsIgnoreCase(className))
            return new TypeToken<InlineObject2>(){}.getType();

        if ("InlineObject3".equalsIgnoreCase(className))
            return new TypeToken<InlineObject3>(){}.getType();

        if ("InlineObject4".equalsIgnoreCase(className))
            return new TypeToken<InlineObject4>(){}.getType();

        if ("InlineObject5".equalsIgnoreCase(className))
            return new TypeToken<InlineObject5>(){}.getType();

        if ("InlineObject6".equalsIgnoreCase(className))
            return new TypeToken<InlineObject6>(){}.getType();

        if ("InlineObject7".equalsIgnoreCase(className))
            return new TypeToken<InlineObject7>(){}.getType();

        if ("InlineObject8".equalsIgnoreCase(className))
            return new TypeToken<InlineObject8>(){}.getType();

        if ("InlineObject9".equalsIgnoreCase(className))
            return new TypeToken<InlineObject9>(){}.getType();

        if ("InternalVehicles".equalsIgnoreCase(className))
            return new TypeToken<InternalVehicles>(){}.getType();

        if ("LatLng".equalsIgnoreCase(className))
            return new TypeToken<LatLng>(){}.getType();

        if ("LineItems".equalsIgnoreCase(className))
            return new TypeToken<LineItems>(){}.getType();

        if ("MetaDataLineItem".equalsIgnoreCase(className))
            return new TypeToken<MetaDataLineItem>(){}.getType();

        if ("MunicipalCardNumber".equalsIgnoreCase(className))
            return new TypeToken<MunicipalCardNumber>(){}.getType();

        if ("MunicipalOrderAmountTable".equalsIgnoreCase(className))
            return new TypeToken<MunicipalOrderAmountTable>(){}.getType();

        if ("NotificationStateInformation".equalsIgnoreCase(className))
            return new TypeToken<NotificationStateInformation>(){}.getType();

        if ("OrderGroup".equalsIgnoreCase(className))
            return new TypeToken<OrderGroup>(){}.getType();

        if ("OrderReadable".equalsIgnoreCase(className))
            return new TypeToken<OrderReadable>(){}.getType();

        if ("OrderValidateResponse".equalsIgnoreCase(className))
            return new TypeToken<OrderValidateResponse>(){}.getType();

        if ("OrderWritable".equalsIgnoreCase(className))
            return new TypeToken<OrderWritable>(){}.getType();

        if ("Payment".equalsIgnoreCase(className))
            return new TypeToken<Payment>(){}.getType();

        if ("PaymentsCollection".equalsIgnoreCase(className))
            return new TypeToken<PaymentsCollection>(){}.getType();

        if ("PaymentsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PaymentsCollectionAllOf>(){}.getType();

        if ("PointOfInterest".equalsIgnoreCase(className))
            return new TypeToken<PointOfInterest>(){}.getType();

        if ("PointOfInterestCollection".equalsIgnoreCase(className))
            return new TypeToken<PointOfInterestCollection>(){}.getType();

        if ("PointOfInterestCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PointOfInterestCollectionAllOf>(){}.getType();

        if ("PriceEstimate".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimate>(){}.getType();

        if ("PriceEstimateExtra".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimateExtra>(){}.getType();

        if ("PriceEstimateGet".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimateGet>(){}.getType();

        if ("PriceEstimateGetOption".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimateGetOption>(){}.getType();

        if ("PriceEstimationCollection".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimationCollection>(){}.getType();

        if ("PriceEstimationCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimationCollectionAllOf>(){}.getType();

        if ("PriceEstimationGroup".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimationGroup>(){}.getType();

        if ("PriceEstimationGroupClass".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimationGroupClass>(){}.getType();

        if ("PriceEstimationGroupGet".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimationGroupGet>(){}.getType();

        if ("PriceEstimations".equalsIgnoreCase(className))
            return new TypeToken<PriceEstimations>(){}.getType();

        // When the JSON text is an array but the resolved type is a single model such as
        // PriceList, fromJson rejects it with JsonSyntaxException. Arrays have to go through
        // deserializeToList instead.
        if ("PriceList".equalsIgnoreCase(className))
            return new TypeToken<PriceList>(){}.getType();

        if ("PriceListArea".equalsIgnoreCase(className))
            return new TypeToken<PriceListArea>(){}.getType();

        if ("PriceListAreaCollection".equalsIgnoreCase(className))
            return new TypeToken<PriceListAreaCollection>(){}.getType();

        if ("PriceListAreaCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PriceListAreaCollectionAllOf>(){}.getType();

        if ("PriceListAreaPoint".equalsIgnoreCase(className))
            return new TypeToken<PriceListAreaPoint>(){}.getType();

        if ("PriceListAreaRequirement".equalsIgnoreCase(className))
            return new TypeToken<PriceListAreaRequirement>(){}.getType();

        if ("PriceListAreaRequirementsCollection".equalsIgnoreCase(className))
            return new TypeToken<PriceListAreaRequirementsCollection>(){}.getType();

        if ("PriceListAreaRequirementsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PriceListAreaRequirementsCollectionAllOf>(){}.getType();

        if ("PriceListCollection".equalsIgnoreCase(className))
            return new TypeToken<PriceListCollection>(){}.getType();

        if ("PriceListCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PriceListCollectionAllOf>(){}.getType();

        if ("PriceListData".equalsIgnoreCase(className))
            return new TypeToken<PriceListData>(){}.getType();

        if ("PriceListDataCollection".equalsIgnoreCase(className))
            return new TypeToken<PriceListDataCollection>(){}.getType();

        if ("PriceListDataCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PriceListDataCollectionAllOf>(){}.getType();

        if ("PriceListListing".equalsIgnoreCase(className))
            return new TypeToken<PriceListListing>(){}.getType();

        if ("PriceListListingCollection".equalsIgnoreCase(className))
            return new TypeToken<PriceListListingCollection>(){}.getType();

        if ("PriceListListingCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PriceListListingCollectionAllOf>(){}.getType();

        if ("Product".equalsIgnoreCase(className))
            return new TypeToken<Product>(){}.getType();

        if ("ProductAreaRequirement".equalsIgnoreCase(className))
            return new TypeToken<ProductAreaRequirement>(){}.getType();

        if ("ProductCollection".equalsIgnoreCase(className))
            return new TypeToken<ProductCollection>(){}.getType();

        if ("ProductCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<ProductCollectionAllOf>(){}.getType();

        if ("ProductData".equalsIgnoreCase(className))
            return new TypeToken<ProductData>(){}.getType();

        if ("PublicCustomer".equalsIgnoreCase(className))
            return new TypeToken<PublicCustomer>(){}.getType();

        if ("PublicCustomerAssociationCustomer".equalsIgnoreCase(className))
            return new TypeToken<PublicCustomerAssociationCustomer>(){}.getType();

        if ("PublicCustomerAssociationCustomersCollection".equalsIgnoreCase(className))
            return new TypeToken<PublicCustomerAssociationCustomersCollection>(){}.getType();

        if ("PublicCustomerAssociationCustomersCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PublicCustomerAssociationCustomersCollectionAllOf>(){}.getType();

        if ("PublicOrder".equalsIgnoreCase(className))
            return new TypeToken<PublicOrder>(){}.getType();

        if ("PublicOrderAppUser".equalsIgnoreCase(className))
            return new TypeToken<PublicOrderAppUser>(){}.getType();

        if ("PublicOrderCarLocation".equalsIgnoreCase(className))
            return new TypeToken<PublicOrderCarLocation>(){}.getType();

        if ("PublicOrderCollection".equalsIgnoreCase(className))
            return new TypeToken<PublicOrderCollection>(){}.getType();

        if ("PublicOrderCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<PublicOrderCollectionAllOf>(){}.getType();

        if ("ReadableOrderCollection".equalsIgnoreCase(className))
            return new TypeToken<ReadableOrderCollection>(){}.getType();

        if ("ReadableOrderCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<ReadableOrderCollectionAllOf>(){}.getType();

        if ("SalaryType".equalsIgnoreCase(className))
            return new TypeToken<SalaryType>(){}.getType();

        if ("SalaryTypeCollection".equalsIgnoreCase(className))
            return new TypeToken<SalaryTypeCollection>(){}.getType();

        if ("SalaryTypeCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<SalaryTypeCollectionAllOf>(){}.getType();

        if ("ShopOrder".equalsIgnoreCase(className))
            return new TypeToken<ShopOrder>(){}.getType();

        if ("ShopPriceEstimateGet".equalsIgnoreCase(className))
            return new TypeToken<ShopPriceEstimateGet>(){}.getType();

        if ("ShopProduct".equalsIgnoreCase(className))
            return new TypeToken<ShopProduct>(){}.getType();

        if ("ShopProductsCollection".equalsIgnoreCase(className))
            return new TypeToken<ShopProductsCollection>(){}.getType();

        if ("ShopProductsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<ShopProductsCollectionAllOf>(){}.getType();

        if ("StatusUpdate".equalsIgnoreCase(className))
            return new TypeToken<StatusUpdate>(){}.getType();

        if ("SuccessObject".equalsIgnoreCase(className))
            return new TypeToken<SuccessObject>(){}.getType();

        if ("TaxLines".equalsIgnoreCase(className))
            return new TypeToken<TaxLines>(){}.getType();

        if ("TaxiOrder".equalsIgnoreCase(className))
            return new TypeToken<TaxiOrder>(){}.getType();

        if ("TaxiOrderCollection".equalsIgnoreCase(className))
            return new TypeToken<TaxiOrderCollection>(){}.getType();

        if ("TaxiOrderCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<TaxiOrderCollectionAllOf>(){}.getType();

        if ("TimeEstimate".equalsIgnoreCase(className))
            return new TypeToken<TimeEstimate>(){}.getType();

        if ("Token".equalsIgnoreCase(className))
            return new TypeToken<Token>(){}.getType();

        if ("TokenCollection".equalsIgnoreCase(className))
            return new TypeToken<TokenCollection>(){}.getType();

        if ("TokenCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<TokenCollectionAllOf>(){}.getType();

        if ("UserCredit".equalsIgnoreCase(className))
            return new TypeToken<UserCredit>(){}.getType();

        if ("VatType".equalsIgnoreCase(className))
            return new TypeToken<VatType>(){}.getType();

        if ("VatTypesCollection".equalsIgnoreCase(className))
            return new TypeToken<VatTypesCollection>(){}.getType();

        if ("VatTypesCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<VatTypesCollectionAllOf>(){}.getType();

        if ("Vehicle".equalsIgnoreCase(className))
            return new TypeToken<Vehicle>(){}.getType();

        if ("VehicleAvailabilityPost".equalsIgnoreCase(className))
            return new TypeToken<VehicleAvailabilityPost>(){}.getType();

        if ("VehicleCollection".equalsIgnoreCase(className))
            return new TypeToken<VehicleCollection>(){}.getType();

        if ("VehicleCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<VehicleCollectionAllOf>(){}.getType();

        if ("VehicleInformation".equalsIgnoreCase(className))
            return new TypeToken<VehicleInformation>(){}.getType();

        if ("VehicleToken".equalsIgnoreCase(className))
            return new TypeToken<VehicleToken>(){}.getType();

        if ("VehicleType".equalsIgnoreCase(className))
            return new TypeToken<VehicleType>(){}.getType();

        if ("VehicleTypeTimeAndPriceEstimate".equalsIgnoreCase(className))
            return new TypeToken<VehicleTypeTimeAndPriceEstimate>(){}.getType();

        if ("VehicleTypeTimeAndPriceEstimateCollection".equalsIgnoreCase(className))
            return new TypeToken<VehicleTypeTimeAndPriceEstimateCollection>(){}.getType();

        if ("VehicleTypeTimeAndPriceEstimateCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<VehicleTypeTimeAndPriceEstimateCollectionAllOf>(){}.getType();

        if ("VehicleTypeTimeEstimate".equalsIgnoreCase(className))
            return new TypeToken<VehicleTypeTimeEstimate>(){}.getType();

        if ("VehicleTypeTimeEstimateCollection".equalsIgnoreCase(className))
            return new TypeToken<VehicleTypeTimeEstimateCollection>(){}.getType();

        if ("VehicleTypeTimeEstimateCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<VehicleTypeTimeEstimateCollectionAllOf>(){}.getType();

        if ("VehicleTypesCollection".equalsIgnoreCase(className))
            return new TypeToken<VehicleTypesCollection>(){}.getType();

        if ("VehicleTypesCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<VehicleTypesCollectionAllOf>(){}.getType();

        if ("VehiclesByCompanyIdCollection".equalsIgnoreCase(className))
            return new TypeToken<VehiclesByCompanyIdCollection>(){}.getType();

        if ("VehiclesByCompanyIdCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<VehiclesByCompanyIdCollectionAllOf>(){}.getType();

        if ("WpShopProduct".equalsIgnoreCase(className))
            return new TypeToken<WpShopProduct>(){}.getType();

        if ("WpShopProductsCollection".equalsIgnoreCase(className))
            return new TypeToken<WpShopProductsCollection>(){}.getType();

        if ("WpShopProductsCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<WpShopProductsCollectionAllOf>(){}.getType();

        if ("WritableOrderCollection".equalsIgnoreCase(className))
            return new TypeToken<WritableOrderCollection>(){}.getType();

        // Last named entry in the single-value chain. A name reaches the fallback only after
        // failing every comparison above, so lookups for unknown names cost the most.
        if ("WritableOrderCollectionAllOf".equalsIgnoreCase(className))
            return new TypeToken<WritableOrderCollectionAllOf>(){}.getType();
        // Fallback for names outside the chain. Gson's Object handling reads a JSON object into a
        // map, an array into a list, a string as String and any number as Double, so a count of 3
        // comes back as 3.0. Like the list method, this method never returns a null Type.
        return new TypeToken<Object>(){}.getType();
    }
}

package fi.dallatra.ape;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/** Helper class for managing parameters related to travel and payment management.
 * Also generates the XML for travel/payment events. */
public class TravelPaymentManager {
	private static final String TAG = "TPM";
	
	/* Travel types. */
	public static final String TRAVEL_OWN = "oma";
	public static final String TRAVEL_METER = "normaali";
	public static final String TRAVEL_CONTRACT = "sopimus";
	public static final String TRAVEL_LINE = "matkahuolto";
	public static final String TRAVEL_GROUPTAXI = "kimppataksi";
	public static final String TRAVEL_NONPROFIT = "tuottamaton";
	
	/* Payment types */
	public static final String PAYMENT_CARD = "Korttimaksu";
	/**
	 * These strings are written as paidBy. RefundActivity compares its own literals with
	 * PAYMENT_CARD and PAYMENT_CASH, so changing a value breaks refunds.
	 */
	public static final String PAYMENT_CASH = "kateinen";
	public static final String PAYMENT_MOBILE = "mobile";
	public static final String PAYMENT_PREPAID = "ennakkomaksu";
	public static final String PAYMENT_SVEA = "svea";
	public static final String PAYMENT_BILLING = "laskutus";
	public static final String PAYMENT_BILLING_COMPANY = "laskutus_yritys";
	

	/* Current counters for travel and payment ID's. */
	private int travelCounter = 0; // Use method for access
	/**
	 * Both counters hold the next number to hand out.
	 */
	private int paymentCounter = 0; // Use method for access
	
	/** Date format used for all of the events. */
	private SimpleDateFormat sdf;
	
	/** Content of the travel XML template file. */
	private String travelXMLTemplate;
	
	/** Content of the unfinished travel XML template file. */
	private String travelUnfinishedXMLTemplate;
	
	/** Content of the payment XML template file. */
	private String paymentXMLTemplate;
	
	/** Content of the pb_transaction XML template file. */
	private String pbXMLTemplate;
	
	private int carid;
	
	/** Y-tunnus as String. */
	private String myYid;
	
	private Logger log;
	
	/** Constructor. Loads the event templates.
	 * @param con context used to read the raw template resources.
	 * @param carId id of this client, included in the ids.
	 * @param nextTid next travel ID.
	 * @param nextPid next payment ID.
	 */
	public TravelPaymentManager(Context con, int carId, int nextTid, int nextPid, String myYid) {
		// If a template fails to load, the error is only logged. That template stays null, and the
		// matching create method then throws when String.format is given a null format.
		carid = carId;
		travelCounter = nextTid;
		paymentCounter = nextPid;
		sdf = ApeFormat.sqlDateTimeFormat();
		this.myYid = myYid;
		
		log = LogManager.getLogger("TPM");
		
		// An IOException skips the remaining templates, and the stream that failed is not closed.
		try {
			/* Load travel event template */
			InputStream is = con.getResources().openRawResource(R.raw.travel);
			travelXMLTemplate = ApeUtil.streamReadToEnd(is);
			is.close();
			
			/* Load travel unfinished event template */
			is = con.getResources().openRawResource(R.raw.travel_unfinished);
			travelUnfinishedXMLTemplate = ApeUtil.streamReadToEnd(is);
			is.close();
		
			/* Load payment event template */
			is = con.getResources().openRawResource(R.raw.payment);
			paymentXMLTemplate = ApeUtil.streamReadToEnd(is);
			is.close();
			
			/* Load PB transaction event template */
			is = con.getResources().openRawResource(R.raw.pb_transaction);
			pbXMLTemplate = ApeUtil.streamReadToEnd(is);
			is.close();
		} catch(IOException ioe) {
			log.error("could not load XML templates for travel/payment", ioe);
		}
	}	

	/** Create travel event XML.
	 */
	public String createTravelEvent(ID Id, Date startDate, Date endDate, float distance, String fare, 
			String notes, String requestEventId, String destinationKind, String reservationStatus, 
			float straightLineDistance, float tip) {
		// The argument order must match the format specifiers in the travel template. Locale.US
		// keeps "." as the decimal separator, so 12.5 is never written as "12,5".
		return String.format(Locale.US, travelXMLTemplate, 
			Id.FullId, sdf.format(startDate), sdf.format(endDate), distance,
			fare, notes, requestEventId, myYid, Id.Id, carid, destinationKind, reservationStatus,
			straightLineDistance, tip);
	}
	
	public String createUnfinishedTravelEvent(String Id, Date startDate, Date endDate, float distance,
			float waiting, String fare, String notes, String requestEventId, String destinationKind,
			float straightLineDistance, float tip, float reservationFee, float cancelFee) {
		// Takes a plain String id and has no numeric id or reservation status.
		return String.format(Locale.US, travelUnfinishedXMLTemplate,
			Id, sdf.format(startDate), sdf.format(endDate), 
			distance, waiting, fare, notes, requestEventId, myYid, carid,
			destinationKind, straightLineDistance, tip, reservationFee, cancelFee);
	}
	
	/** Create payment event XML. 
	 * @param Id ID of new payment event.
	 * @param modifyDate: date of the modification, e.g. new Date()
	 * @param price: payment sum (negative means refund)
	 * @param VAT: VAT sum
	 * @param tip: tip amount
	 * @param toll: toll amount
	 * @param compensation: compensation amount
	 * @param paidBy: payment type
	 * @param brief: brief text describing the payment, XML-escaped
	 * @param previousEvent: Id of the event (travel,...) that defines what is being paid
	 * @param currency: currency code
	 * @param vatPercent: VAT %
	 * @param receiptCopy: number of receipt prints
	 * @param extraData: additional data attached to payment record
	 * @param waiting: waiting value
	 * @param discount: discount amount
	 * @param receiptText: receipt as plain text, stored Base64-encoded.
	 * @return A full event XML string.
	 */
	public String createPaymentEvent(ID Id, Date modifyDate, float price, float VAT, float tip, float toll,
		float compensation, String paidBy, String brief, ID previousEvent, String currency, float vatPercent, 
		int receiptCopy, String extraData, float waiting, float discount, String receiptText) {
		// A null receiptText gives an empty string. NO_WRAP keeps the Base64 text on one line
		// inside the XML.
		String receiptBase64 = "";
		if(receiptText != null) {
			try { receiptBase64 = Base64.encodeToString(receiptText.getBytes("UTF-8"), Base64.NO_WRAP); }
			catch(UnsupportedEncodingException uee) {};
		}
		
		// Only brief is XML-escaped here. All other strings are inserted exactly as passed.
		return String.format(Locale.US, paymentXMLTemplate, 
			Id.FullId, sdf.format(modifyDate), price, VAT, tip, toll, compensation, paidBy,
			ApeFormat.escapeXml(brief), previousEvent.FullId, myYid, currency, Id.Id, carid, vatPercent, 
			receiptCopy, extraData, waiting, discount, receiptBase64);
	}

	/** Create payment event XML from string ids; the numeric id is written as 0.
	 * @param id full ID of new payment event.
	 * @param modifyDate: date of the modification, e.g. new Date()
	 * @param price: payment sum (negative means refund)
	 * @param VAT: VAT sum
	 * @param tip: tip amount
	 * @param toll: toll amount
	 * @param compensation: compensation amount
	 * @param paidBy: payment type
	 * @param brief: brief text describing the payment, XML-escaped
	 * @param previousEvent: full id of the event (travel,...) that defines what is being paid
	 * @param currency: currency code
	 * @param vatPercent: VAT %
	 * @param receiptCopy: number of receipt prints
	 * @param extraData: additional data attached to payment record
	 * @param waiting: waiting value
	 * @param discount: discount amount
	 * @param receiptText: receipt as plain text, stored Base64-encoded.
	 * @return A full event XML string.
	 */	
	public String createPaymentEvent(String id, Date modifyDate, float price, float VAT, float tip, float toll,
			float compensation, String paidBy, String brief, String previousEvent, String currency, float vatPercent, 
			int receiptCopy, String extraData, float waiting, float discount, String receiptText) {
		String receiptBase64 = "";
		if(receiptText != null) {
			try { 
				receiptBase64 = Base64.encodeToString(receiptText.getBytes("UTF-8"), Base64.NO_WRAP); 
			}
			catch(UnsupportedEncodingException uee) {};
		}		
		
		// The numeric id is written as 0 because only string ids are known here.
		return String.format(Locale.US, paymentXMLTemplate, 
			id, sdf.format(modifyDate), price, VAT, tip, toll, compensation, paidBy,
			ApeFormat.escapeXml(brief), previousEvent, myYid, currency, 0, carid, vatPercent, 
			receiptCopy, extraData, waiting, discount, receiptBase64);
	}	

	/** Create a PB transaction event XML.
	 */
	public String createPbTransactionEvent(String msgtype, String trid, String amount, String clientId, String terat, String ter_user, 
			String paypro, int signType, int lastTransId, int status, String resultCode, int errorNumber, 
			String errorDesc, String date) {
		// Every argument goes into the template unescaped and in this order.
		return String.format(Locale.US, pbXMLTemplate, msgtype, trid, amount, clientId, terat, ter_user, 
			paypro, signType, lastTransId, status, resultCode, errorNumber, errorDesc, date);
	}
	
	/** Return and increase next travel ID number. */
	public synchronized ID nextTravelId() {
		// Post-increment: with a counter of 7 this returns id 7 and leaves 8. synchronized, so two
		// callers of this method never get the same number.
		ID id = new ID(carid, travelCounter++);
		Log.d(TAG, "nextTID: " + id.Id);
		return id;
	}

	/** Sets the travel counter. */
	public void setTravelCounter(int tc) { travelCounter = tc; }
	
	/** Get the travel counter. */
	public int getTravelCounter() { return travelCounter; }
	
	/** Return and increase next payment ID number. */
	public synchronized ID nextPaymentId() {
		ID id = new ID(carid, paymentCounter++);
		Log.d(TAG, "nextPID: " + id.Id);
		return id;
	}
	
	/** Return next travel ID number without increasing. */
	public synchronized int peekNextTravelId() { return travelCounter; }
	
	/** Return next payment ID without increasing. */
	public synchronized int peekNextPaymentId() { return paymentCounter; }
	
	@Override
	public String toString() {
		// For example, car 12 with counters 7 and 3 gives "TravelPaymentManager[T=12/7, P=12/3]".
		return String.format("TravelPaymentManager[T=%d/%d, P=%d/%d]", carid, travelCounter,
			carid, paymentCounter);
	}
};

/*
 * Shows an incoming order offer, lets the driver accept or decline it, and reports the choice over
 * the apecomm0 connection. onCreate reads the order XML from the launching intent, fills the views
 * through loadOrderToView, and, unless the view is read-only or auto accept is configured, starts
 * a once-a-second countdown that clicks accept or decline when it reaches zero. The parsed
 * document, orderID, timeLeft and timer are shared between the countdown, the click handlers and a
 * handler that closes the offer when the server withdraws it. Accepting also stores the order
 * locally and prints it section by section to AppGlobals.Printer and, as one block, to the NetsPCI
 * printer.
 */
package fi.dallatra.ape.tds;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This activity is launched for a dialog requiring accepting or denying a new order.
 * User can either accept or decline the order.
 * Unless auto accept is configured, the order is automatically accepted or declined
 * when the accept timeout given in the order runs out, depending on the order's
 * accept-on-timeout setting.
 */
public class OrderAcceptActivity extends Activity {
	
	/**
	 * Intent extra holding the order as an XML string; onCreate parses it twice, once for the
	 * views and once for the accept-on-timeout flag.
	 */
	public static final String EXTRA_ORDERXML_TO_DISPLAY = "fi.dallatra.ape.OrderAcceptXML";
    public static final String EXTRA_ORDERID_TO_DISPLAY = "fi.dallatra.ape.OrderAcceptID";
    /**
     * Boolean intent extra; when true only the close button is shown and no countdown starts.
     */
    public static final String EXTRA_READONLY_DISPLAY = "fi.dallatra.ape.OrderAcceptReadOnly";
	
	private Button btnAccept, btnDecline, btnJustClose;
	private TextView tvAddress, tvDesc1, tvCustomerCount, tvDesc2, tvDriverInfo, tvTimeout, tvCustPhone, tvCustName, tvDuedate, tvTitleId, tvArea;
	private RadioButton eta5Radio, eta10Radio, eta15Radio, etaOver15Radio;
	final String FORMAT_LR = "%-13s%19s%n", FORMAT_L = "%s%n";
	private TextView etaLabel;
	private RadioGroup etaGroup;
	private DateFormat df, dfSql;
	private boolean ennakko;	
	/**
	 * Seconds left before the automatic decision. loadOrderToView replaces it with the order's
	 * ACCEPT_TIMEOUT, and onRestoreInstanceState with the saved value. The 31 remains only if
	 * loading fails before that tag is read, and it then sets the length of the timeout colour
	 * fade.
	 */
	private int timeLeft = 31;

	/**
	 * Order being offered. loadOrderToView sets it, autoTimeoutTimer parses it again, and
	 * accepting the order adds two extra elements to it; it stays null if parsing fails.
	 */
	private org.w3c.dom.Document document = null;
	/**
	 * ID text of the order, used to match removal notices and as the key for accept, decline and
	 * local storage.
	 */
	private String orderID = null;
	private Logger log;

	/**
	 * Countdown timer. It stays null when no countdown was started (read-only view or auto
	 * accept), which is why every cancel is null-checked.
	 */
	private Timer timer;
	private ValueAnimator colorAnim = null;
	private ValueAnimator reddenerAnim = null;
    private ReceiptFormatter receipt;
	/**
	 * From the autoAccept setting. When true the decline button is hidden and no countdown runs,
	 * so the offer stays until accepted or withdrawn.
	 */
	private boolean forceAccept;

	/**
	 * Listener to inform the creator about order accept/decline.
	 * Currently not used.
	 */
    public interface IOrderAcceptListener {
        /**
         * Called when user has decided to accept or decline a new order.
         * @param accepted Is order accepted.
		 * @param order    XML document of order.
         */
        void orderAcceptance(boolean accepted, org.w3c.dom.Document order);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout picks it up.
		ApeUtil.onActivityCreateSetTheme(this);
		// Formatter for AppGlobals.Printer, chosen by the configured printer model;
		// onAcceptOrderClicked writes the printed order through it.
		this.receipt = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
		// Load activity
		if (ApeUtil.getTheme() == 1) {
			// Theme 1 uses the activity_order_accept layout; any other theme value uses the day
			// layout.
			setContentView(R.layout.activity_order_accept);
		} else {
			setContentView(R.layout.activity_order_accept_day);
		}
		
		df = new SimpleDateFormat( getString(R.string.simpledateformat_datetime));
		// Pattern of the DUEDATE value in the order XML; df turns the parsed date into the
		// localized display form.
		dfSql = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");

		// Init vars
		btnAccept = (Button)findViewById(R.id.activity_orderaccept_acceptbtn);
		btnDecline = (Button)findViewById(R.id.activity_orderaccept_declinebtn);
		btnJustClose = (Button)findViewById(R.id.activity_orderaccept_closebtn);
		forceAccept = AppGlobals.Conf.optBoolean("autoAccept");
		if (forceAccept) {
			// no declining possible in FORCE ACCEPT mode.
			btnDecline.setVisibility(View.INVISIBLE);
		}
		tvTitleId = (TextView)findViewById(R.id.orderaccept_title_id);
		tvTimeout = (TextView)findViewById(R.id.orderaccept_timer);
		tvDuedate = (TextView)findViewById(R.id.orderaccept_duedate);
		tvArea = (TextView)findViewById(R.id.orderaccept_area);
		tvAddress = (TextView)findViewById(R.id.orderaccept_address);
		tvCustName = (TextView)findViewById(R.id.orderaccept_custname);
		tvCustPhone = (TextView)findViewById(R.id.orderaccept_custphone);
		tvDesc1 = (TextView)findViewById(R.id.orderaccept_desc1);
		// Hide the description for the special-cased company during weekday hours
		String companyName = AppGlobals.Conf.optString("cCompanyName","");
		if(KemiCheck(companyName)){
			// INVISIBLE keeps the view's space, so the layout does not shift when the description
			// is hidden.
			tvDesc1.setVisibility(View.INVISIBLE);
		}else{
			tvDesc1.setVisibility(View.VISIBLE);
		}
		tvCustomerCount = (TextView)findViewById(R.id.orderaccept_CustomerCount);
		tvDesc2 = (TextView)findViewById(R.id.orderaccept_desc2);
		tvDriverInfo = (TextView)findViewById(R.id.orderaccept_driver_info);

		tvTimeout.setText("");
			
		etaGroup = (RadioGroup)findViewById(R.id.orderaccept_etagroup);
		eta5Radio = (RadioButton)findViewById(R.id.orderaccept_eta5);
		eta10Radio = (RadioButton)findViewById(R.id.orderaccept_eta10);
		eta15Radio = (RadioButton)findViewById(R.id.orderaccept_eta15);
		etaOver15Radio = (RadioButton)findViewById(R.id.orderaccept_eta_over15);
		etaLabel = (TextView)findViewById(R.id.orderaccept_etalabel);
		
		log = LogManager.getLogger("OrderAcceptActivity");

		// Load order info to layout
		try {
			// If the extra is missing or the XML lacks a tag read by loadOrderToView, the
			// exception lands in the catch below and the activity closes.
			String strXML = getIntent().getStringExtra(EXTRA_ORDERXML_TO_DISPLAY);
			loadOrderToView(strXML);

		if (getIntent().getBooleanExtra(EXTRA_READONLY_DISPLAY,false)) {
			// Read-only view: only closing is possible
			btnAccept.setVisibility(View.GONE);
			btnDecline.setVisibility(View.GONE);
			btnJustClose.setVisibility(View.VISIBLE);

		} else if (!forceAccept) {
			// Timer to accept or decline on timeout
			autoTimeoutTimer(strXML);
		}

		} catch (Exception e) {
			log.error("loadOrderToView:"+e.getMessage());
			// finish only schedules closing; the rest of onCreate still runs, so the sound,
			// animations and removal handler are set up even then.
			finish();
		}

		try {
			// Plays the default notification sound once; any failure is printed and ignored so the
			// offer still appears.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The title text pulses from yellow to red and back each second until one of the close
		// paths ends it.
		colorAnim = ObjectAnimator.ofInt(tvTitleId, "textColor", Color.YELLOW,Color.RED);
		colorAnim.setDuration(1000L);
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setRepeatCount(ValueAnimator.INFINITE);
		colorAnim.setRepeatMode(ValueAnimator.REVERSE);
		colorAnim.start();

		reddenerAnim = ObjectAnimator.ofInt(tvTimeout, "textColor", Color.GRAY,Color.RED);
		// This runs after loadOrderToView, so the fade lasts the order's own timeout: an
		// ACCEPT_TIMEOUT of 30000 gives timeLeft 30 and a 30-second fade from gray to red. With
		// one repeat it plays twice, restarting from gray.
		reddenerAnim.setDuration(timeLeft * 1000);
		reddenerAnim.setEvaluator(new ArgbEvaluator());
		reddenerAnim.setRepeatCount(1);
		reddenerAnim.start();

		// Closes this offer when the server withdraws it. Only a notice whose ID equals orderID
		// acts on it; the work is moved to the UI thread because it touches views and finishes the
		// activity.
		AppGlobals.Comm.get("apecomm0").setOrderOfferedRemoveHandler(new IApeCommHandler() {
			@Override
			public void handleOrderOfferedRemove(final String orderId) {
				if (orderId.equals(OrderAcceptActivity.this.orderID)) {
					OrderAcceptActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							log.debug("Closing order offer, received ORDER_REMOVE_OFFERED for order "+orderId);
							// Cancelling first keeps the countdown from clicking accept or decline
							// after the offer is gone.
							if (timer != null) {
								timer.cancel();
							}
							Toast.makeText(OrderAcceptActivity.this, " Order has been cancelled : ", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			}
		});

	}
	
    /**
     * Parses the order XML, keeps it in document and orderID, and copies its fields into the
     * views. Each tag is read from its first match. A missing tag gives a null item and a
     * NullPointerException, and a DUEDATE that does not match the dfSql pattern throws
     * ParseException; both reach onCreate's catch.
     */
    private void loadOrderToView(String strXML) throws Exception {
        document = AppGlobals.AFS.readXmlDocument(strXML);
        orderID = document.getDocumentElement().
                getElementsByTagName ("ID").item(0).getTextContent();

        Date dueDate = dfSql.parse(
                document.getDocumentElement().
                        getElementsByTagName("DUEDATE").item(0).getTextContent()
        );
        String sDueDate = df.format(dueDate);
        tvDuedate.setText(sDueDate);

        tvArea.setText( document.getDocumentElement().
                getElementsByTagName ("ALUE").item(0).getTextContent() );
        tvAddress.setText( document.getDocumentElement().
                getElementsByTagName ("OSOITE").item(0).getTextContent() );
        tvCustName.setText( document.getDocumentElement().
                getElementsByTagName("CUST_NAME").item(0).getTextContent() );
        tvCustPhone.setText( document.getDocumentElement().
                getElementsByTagName("CUST_PHONE").item(0).getTextContent() );
        tvDesc1.setText( document.getDocumentElement().
                getElementsByTagName ("SELITE").item(0).getTextContent() );
		tvCustomerCount.setText( document.getDocumentElement().
				getElementsByTagName ("CUSTOMERCOUNT").item(0).getTextContent() );
        tvDesc2.setText( document.getDocumentElement().
                getElementsByTagName ("TUNNISTE").item(0).getTextContent() );
		// A null or an empty DRIVER_INFO leaves the field blank.
		if(document.getDocumentElement().
				getElementsByTagName ("DRIVER_INFO").item(0).getTextContent() == null || document.getDocumentElement().
				getElementsByTagName ("DRIVER_INFO").item(0).getTextContent() == ""){
			tvDriverInfo.setText("");
		}else{
			tvDriverInfo.setText( document.getDocumentElement().
					getElementsByTagName ("DRIVER_INFO").item(0).getTextContent() );
		};

        // ENNAKKO "0" shows one title and the pickup-time choices. Any other value shows the other
        // title and removes the choices with GONE, so no pickup time can be picked and none is
        // sent with the accept.
        if(document.getElementsByTagName ("ENNAKKO").item(0).getTextContent().equals("0")){
            tvTitleId.setText("SUORATILAUS");
            etaLabel.setVisibility(View.VISIBLE);
            etaGroup.setVisibility(View.VISIBLE);
        }else {
            tvTitleId.setText("ENNAKKOTILAUS");
            etaLabel.setVisibility(View.GONE);
            etaGroup.setVisibility(View.GONE);
        }

        // The timeout is given in milliseconds and cut to whole seconds by integer division: 45500
        // becomes 45. A non-numeric value throws NumberFormatException.
        timeLeft = Integer.valueOf( document.getDocumentElement().
                getElementsByTagName ("ACCEPT_TIMEOUT").item(0).getTextContent() ) / 1000;
    }

	/**
	 * Starts the countdown that decides the offer when timeLeft reaches zero. It parses the XML
	 * again into document; a parse failure is only printed and leaves the document from
	 * loadOrderToView in place.
	 */
	private void autoTimeoutTimer(String strXML) {
		// load accept_on_timeout_tag
		try {
			document = AppGlobals.AFS.readXmlDocument(strXML);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Only the value 1 accepts on timeout; any other number, a missing tag and a document that
		// never parsed decline.
		final int acceptOnTimeout = document != null ?
				document.getDocumentElement().getElementsByTagName ("ACCEPT_ON_TIMEOUT_TAG").item(0) != null ?
						Integer.valueOf(document.getDocumentElement().
								getElementsByTagName ("ACCEPT_ON_TIMEOUT_TAG").item(0).getTextContent() ) : 0 :
				0;
		// Countdown timer that accepts or declines when the timeout runs out
		timer = new Timer();
		// The timer ticks once a second, starting at once, on the Timer's own thread. View updates
		// and clicks are posted to tvTimeout so they run on the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// post a runnable to the handler
				tvTimeout.post(new Runnable() {
					@Override
					public void run() {
						// Shows the remaining seconds, for example 12 sek.
						tvTimeout.setText(""+timeLeft+" sek");
						// Once timeLeft is 0, every tick lands here. The chosen click runs a
						// handler that cancels the timer, which stops the ticks.
						if (timeLeft <= 0)  {
							if (acceptOnTimeout == 1) {
								log.info("Timed out Waiting Accept for order "+orderID+" auto accepted as accept on timeout is true.");
								// performClick runs the button's click action as if the driver had
								// pressed it, so a timeout and a manual choice follow the same
								// path.
								btnAccept.performClick();
							} else {
								log.info("Timed out Waiting Accept for order "+orderID);
								btnDecline.performClick();
							}
						}
					}
				});
				// The decrement stops at 0, so the count never goes negative. It happens on the
				// timer thread after the update is posted.
				if (timeLeft > 0) --timeLeft;
			}
		}, 0, 1000);
	}
	
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	timeLeft = savedInstanceState.getInt("timeLeft");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The remaining seconds are kept so that a recreated activity does not restart the full
        // timeout.
        savedInstanceState.putInt("timeLeft", timeLeft);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_accept, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back is ignored, so this screen is left through its buttons, the removal handler or a load
	 * failure.
	 */
	@Override
	public void onBackPressed() {
		// Disable back button
	}
	
	/**
	 * Sends the decline and closes. The timer is cancelled first so a pending tick cannot fire
	 * another click. A send failure, including a missing apecomm0 connection that requireNonNull
	 * turns into an exception, is only logged, and the activity closes anyway.
	 */
	public void onDeclineOrderClicked(View v) {
		if (timer != null) {
			timer.cancel();
		}
		log.info("DECLINE ORDER: "+orderID);
		try {
			Objects.requireNonNull(AppGlobals.Comm.get("apecomm0")).sendDeclineTdsOrder(orderID);
		} catch (Exception e) {
			log.error("Error sending ORDER_DECLINE",e);
		}
		// Ending both animations stops the endless title pulse before the activity goes.
		reddenerAnim.end();
		colorAnim.end();
		finish();
	}
	
	/**
	 * Sends the accept with the car registration and the chosen pickup time, then saves and prints
	 * the order. A failed send keeps the offer open. Any later failure is logged and the activity
	 * still closes, since the accept has already gone out.
	 */
	public void onAcceptOrderClicked(View v) {
		if (timer != null) {
			timer.cancel();
		}
		String eta = "";
		// With no radio selected (-1), eta stays empty and the registration is sent followed by a
		// space. With the 10-minute choice and registration XYZ-1, the text is XYZ-1, a space and
		// the 10-minute sentence.
		if (etaGroup.getCheckedRadioButtonId() != -1) {
			switch (etaGroup.getCheckedRadioButtonId()) {
				case R.id.orderaccept_eta5:
					eta = "Arvioitu noutoaika: 5 minuuttia";
					break;
				case R.id.orderaccept_eta10:
					eta = "Arvioitu noutoaika: 10 minuuttia";
					break;
				case R.id.orderaccept_eta15:
					eta = "Arvioitu noutoaika: 15 minuuttia";
					break;
				case R.id.orderaccept_eta_over15:
					eta = "Arvioitu noutoaika: yli 15 minuuttia";
					break;
			}
		}
		log.info("ACCEPT ORDER: "+orderID);
		try {
			AppGlobals.Comm.get("apecomm0").sendAcceptTdsOrder(orderID,
					AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + " " + eta);
			log.info("** SAVING ORDER TO LOCAL STORAGE");
			// Both extra elements are added to the stored copy only after the accept has been
			// sent. If sending throws, nothing is saved or printed, and the offer stays open.
			Element el = document.createElement("_APE_DISCOUNT");
			el.setTextContent(String.valueOf(AppGlobals.Conf.optInt("meterDiscount")));
			document.getDocumentElement().appendChild(el);
			el = document.createElement("_APECOMM");
			el.setTextContent("apecomm0");
			document.getDocumentElement().appendChild(el);

			// Saved under the order_ prefix and orderID, together with the connection name, after
			// the two elements above are appended.
			AppGlobals.AFS.storageSaveFile("order_", orderID, document, "apecomm0");

            // This second formatter gets the same lines as receipt but is never flushed section by
            // section; it collects the whole order and goes to the NetsPCI printer at the end.
            ReceiptFormatter modelReceipt = ReceiptFormatter.getForModel(
                    AppGlobals.Conf.optString("BT.Printer.Model"));

            // Control codes are sent only when a printer is set. Double height and width apply to
            // the order number line and are turned off again after it.
            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_HEIGHT_ON);
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_WIDTH_ON);
            }

            receipt.printL("Tilausnumero "+
                    document.getDocumentElement().
                            getElementsByTagName ("ID").item(0).getTextContent() );
            modelReceipt.printL("Tilausnumero "+
                    document.getDocumentElement().
                            getElementsByTagName ("ID").item(0).getTextContent() );

            // Each section is flushed to AppGlobals.Printer right after its text, so the control
            // codes sent between sections take effect in the right place. Labels are sent with
            // sendToPrinterNoInit and values with sendToPrinter.
            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("\n");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_HEIGHT_OFF);
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_WIDTH_OFF);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

            receipt.printL("Noutoaika");
            modelReceipt.printL("Noutoaika");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            // DUEDATE is parsed with ApeFormat's SQL date-time format and printed with its no-year
            // format.
            receipt.printL( ApeFormat.dateTimeNoYearFormat().format(
                    ApeFormat.sqlDateTimeFormat().parse(document.getDocumentElement().
                            getElementsByTagName ("DUEDATE").item(0).getTextContent()) ));
            modelReceipt.printL( ApeFormat.dateTimeNoYearFormat().format(
                    ApeFormat.sqlDateTimeFormat().parse(document.getDocumentElement().
                            getElementsByTagName ("DUEDATE").item(0).getTextContent()) ));
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            // From here on each label is printed with double strike and underline switched on when
            // a printer is set, and its value follows.
            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Nouto-osoite");
			modelReceipt.printL("Nouto-osoite");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            receipt.printL(document.getDocumentElement().
                    getElementsByTagName ("OSOITE").item(0).getTextContent() );
            modelReceipt.printL(document.getDocumentElement().
                    getElementsByTagName ("OSOITE").item(0).getTextContent() );
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Nimi");
			modelReceipt.printL("Nimi");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            receipt.printL(document.getDocumentElement().
                    getElementsByTagName ("CUST_NAME").item(0).getTextContent() );
            modelReceipt.printL(document.getDocumentElement().
                    getElementsByTagName ("CUST_NAME").item(0).getTextContent() );
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Puhelin");
			modelReceipt.printL("Puhelin");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            receipt.printL(document.getDocumentElement().
                    getElementsByTagName ("CUST_PHONE").item(0).getTextContent() );
            modelReceipt.printL(document.getDocumentElement().
                    getElementsByTagName ("CUST_PHONE").item(0).getTextContent() );
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Henkilöt");
			modelReceipt.printL("Henkilöt");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            receipt.printL(document.getDocumentElement().
                    getElementsByTagName ("CUSTOMERCOUNT").item(0).getTextContent() );
            modelReceipt.printL(document.getDocumentElement().
                    getElementsByTagName ("CUSTOMERCOUNT").item(0).getTextContent() );
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Kohde");
			modelReceipt.printL("Kohde");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            receipt.printL(document.getDocumentElement().
                            getElementsByTagName ("SELITE").item(0).getTextContent() );
            modelReceipt.printL(document.getDocumentElement().
                    getElementsByTagName ("SELITE").item(0).getTextContent() );
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Selite");
			modelReceipt.printL("Selite");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            receipt.printL(document.getDocumentElement().
                    getElementsByTagName ("TUNNISTE").item(0).getTextContent() );
            modelReceipt.printL(document.getDocumentElement().
                    getElementsByTagName ("TUNNISTE").item(0).getTextContent() );
            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Tyyppi");
			modelReceipt.printL("Tyyppi");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            // Same ENNAKKO test as the title in loadOrderToView, so the printed type matches the
            // screen.
            if(document.getElementsByTagName ("ENNAKKO").item(0).getTextContent().equals("0")){
                receipt.printL("Suoratilaus");
				modelReceipt.printL("Suoratilaus");
            }else {
                receipt.printL("Ennakkotilaus");
				modelReceipt.printL("Ennakkotilaus");
            }

            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Sopimushinta");
			modelReceipt.printL("Sopimushinta");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            // A contract price above zero is printed as it appears in the XML, for example 25.50;
            // zero or below prints the no_button string. A non-numeric value throws and reaches
            // the general catch.
            if( Double.valueOf(document.getElementsByTagName ("SOPIMUS_HINTA").item(0).getTextContent()) > 0  ){
                receipt.printL(document.getDocumentElement().
                        getElementsByTagName ("SOPIMUS_HINTA").item(0).getTextContent() );
                modelReceipt.printL(document.getDocumentElement().
                        getElementsByTagName ("SOPIMUS_HINTA").item(0).getTextContent() );
            }else {
                receipt.printL(getString(R.string.no_button) );
				modelReceipt.printL(getString(R.string.no_button));
            }

            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            if(AppGlobals.Printer != null) {
                AppGlobals.Printer.send(ReceiptFormatter.DOUBLE_DOUBLESTRIKE_ON);
                AppGlobals.Printer.send(ReceiptFormatter.UNDERLINE_ON);
            }

			receipt.printL("Laskutuslupa");
			modelReceipt.printL("Laskutuslupa");

            receipt.sendToPrinterNoInit(AppGlobals.Printer);
            receipt.load("");

            // Only the text 1 prints Kyllä; any other value prints Ei.
            if(document.getDocumentElement().
                    getElementsByTagName ("LASKUTUS").item(0).getTextContent().equals("1") ){
                receipt.printL("Kyllä" );
				modelReceipt.printL("Kyllä");
            }else {
                receipt.printL("Ei" );
				modelReceipt.printL("Ei");
            }

            receipt.sendToPrinter(AppGlobals.Printer);
            receipt.load("");

            // Three blank lines end the paper receipt. The NetsPCI copy gets the big font and is
            // sent once, as a whole.
            receipt.feed(3);
			modelReceipt.feed(3);
            receipt.sendToPrinter(AppGlobals.Printer);
			modelReceipt.enableBigFont(true);
            modelReceipt.sendToNetsPrinter(AppGlobals.NetsPCI);

        } catch (ApeCommException e) {
			// Not accepted: the driver is told and can accept again or decline.
			log.error("Error sending ORDER_ACCEPT", e);
			// The countdown was cancelled above, so no automatic click follows and the driver must
			// choose again.
			Toast.makeText(this, R.string.error_sending_data, Toast.LENGTH_SHORT).show();
			return;
		}catch (Exception e) {
			// Failures after the send, such as a printer or date error, are only logged here; the
			// code below still closes the activity.
			log.error("onAcceptOrderClicked FAIL",e);
		}
		reddenerAnim.end();
		colorAnim.end();
		finish();
	}

	/**
	 * Click handler that shows the order ID and customer name in a toast near the top of the
	 * screen. It does nothing when no document was parsed.
	 */
	public void onShowIdent(View v) {
		if (document != null) {
			String id = document.getDocumentElement().
					getElementsByTagName ("ID").item(0).getTextContent();
			String name = document.getDocumentElement().
					getElementsByTagName ("CUST_NAME").item(0).getTextContent();
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.orderaccept_id)+": "+id+"\n"+getString(R.string.orderaccept_ssn)+": "+name,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 10);
			toast.show();
		}
	}

	/**
	 * Returns true if the given company name is the special-cased company
	 * and it is currently Monday to Friday between 6 and 15 o'clock.
	 */
	public boolean KemiCheck(String companyName){
		// Uses the device's default time zone.
		Calendar c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		// Any other company name gives false at any time.
		if(companyName.equals("Northwind Taxi")) {
			// Hours run from 6 to 15 inclusive, so the window lasts until 15:59: Wednesday 15:30
			// gives true, while Wednesday 16:00 and any Saturday give false.
			if((weekday== Calendar.MONDAY || weekday == Calendar.TUESDAY || weekday == Calendar.WEDNESDAY ||
					weekday == Calendar.THURSDAY || weekday == Calendar.FRIDAY)&& hours >= 6 &&hours <= 15 ) {
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}

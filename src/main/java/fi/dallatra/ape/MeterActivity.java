/*
 * Runs the taxi meter screen for a single trip. On creation it gets a fee counter from one of
 * three sources, in this order: saved instance state, a counter file in storage, or a new counter
 * built from the launching intent's reservation, contract, price and passenger extras. It then
 * registers itself and the counter as ApeLocationService listeners. update and updateBGStuff
 * refresh the speed, distance and sum displays and persist the counter every few calls. A trip can
 * end through the final payment result, the limo extras dialog, either no-show dialog or the
 * cancel-trip action. Every ending restores the mailbox auto-show flag, deletes the saved travel
 * info, clears unFinishedTravel and finishes, and most of them also queue a travel event. State is
 * shared through the fields feeCounter, reservation, limoDrive and isContract and through static
 * fields of ApeLocationService and AppGlobals.
 */
package fi.dallatra.ape;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.io.LinjakilpiActivity;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;
import fi.dallatra.ape.tds.CustomerListActivity;
import fi.dallatra.ape.tds.OpenOrdersActivity;
import fi.dallatra.ape.tds.PreOrdersActivity;
import fi.dallatra.ape.tds.Reservation;
import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.tds.RoutePoint;
import fi.dallatra.ape.tds.StationInfoActivity;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.TimeSpan;
import fi.dallatra.ape.volley.VolleyRequests;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.openapitools.client.api.InternalApi;
import org.openapitools.client.api.VehicleApi;
import org.openapitools.client.model.MunicipalCardNumber;
import org.openapitools.client.model.VehicleAvailabilityPost;

public class MeterActivity extends BaseActivity implements ApeLocationService.Listener {
	/**
	 * Starts true, so onDestroy reports the trip as unfinished unless an ending path has already
	 * set it to false.
	 */
	private boolean unFinishedTravel = true;
	private Reservation reservation = null;
	private Menu menu;
	/**
	 * Holds the last whole-euro amount that update sent with sendRtVALUES. A new value goes out
	 * only when the floored amount differs from this one.
	 */
	private float previous_sum = 0;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, and the two
	 * payment codes share one branch.
	 */
	private static final int ACTIVITYRESULT_VALIMAKSU = 1;
	private static final int ACTIVITYRESULT_LOPPUMAKSU = 2;
	private static final int ACTIVITYRESULT_LIST = 3;
	private static final int ACTIVITYRESULT_CHANGE_RESERVATION = 4;
	/**
	 * Compared only under ACTIVITYRESULT_CHANGE_RESERVATION. Its value 1 is distinct from the
	 * platform's RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	private static final int RESULT_NEW_RESERVATION = 1;
	/**
	 * saveFeeCounter writes the counter to file only once every this many calls, and only while
	 * the counter is not paused.
	 */
	private static final int WRITE_FEECOUNTER_INTERVAL = 5;
	private boolean limoDrive = false;
	/**
	 * Holds the mailbox auto-show setting from before this screen turned it off. Each ending path
	 * puts it back.
	 */
	private boolean mailboxOldState;
	private FeeCounter feeCounter;

	// Amount of times the feecounter data is updated before writing
	private int feeCounterWriteCounter;

	private Button passengersButton;
	private ToggleButton pauseButton;
	private TextView driverInformation;
	private Button extrasButton;
	private TextView speedText;
	private TextView distanceText;
	private TextView tripDuration;
	private TextView hideSumButton;
	private TextView sumText;
	private TextView startAddress;
	private TextView destinationAddress;
	private TableRow startAddressRow;
	private TableRow destinationAddressRow;
	private TableRow reservedHoursRow;
	private TableRow reservedKmRow;
	private TextView reservedHours;
	private TextView reservedKm;
	private TextView[] extraTexts;
	private ImageView[] extraImages;
	private Button customerListButton;
	private Button showHideInformation;

	private Logger log;

	private boolean isContract;
	/**
	 * Read once from configuration, with 1 as the default. For a new trip, values 1, 2, 6, 7 and 8
	 * set the passenger fee type from the intent. For a counter loaded from file, only 1 restores
	 * the passenger label and the waiting flag.
	 */
	private int MeterType = AppGlobals.Conf.optInt("meterType", 1);

	/**
	 * Key for the counter in the instance-state bundle. onSaveInstanceState writes it and onCreate
	 * reads it back.
	 */
	final String ARG_FEECOUNTER = "feecounter";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meter);

		// Starting at the full interval means the first file write happens on the fifth call to
		// saveFeeCounter.
		feeCounterWriteCounter = WRITE_FEECOUNTER_INTERVAL;

		// Hide the meter debug button
		findViewById(R.id.paymentDbgButton).setVisibility(View.GONE);

		// While the meter runs, dispatch stops accepting orders and the car state is set to 1. The
		// completed-payment path sets it back to 0 and accepting to true.
		if(AppGlobals.TDS != null) {
			AppGlobals.TDS.setAcceptingOrders(false);
			AppGlobals.TDS.setCarState(1);
			try {
				AppGlobals.TDS.setAccepting02Taksi(false);
			} catch (ApeCommException e) {
				e.printStackTrace();
			}
		}

		this.log = LogManager.getLogger("MeterActivity");

		// Registered before the source branches. The saved-state branch checks the listener list,
		// so this activity is not added a second time.
		ApeLocationService.addListener(this);

		// Read before auto-show is turned off, so the value stored is the one to restore at the
		// end. With no mailbox it stays false.
		mailboxOldState = AppGlobals.Mailbox != null && AppGlobals.Mailbox.isAutoShowNewMessage();
		if (AppGlobals.Mailbox != null)
			AppGlobals.Mailbox.setAutoShowNewMessage(false);

		passengersButton = (Button) findViewById(R.id.passengersButton);

		pauseButton = (ToggleButton) findViewById(R.id.buttonHold);
		driverInformation = findViewById(R.id.driver_information);
		extrasButton = (Button) findViewById(R.id.extrasButton);
		distanceText = (TextView) findViewById(R.id.distanceText);

		speedText = (TextView) findViewById(R.id.speedText);

		customerListButton = findViewById(R.id.meter_customerlist_button);

		hideSumButton = findViewById(R.id.meter_sumhidden_text);

		sumText = (TextView) findViewById(R.id.sumDisplay);
		showHideInformation = findViewById(R.id.driver_information_button);
		// Toggles between VISIBLE and INVISIBLE. A view that is GONE counts as not visible, so a
		// tap makes it VISIBLE.
		showHideInformation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int visibility = findViewById(R.id.driver_information).getVisibility();
				if(visibility == View.VISIBLE) visibility = View.INVISIBLE; else visibility = View.VISIBLE;
				findViewById(R.id.driver_information).setVisibility(visibility);
			}
		});

		startAddress = findViewById(R.id.meter_start_address);
		destinationAddress = findViewById(R.id.meter_destination_address);
		startAddressRow = (TableRow) findViewById(R.id.meter_startaddress_row);
		destinationAddressRow = (TableRow) findViewById(R.id.meter_destaddress_row);
		reservedHours = findViewById(R.id.meter_reserved_hours);
		reservedKm = findViewById(R.id.meter_reserved_km);
		reservedHoursRow = findViewById(R.id.meter_reserved_hours_row);
		reservedKmRow = findViewById(R.id.meter_reserved_km_row);
		tripDuration = findViewById(R.id.meter_trip_duration);

		// create text array for extra fares
		extraTexts = new TextView[FeeTable.getExtraLabels().size()];

		// Views are found by resource name: "extra1Text" for extra 0, "extra2Text" for extra 1,
		// and so on. The array index therefore equals the extra index in FeeCounter. A name
		// missing from the layout leaves a null slot.
		for(int i = 0; i < FeeTable.getExtraLabels().size(); i++)
		{
			String id = "extra" + String.valueOf(i + 1) + "Text";
			int r = getResources().getIdentifier(id, "id", "fi.dallatra.ape");
			extraTexts[i] = (TextView) findViewById(r);
		}

		// create image view array for extra images, and add tap events
		// to them to allow removing extras by tapping them
		extraImages = new ImageView[FeeTable.getExtraLabels().size()];

		for(int i = 0; i < FeeTable.getExtraLabels().size(); i++)
		{
			// Same name scheme as the text views, with "Img" in place of "Text". Only non-null
			// images get a tap listener.
			String id = "extra" + String.valueOf(i + 1) + "Img";
			int r = getResources().getIdentifier(id, "id", "fi.dallatra.ape");
			extraImages[i] = (ImageView) findViewById(r);

			// Each listener needs its own final copy of the loop index, so a tap removes exactly
			// the extra at that position.
			final int index = i;
			if(extraImages[i] != null)
			{
				extraImages[i].setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							removeExtra(index);
						}
					}
				);
			}
		}

		// The intent's "contract" flag is only a first value. The saved-state and file branches
		// replace it with the counter's own contract flag.
		isContract = getIntent().getBooleanExtra("contract", false);

		reservation = ((Reservation) getIntent().getSerializableExtra("reservation"));

		// r is an alias of reservation. Each branch that replaces reservation also reassigns r, so
		// the code after the branches sees the current one.
		Reservation r = reservation;

		// if the onCreate is called after orientation change, existing values are loaded from savedInstanceState
		if(savedInstanceState != null) {
			// totalDistance is a static field of ApeLocationService. It is written back here
			// because onSaveInstanceState stored it beside the counter.
			ApeLocationService.totalDistance = savedInstanceState.getFloat("totalDistance");
			feeCounter = (FeeCounter) savedInstanceState.getSerializable(ARG_FEECOUNTER);
			log.info("feeCounter loaded from savedInstanceState");
			// A trip restored from file has no reservation or contract extra in its intent, so
			// both come back from the saved state, as does limo mode.
			reservation = (Reservation) savedInstanceState.getSerializable("reservation");
			r = reservation;
			limoDrive = savedInstanceState.getBoolean("limoDrive");
			// Contract mode follows the restored counter, not the intent, so the title and hidden
			// buttons match the trip in progress.
			isContract = feeCounter.isContractPrice();
			if(isContract)
				showContractTrip();
			// The checks avoid adding a second entry for this activity and for a counter that is
			// already registered.
			if(!ApeLocationService.listener.contains(this))
				ApeLocationService.addListener(this);

			if(!ApeLocationService.listener.contains(feeCounter))
				ApeLocationService.addListener(feeCounter);

			if(!isContract){
				// The time spent during the orientation change is counted as time without GPS
				long timeStamp = savedInstanceState.getLong("lastTimeStamp");
				// The time between saving and recreation is charged as seconds without GPS. For
				// example, a gap of 3500 ms adds 3 seconds, because integer division drops the
				// remaining 500 ms.
				long diff = System.currentTimeMillis() - timeStamp;
				feeCounter.addSecondsWithoutGPS(diff / 1000);
			}

		}
		// if a feeCounter has been saved to storage, continue with it
		else if (AppGlobals.AFS.loadFeeCounterFromFile(this) != null)
		{
			// The file is read once for the null test and again here for the counter that is
			// actually used.
			feeCounter = AppGlobals.AFS.loadFeeCounterFromFile(this);
			feeCounter.resetLastEventTime();
			isContract = feeCounter.isContractPrice();

			/*
				Make sure that the global tripcounter is big enough to not conflict with the possible already
				existing tripIds
			 */
			if(AppGlobals.TPM.getTravelCounter() <= feeCounter.getTravelId().Id) {
				AppGlobals.TPM.setTravelCounter(feeCounter.getTravelId().Id + 1);
			}

			// The reservation comes from the file as well, replacing the intent's one. It may be
			// null for a plain meter or contract trip.
			reservation = AppGlobals.AFS.loadReservationFromFile(this);

			log.info("Loaded feecounter from file: " + feeCounter.toStringFull());

			if(isContract) {
				showContractTrip();
				sumText.setText(feeCounter.toString() + " €");
			}

			r = reservation;
			if(r != null) {
				log.info("Continued trip for reservation " + r.id + ", " + r.exportSystemId);
				// On continuing a trip with a reservation, the server is sent order state "5" for
				// its id.
				AppGlobals.Comm.get("apecomm0").sendOrderStateInfoToServer(r.id, "5");
				log.info("Started trip for reservation " + r.id + ", " + r.exportSystemId);

				// For a list reservation, the loop only logs each route point that has no
				// destination export id, followed by the points whose destinationExportId equals
				// its exportId. Nothing in the list is changed.
				if(r.listType) {
					for(int ii = 0; ii < r.routePoints.size(); ii++) {
						RoutePoint routePoint = r.routePoints.get(ii);
						log.debug((ii + 1) + ": " + routePoint.id + " " + routePoint.customerName + " " + routePoint.pointState);
						if(routePoint.destinationExportId != null && !routePoint.destinationExportId.isEmpty())
							continue;
						for(int l = 0; l < r.routePoints.size(); l++) {
							RoutePoint point = r.routePoints.get(l);
							if(routePoint.exportId.equals(point.destinationExportId)) {
								log.debug(" * " + point.id + " " + point.customerName + " " + point.pointState);
							}
						}
					}
					// Assigns the same list object, not a copy, so later changes through either
					// field are seen by both.
					r.originalRoutePoints = r.routePoints;

					customerListButton.setVisibility(View.VISIBLE);
					// The listener reads the fields at click time, so it sends the reservation and
					// counter that onActivityResult may have replaced since.
					customerListButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent list = new Intent(getApplicationContext(), CustomerListActivity.class);
							list.putExtra("reservation", reservation);
							list.putExtra("feeCounter", feeCounter);
							list.putExtra("driving", true);
							startActivityForResult(list, ACTIVITYRESULT_LIST);

						}
					});
					Log.d("testiii", "ef: "+r.extraFlags);
				}

				if(r.limoDrive)
					limoDrive = true;
				else
					limoDrive = false;
			} else {
				log.info(isContract ? "Continued contract trip" : "Continued meter trip");
			}

			// Rebuilds the label of every extra with a positive count. For example, count 2 with
			// unit price 3.5 shows "2x3.50€", using the default locale's decimal separator.
			FeeCounter.Extra extras[] = feeCounter.getExtras();

			for(int i = 0; i < extras.length; i++)
			{
				if(extras[i].count > 0)
				{
					float unitPrice = feeCounter.getExtra(i).unitPrice;
					extraTexts[i].setText(extras[i].count + "x" + String.format("%.2f",
						unitPrice) + "€");
					extraImages[i].setVisibility(View.VISIBLE);
				}
			}

			// The wait entry is appended after the fee labels, so the fee type equal to the list
			// size means waiting. With three fee labels the list has four entries: fee type 4
			// shows the wait label and sets waiting, while fee type 2 shows index 1 and clears it.
			List<String> availableFeeTypes = FeeTable.getFeeLabels();
			availableFeeTypes.add(getResources().getString(R.string.button_wait));

			if(MeterType == 1)
			{
				passengersButton.setText(availableFeeTypes.get(feeCounter.getFeeType() - 1));

				if(feeCounter.getFeeType() == availableFeeTypes.size())
					feeCounter.setWaiting(true);
				else
					feeCounter.setWaiting(false);
			}
		}
		// otherwise create a new feeCounter
		else
		{
			// A new counter is built from the reservation's VIP flag (true only when vip is 1) and
			// its fee table tag. Without a reservation it gets false and tag 0.
			if(r != null) {
				if(r.vip == 1)
					feeCounter = new FeeCounter(true, reservation.feetableTag);
				else
					feeCounter = new FeeCounter(false, reservation.feetableTag);
			} else
				feeCounter = new FeeCounter(false, 0);

			if(!isContract) {
				// The "passengers" extra is a zero-based index into the fee labels, and the fee
				// type stored is one more. Passengers 2 shows label index 2 and sets fee type 3. A
				// missing extra gives index 0 and fee type 1.
				if(MeterType == 1 || MeterType == 6 || MeterType == 7 || MeterType == 8 || MeterType == 2) {
					List<String> availableFeeTypes = FeeTable.getFeeLabels();
					Log.wtf("PASSENGERS ==> ", FeeTable.getFeeLabels().toString());
					int numberOfPassengers = getIntent().getIntExtra("passengers",0);
					passengersButton.setText(availableFeeTypes.get(numberOfPassengers));
					numberOfPassengers++;
					feeCounter.setFeeType(numberOfPassengers);
					sumText.setText(feeCounter.toString() + " €");
				}
			} else {
				showContractTrip();
				feeCounter.setIsContractPrice(true);
				// The contract amount comes from the "price" extra, or 0 if it is absent.
				feeCounter.setContractAmount(getIntent().getFloatExtra("price", 0f));
				// A missing "alv" extra, or the value "perus", uses the default tax percent. Any
				// other value uses the other tax percent.
				if(getIntent().getStringExtra("alv") != null) {
					if(!getIntent().getStringExtra("alv").equals("perus")) {
						feeCounter.setOtherTaxPercent();
					} else {
						feeCounter.setDefaultTaxPercent();
					}
				} else {
					feeCounter.setDefaultTaxPercent();
				}


				sumText.setText(feeCounter.toString() + " €");
			}

			// May be null when the intent has no "id". A null active order later disables the trip
			// info action.
			feeCounter.setActiveOrder(getIntent().getStringExtra("id"));

			// Show the no show button only when there is a reservation
			if(r != null) {
				Button noShowButton = findViewById(R.id.noShowButton);
				noShowButton.setVisibility(View.VISIBLE);

				// A positive company discount wins over the reservation discount. The percent
				// becomes a fraction, so 15 gives 0.15.
				if(r.companyDiscount > 0) {
					feeCounter.setDiscount(r.companyDiscount / 100.f);
				} else {
					feeCounter.setDiscount(r.discount / 100.f);
				}

				if(r.listType) {
					for(int ii = 0; ii < r.routePoints.size(); ii++) {
						RoutePoint routePoint = r.routePoints.get(ii);
						log.debug((ii + 1) + ": " + routePoint.id + " " + routePoint.customerName + " " + routePoint.pointState);
						if(routePoint.destinationExportId != null && !routePoint.destinationExportId.isEmpty())
							continue;
						for(int l = 0; l < r.routePoints.size(); l++) {
							RoutePoint point = r.routePoints.get(l);
							if(routePoint.exportId.equals(point.destinationExportId)) {
								log.debug(" * " + point.id + " " + point.customerName + " " + point.pointState);
							}
						}
					}
					r.originalRoutePoints = r.routePoints;

					customerListButton.setVisibility(View.VISIBLE);
					customerListButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent list = new Intent(getApplicationContext(), CustomerListActivity.class);
							list.putExtra("reservation", reservation);
							list.putExtra("feeCounter", feeCounter);
							list.putExtra("driving", true);
							startActivityForResult(list, ACTIVITYRESULT_LIST);

						}
					});
					Log.d("testiii", "ef: "+r.extraFlags);
				} else {
					// Only non-list reservations announce the trip start to the server, together
					// with the counter's remaining amount.
					try {
						AppGlobals.Comm.get("apecomm0").sendTripStartedEventNotification(r.id, feeCounter.getAmountRemaining());
					} catch (ApeCommException e) {
						e.printStackTrace();
					}
				}

				if(r.limoDrive)
					limoDrive = true;
				else
					limoDrive = false;
			} else {
				log.info(isContract ? "Started contract trip" : "Started meter trip");
				Button noShowButton = findViewById(R.id.noShowButton);
				noShowButton.setVisibility(View.GONE);
			}
		}

		// This runs for all three counter sources. Only non-list reservations are written, which
		// matches saveFeeCounter skipping the counter file for list reservations.
		if(r != null && !r.listType) {
			try {
				AppGlobals.AFS.writeReservationToFile(MeterActivity.this, reservation);
				log.debug("Reservation written");
				Log.d("testiii", "reservation written");
			} catch (IOException e) {
				e.printStackTrace();
				log.error("Error writing reservation file: " + e.getMessage());
				Log.d("testiii", "error writing reservation");
			}
		} else {
			Log.d("testiii", "not writing reservation");
		}


		// add feeCounter to ApeLocationService; a counter from the saved state is added already
		if(!ApeLocationService.listener.contains(feeCounter))
			ApeLocationService.addListener(feeCounter);

		// In normal mode, tapping the sum hides it behind hideSumButton and tapping that brings it
		// back. The limo-only rows and the destination button are removed.
		if(!limoDrive) {
			sumText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sumText.setVisibility(View.INVISIBLE);
					hideSumButton.setVisibility(View.VISIBLE);
				}
			});

			hideSumButton.setOnClickListener(view -> {
				hideSumButton.setVisibility(View.INVISIBLE);
				sumText.setVisibility(View.VISIBLE);
			});

			startAddressRow.setVisibility(View.GONE);
			destinationAddressRow.setVisibility(View.GONE);
			reservedKmRow.setVisibility(View.GONE);
			reservedHoursRow.setVisibility(View.GONE);
			tripDuration.setVisibility(View.GONE);
			Button test = findViewById(R.id.meter_limo_destinationbtn);
			test.setVisibility(View.GONE);
		} else {
			// In limo mode the sum is hidden, the intermediate payment button is removed and the
			// end button stays disabled until onLimoCustomerPickedUpClicked enables it. Any
			// exception here is only logged.
			log.debug("LimoDrive true");
			try {
				sumText.setVisibility(View.INVISIBLE);
				Button test = findViewById(R.id.buttonValimaksu);
				test.setVisibility(View.GONE);
				test = findViewById(R.id.meter_limo_destinationbtn);
				test.setVisibility(View.VISIBLE);
				startAddressRow.setVisibility(View.VISIBLE);
				destinationAddressRow.setVisibility(View.VISIBLE);
				tripDuration.setVisibility(View.VISIBLE);
				startAddress.setText(reservation.address);
				destinationAddress.setText(reservation.info);
				test = findViewById(R.id.buttonEnd);
				test.setEnabled(false);
				// Hourly orders show reserved hours, and others show reserved kilometres. Until
				// the extra parameters arrive the value reads "?", and getOrderExtraPar fills it
				// in on success.
				if(reservation.limoHourly) {
					reservedKmRow.setVisibility(View.GONE);
					reservedHoursRow.setVisibility(View.VISIBLE);
					if(!reservation.limoExtraParReceived) {
						reservedHours.setText("?");
						getOrderExtraPar(reservation);
					} else {
						reservedHours.setText(TimeSpan.FromHours((float)r.limoReservedHours).toStringDisplay());
					}
					r.limoHourly = true;
				} else {
					reservedHoursRow.setVisibility(View.GONE);
					reservedKmRow.setVisibility(View.VISIBLE);
					if(!reservation.limoExtraParReceived) {
						reservedKm.setText("?");
						getOrderExtraPar(reservation);
					} else {
						reservedKm.setText(r.limoReservedKm + " km");
					}
					r.limoHourly = false;
				}
			} catch(Exception ex) {
				log.error("Error: " + ex.getMessage());
			}
		}

		if(reservation != null) {
			// An extraFlags value of 1 disables the intermediate payment button for the whole
			// trip.
			if (reservation.extraFlags == 1)
				((Button) findViewById(R.id.buttonValimaksu)).setEnabled(false);
		}
		if(reservation != null) {
			// An empty driver_info hides the info block, but getMunicipalCardNumber can show it
			// again if a card number arrives.
			if(reservation.driver_info.equals("")) {
				driverInformation.setVisibility(View.INVISIBLE);
				showHideInformation.setVisibility(View.INVISIBLE);
				findViewById(R.id.driver_information_textview_header).setVisibility(View.INVISIBLE);
			} else {
				driverInformation.setText(reservation.driver_info);
			}
		} else {
			driverInformation.setVisibility(View.INVISIBLE);
			showHideInformation.setVisibility(View.INVISIBLE);
			findViewById(R.id.driver_information_textview_header).setVisibility(View.INVISIBLE);
			log.debug("SHOUDL BE INVISIBLE");
		}

		// Runs last, so the card number line it appends follows the driver info text set above.
		getMunicipalCardNumber();

	}

	/**
	 * A contract trip has its own title and no passenger, pause or extras buttons. The price is
	 * hidden from the driver if prices are set hidden.
	 */
	private void showContractTrip() {
		setTitle(R.string.title_activity_contract);
		passengersButton.setVisibility(View.INVISIBLE);
		pauseButton.setVisibility(View.GONE);
		extrasButton.setVisibility(View.INVISIBLE);
		if(AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices) {
			sumText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stores everything the saved-state branch of onCreate reads back. lastTimeStamp lets the gap
	 * before recreation be charged as time without GPS.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putSerializable(ARG_FEECOUNTER, feeCounter);
		savedInstanceState.putSerializable("reservation", reservation);
		savedInstanceState.putBoolean("limoDrive", limoDrive);
		savedInstanceState.putFloat("totalDistance", ApeLocationService.totalDistance);
		savedInstanceState.putLong("lastTimeStamp", System.currentTimeMillis());
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Both listeners are removed before the unfinished-travel check, so the counter stops
		// receiving location updates once the activity is gone.
		ApeLocationService.removeListener(this);
		ApeLocationService.removeListener(feeCounter);

		// The flag is still true only if no ending path ran. In that case the trip is queued as
		// unfinished and the flag is flipped to false.
		if(unFinishedTravel) {
			Log.wtf("unfinished travel", "THere was an unfinsihed travel");
			sendUnfinishedTravelToServer();
			unFinishedTravel = !unFinishedTravel;
		}
	}

	public void passengersDialog(View view)
	{
		// The list is the fee labels plus the wait label, so the last index means waiting.
		final List<String> availableFeeTypes = FeeTable.getFeeLabels();
		availableFeeTypes.add(getResources().getString(R.string.button_wait));

		ApeAndroid.showDialogList(
			R.string.choose_passenger_count,
			availableFeeTypes,
			this,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					String listItem =
						availableFeeTypes.get(Integer.valueOf(which + ""));

					passengersButton.setText(listItem);

					// Choosing wait also stores fee type equal to the list size. The file branch
					// of onCreate relies on this to restore the waiting state.
					if(which == availableFeeTypes.size() - 1)
						feeCounter.setWaiting(true);
					else
						feeCounter.setWaiting(false);

					// selected fee type is fee table column number + 1
					feeCounter.setFeeType(which + 1);
				}
			}
		);
	}

	public void availabilityDialog(View view) {
		// An AtomicInteger lets all the button lambdas share and change one counter while the
		// local reference stays effectively final.
		AtomicInteger minuteCount = new AtomicInteger();
		minuteCount.getAndSet(0);

		// Creating a dialog box
		final Dialog dialog = new Dialog(this);

		// Setting contentView
		dialog.setContentView(R.layout.dialog_availability);

		//Getting buttons from dialog menu
		Button minuteAdd3Button = (Button) dialog.findViewById(R.id.minuteAdd3);
		Button minuteAdd5Button = (Button) dialog.findViewById(R.id.minuteAdd5);
		Button minuteAdd10Button = (Button) dialog.findViewById(R.id.minuteAdd10);
		Button minuteMinus5Button = (Button) dialog.findViewById(R.id.minus5);
		Button minuteMinus1Button = (Button) dialog.findViewById(R.id.minus1);
		Button minutePlus1Button = (Button) dialog.findViewById(R.id.plus1);
		Button minutePlus5Button = (Button) dialog.findViewById(R.id.plus5);
		Button cancelButton = (Button) dialog.findViewById(R.id.availabilityCancelDialog);
		Button acceptButton = (Button) dialog.findViewById(R.id.availabilityAcceptDialog);
		EditText minuteCountText = (EditText) dialog.findViewById(R.id.timeInMinutes);
		minuteCountText.setText("0");

		// Both minus buttons check the last counted value, not the field text, so they do nothing
		// until the count has reached the step size.
		minuteMinus5Button.setOnClickListener(v -> {
			if(minuteCount.get() >= 5) {
				minuteCount.getAndSet(Integer.parseInt(String.valueOf(minuteCountText.getText())));
				minuteCount.addAndGet(-5);
				minuteCountText.setText(minuteCount.toString());
			}
		});
		minuteMinus1Button.setOnClickListener(v -> {
			if(minuteCount.get() >= 1) {
				minuteCount.getAndSet(Integer.parseInt(String.valueOf(minuteCountText.getText())));
				minuteCount.addAndGet(-1);
				minuteCountText.setText(minuteCount.toString());
			}
		});
		// Each step button first takes the number currently typed in the field, then adds the
		// step, then writes the result back.
		minutePlus1Button.setOnClickListener(v -> {
			minuteCount.getAndSet(Integer.parseInt(String.valueOf(minuteCountText.getText())));
			minuteCount.addAndGet(1);
			minuteCountText.setText(minuteCount.toString());
		});
		minutePlus5Button.setOnClickListener(v -> {
			minuteCount.getAndSet(Integer.parseInt(String.valueOf(minuteCountText.getText())));
			minuteCount.addAndGet(5);
			minuteCountText.setText(minuteCount.toString());
		});

		// The quick buttons skip the field entirely: they send 3, 5 or 10 minutes and close the
		// dialog.
		minuteAdd3Button.setOnClickListener(v -> {
			minuteCount.set(3);
			sendAvailabilityToServer(minuteCount.get());
			dialog.cancel();
		});
		minuteAdd5Button.setOnClickListener(v -> {
			minuteCount.set(5);
			sendAvailabilityToServer(minuteCount.get());
			dialog.cancel();
		});
		minuteAdd10Button.setOnClickListener(v -> {
			minuteCount.set(10);
			sendAvailabilityToServer(minuteCount.get());
			dialog.cancel();
		});
		acceptButton.setOnClickListener(v-> {
			// A typed value is sent; an empty field leaves the last counted one.
			try {
				minuteCount.set(Integer.parseInt(String.valueOf(minuteCountText.getText())));
			} catch (NumberFormatException e) { }
			sendAvailabilityToServer(minuteCount.get());
			dialog.cancel();
		});
		cancelButton.setOnClickListener(v -> dialog.cancel());

		// Show the dialog
		dialog.show();
	}

	public void sendAvailabilityToServer(int minutes) {
		Calendar calendar = Calendar.getInstance();
		// The estimate is the current time plus the chosen minutes. Sending 10 at 10:50 posts
		// 11:00, and sending 0 posts the current time.
		calendar.add(Calendar.MINUTE, minutes);
		Date estimatedTime = calendar.getTime();

		DallatraVehicleJwtModel vehicleJWT = DallatraVehicleJwtModel.getJwtTokenVariables();

		VehicleApi api = new VehicleApi();
		api.setBasePath("https://taxiserver.example");
		// requireNonNull throws if no vehicle JWT model is available, so no request is made in
		// that case.
		api.addHeader("api_key", Objects.requireNonNull(vehicleJWT).getJwt().toString());

		VehicleAvailabilityPost availabilityPost = new VehicleAvailabilityPost();
		availabilityPost.setEstimatedTime(estimatedTime);
		availabilityPost.setVehicleId(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId);

		// Both callbacks are empty, so neither success nor failure is shown or logged.
		api.vehiclePostNextEstimatedAvailabilityPost(availabilityPost,
				response -> {

				},
				error -> {

				});
	}

	public void extrasDialog(View view)
	{
		// this dialog just adds new extra, never removes

		ApeAndroid.showDialogList(
			R.string.choose_extra,
			FeeTable.getExtraLabels(),
			this,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// AddExtra returns the new count for that extra. The label is rebuilt only
					// when the count is positive, for example "3x2.00€".
					int count = feeCounter.AddExtra(which);
					float unitPrice = feeCounter.getExtra(which).unitPrice;

					if(count > 0) {
						extraTexts[which].setText(count + "x" + String.format("%.2f",
							unitPrice) + "€");

						extraImages[which].setVisibility(View.VISIBLE);
					}
				}
			}
		);
	}

	public void removeExtra(int index)
	{
		// The unit price is read before the count is reduced. Once the count reaches zero or
		// below, the image is hidden and the text is cleared.
		float unitPrice = feeCounter.getExtra(index).unitPrice;
		int count = feeCounter.SubstractExtra(index);

		extraTexts[index].setText(count + "x" + String.format("%.2f",
			unitPrice) + "€");

		if(count <= 0)
		{
			extraImages[index].setVisibility(View.INVISIBLE);
			extraTexts[index].setText("");
		}
	}

	public void onPauseButtonClicked(View view)
	{
		// The pause toggle follows the counter's own state, not the button's checked state.
		if(feeCounter.isPaused())
			feeCounter.Start();
		else
			feeCounter.Stop();
	}

	public void onValimaksuClicked(View view)
	{
		openPaymentActivity(ACTIVITYRESULT_VALIMAKSU);
	}

	public void onStopMeter(View view) {
		if(!limoDrive) {
			// A list reservation is ready only if no route point is still open. A point is open if
			// it has a destination export id and state "3" or "0", or if it has none and state
			// "0". A single open point triggers a confirmation before payment.
			boolean listReady = true;

			if (reservation != null) {
				if (reservation.listType) {
					for (int i = 0; i < reservation.routePoints.size(); i++) {
						if ((!reservation.routePoints.get(i).destinationExportId.isEmpty() && (reservation.routePoints.get(i).pointState.equals("3") || reservation.routePoints.get(i).pointState.equals("0"))) ||
								(reservation.routePoints.get(i).destinationExportId.isEmpty() && reservation.routePoints.get(i).pointState.equals("0"))) {
							listReady = false;
						}
					}

				}
			}
			if (!listReady) {
				ApeAndroid.showDialog2Input("Huom!", "Ajolista ei valmis! Haluatko jatkaa maksutapahtumaan?", this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openPaymentActivity(ACTIVITYRESULT_LOPPUMAKSU);
							}
						});
			} else {
				openPaymentActivity(ACTIVITYRESULT_LOPPUMAKSU);
			}
		} else {
			// The limo ending zeroes the static non-profit distance, as the completed-payment path
			// does, and then asks for extra hours and kilometres instead of opening payment.
			ApeLocationService.nonProfitDistance = 0;
			log.debug("LimoFinland trip finished.");
			Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_limo_extras);
			dialog.setTitle(getString(R.string.dialog_limo_title));

			Button okButton = (Button) dialog.findViewById(R.id.dialog_limo_ok);
			Button cancelButton = (Button) dialog.findViewById(R.id.dialog_limo_cancel);
			EditText extraKm = (EditText) dialog.findViewById(R.id.dialog_limo_extras_km);
			EditText extraH = (EditText) dialog.findViewById(R.id.dialog_limo_extras_h);
			EditText extraMin = (EditText) dialog.findViewById(R.id.dialog_limo_extras_min);
			TableRow kmRow = (TableRow) dialog.findViewById(R.id.dialog_limo_extras_kmrow);
			TableRow hoursRow = (TableRow) dialog.findViewById(R.id.dialog_limo_extras_hoursrow);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					double hours = 0;
					double km = 0;

					try {
						if(!extraH.getText().toString().trim().isEmpty())
							if(Double.valueOf(extraH.getText().toString()) > 0) {
								hours += Double.valueOf(extraH.getText().toString()) * 100;
							}

						if(!extraMin.getText().toString().trim().isEmpty())
							if(Double.valueOf(extraMin.getText().toString()) > 0) {
								hours += (Double.valueOf(extraMin.getText().toString()) / 60) * 100;
							}

						// Hours are kept in hundredths so the value sent has at most two decimals.
						// For 1 h and 20 min: 1*100 + (20/60)*100 = 133.33, which rounds to 133 and
						// is sent as "1.33". Empty fields and values of zero or less add nothing.
						// Non-numeric text shows an input error and nothing is sent.
						hours = Math.round(hours);

						// Kilometres are added only when positive. Empty or non-positive input
						// leaves 0, which is sent as "0.0".
						if(!extraKm.getText().toString().trim().isEmpty())
							if(Double.valueOf(extraKm.getText().toString()) > 0) {
								km += Double.valueOf(extraKm.getText().toString());
							}
					} catch (NumberFormatException e) {
						Toast.makeText(MeterActivity.this, R.string.input_error, Toast.LENGTH_SHORT).show();
						return;
					}


					log.debug("Send extras - orderId: " + reservation.id + ", hours: " + hours/100 + ", km: " + km);
					// Dividing by 100 turns hundredths back into hours, so 133 is sent as "1.33".
					updateOrderExtraPar(String.valueOf(hours/100), String.valueOf(km), reservation.id, dialog);

				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			});

			dialog.show();
		}
	}

	private void openPaymentActivity(int acitivityPaymentType)
	{
		// The counter is stopped and removed from location updates, so payment works on fixed
		// values. onActivityResult reattaches it if the trip continues.
		feeCounter.Stop();
		ApeLocationService.removeListener(feeCounter);

		Intent payment = new Intent(getApplicationContext(), PaymentActivity.class);
		if(reservation != null)
			payment.putExtra("reservation", reservation);

		payment.putExtra("feeCounter", feeCounter);
		startActivityForResult(payment, acitivityPaymentType);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode) {
			case ACTIVITYRESULT_LIST:
				// The customer list returns its edited reservation, which replaces the field that
				// the list button and the stop checks read.
				reservation = (Reservation) data.getSerializableExtra("reservation");
				break;
			case ACTIVITYRESULT_VALIMAKSU:
			case ACTIVITYRESULT_LOPPUMAKSU:
				// Payment returns its own serialized counter, which replaces this one for
				// everything that follows.
				feeCounter =
						(FeeCounter) data.getSerializableExtra("feeCounter");

				// A cancelled contract payment with a zero amount resumes the meter and
				// re-registers the counter, leaving the trip running.
				if(feeCounter.getContractAmount() == 0 && isContract && resultCode == RESULT_CANCELED) {
					feeCounter.setPaused(false);
					feeCounter.Start();

					pauseButton.setChecked(false);

					sumText.setText(feeCounter.toString() + " €");

					ApeLocationService.addListener(feeCounter);

					return;
				}

				// Only a final payment with less than one cent remaining completes the trip. For
				// example, 0.004 remaining completes it, while 0.02 falls through and resumes the
				// meter.
				if(requestCode == ACTIVITYRESULT_LOPPUMAKSU &&
						feeCounter.getAmountRemaining() < 0.01f) {
					ApeLocationService.nonProfitDistance = 0;

					ID travelId = feeCounter.getTravelId();

					String travelInfo;

					if(reservation != null) {
						// A reservation without an export system id sends order state "6" and
						// deletes its order file. Otherwise the finish is reported with times and
						// distance, and the export id is recorded in completed_reservations.
						if(reservation.exportSystemId.equals("")) {
							AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "6");
							AppGlobals.AFS.storageDeleteFile("order_", reservation.id, reservation.apecomm);
						} else {
							AppGlobals.Comm.get(reservation.apecomm).sendReservationFinishedToServer(reservation.exportSystemId, feeCounter.getDepartTime(), feeCounter.getEndTime(), feeCounter.getTripDistance());
							AppGlobals.Database.getDatabase().execSQL("REPLACE INTO completed_reservations('completed_export_system_id') VALUES (?)", new Object[] { reservation.exportSystemId });
						}

						// The travel type is "sopimus" for a list reservation or a contract trip,
						// and "normaali" otherwise.
						travelInfo = AppGlobals.TPM.createTravelEvent(

								travelId,
								feeCounter.getDepartTime(),
								new Date(),
								feeCounter.getTripDistance(),
								AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId,
								AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
								reservation.listType || isContract ? "sopimus" : "normaali",
								reservation.id, reservation.exportSystemId,
								feeCounter.getStartLat(),
								feeCounter.getStartLon()
								);

						reservation.setState("2");
						AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("travel_", String.valueOf(travelId.Id), travelInfo);

					} else {
						travelInfo = AppGlobals.TPM.createTravelEvent(

								travelId,
								feeCounter.getDepartTime(),
								new Date(),
								feeCounter.getTripDistance(),
								AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId,
								AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
								isContract ? "sopimus" : "normaali",
								feeCounter.getActiveOrder(), "",
								feeCounter.getStartLat(),
								feeCounter.getStartLon()
						);

						AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_", String.valueOf(travelId.Id), travelInfo);
					}

					if(AppGlobals.Mailbox != null)
						AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);

					if(AppGlobals.TDS != null) {
						AppGlobals.TDS.setAcceptingOrders(true);
						AppGlobals.TDS.setCarState(0);
					}

					// The saved-travel key is UserId, CarRegNumber and the departure time in
					// milliseconds, joined with underscores. Every ending and
					// sendUnfinishedTravelToServer build it with the same formula.
					String travelIdForDeletion = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
					AppGlobals.AFS.deleteSavedTravelInfo(travelIdForDeletion);
					unFinishedTravel = false;

					if(reservation != null) {
						try {
							AppGlobals.Comm.get("apecomm0").sendPaymentCompleteEventToServer(reservation.id, feeCounter.getSumOfLatestPayment());
						} catch (ApeCommException e) {
							e.printStackTrace();
						}
					}

					finish();

					break;
				}

				// Intermediate payments, final payments that leave money owed, and cancelled
				// non-contract payments all resume the meter here.
				feeCounter.resetLastEventTime();
				feeCounter.setPaused(false);
				feeCounter.Start();

				pauseButton.setChecked(false);

				sumText.setText(feeCounter.toString() + " €");

				ApeLocationService.addListener(feeCounter);

				break;
			case ACTIVITYRESULT_CHANGE_RESERVATION:
				// A new-reservation result drops both the reservation and the active order. An OK
				// result takes the chosen reservation's id and contract price.
				if(resultCode == RESULT_NEW_RESERVATION) {
					reservation = null;
					feeCounter.setActiveOrder(null);
				} else if(resultCode == RESULT_OK) {
					reservation = (Reservation) data.getSerializableExtra("reservation");
					feeCounter.setActiveOrder(reservation.id);
					feeCounter.setContractAmount(reservation.contractPrice);
				}
				break;
		}
	}

	protected void updateBGStuff() {
		super.updateBGStuff();
		try {
			// This refresh runs only while there is no GPS fix. Speed is forced to 0 and shown in
			// red, and the counter advances on time through updateNoFix.
			if(!ApeLocationService.hasGPSFix) {
				ApeLocationService.currentSpeed = 0;
				feeCounter.updateNoFix();
				speedText.setText(String.valueOf((int) ApeLocationService.currentSpeed) + " km/h");
				if (!isContract) {
					speedText.setTextColor(Color.parseColor("#ffd70000"));
				}
				// The distance is rounded down to 0.1 km: 12.37 km becomes floor(123.7) / 10 =
				// 12.3.
				distanceText.setText(String.valueOf(Math.floor(feeCounter.getTripDistance() * 10) / 10 + " km"));
				sumText.setText(feeCounter.toString() + " €");
				if (limoDrive) {
					tripDuration.setText(feeCounter.getTotalTripTime().toStringDisplay());
				}
				// Saving here too lets the counter be persisted while no location updates arrive.
				saveFeeCounter();
			}
		}catch(Exception ex) {
			log.debug("meteractivity bgtimer", ex);
		}
	}

	public void update()
	{
		// Saved first, so the every-fifth-call write happens before the display work below.
		saveFeeCounter();

		speedText.setText(String.valueOf((int) ApeLocationService.currentSpeed) + " km/h");

		if(limoDrive) {
			tripDuration.setText(feeCounter.getTotalTripTime().toStringDisplay());
		}

		if(!isContract) {
			// Green means current speed is at or above the counter's crossover speed, and red
			// means below it. Contract trips keep whatever color is set.
			if(ApeLocationService.currentSpeed >=
					feeCounter.getCrossoverSpeed())
				speedText.setTextColor(Color.parseColor("#ff00d700"));
			else
				speedText.setTextColor(Color.parseColor("#ffd70000"));
		}

		distanceText.setText(String.valueOf(Math.floor(feeCounter.getTripDistance() * 10) / 10 + " km"));
		sumText.setText(feeCounter.toString() + " €");
		// Only whole euros are sent. A change from 12.10 to 12.90 sends nothing, while 13.05 sends
		// 13.
		float current_sum = (float) Math.floor(feeCounter.getAmountRemaining());
		if(previous_sum != current_sum) {
			previous_sum = current_sum;
			AppGlobals.Comm.get("apecomm0").sendRtVALUES(current_sum, 0, feeCounter.getTripDistance());
		}
	}

	public void counterDebug(View view)
	{
		// The debug screen gets the live counter through a static setter, plus a text snapshot in
		// the intent.
		CounterDebug.setCounterToInspect(feeCounter);

		Intent debug = new Intent(getApplicationContext(), CounterDebug.class);

		debug.putExtra("debug", feeCounter.toStringDbg());

		startActivity(debug);
	}

	public void onActionsClicked(View view) {
		// The dialog is shown first and then configured, so every button lookup below is done on
		// the visible dialog.
		final Dialog dialogActions = new Dialog(this);
		dialogActions.setTitle(R.string.actions);
		dialogActions.setContentView(R.layout.dialog_meter_actions);
		dialogActions.show();

		// Each configuration flag that is off disables its action. A flag that is missing reads as
		// false.
		if(!AppGlobals.Conf.optBoolean("enableBulletins"))
			dialogActions.findViewById(R.id.meter_actions_bulletin).setEnabled(false);

		if(!AppGlobals.Conf.optBoolean("enableLinjakilpi"))
			dialogActions.findViewById(R.id.meter_actions_linjakilpi).setEnabled(false);

		if(!AppGlobals.Conf.optBoolean("enableLineDrive"))
			dialogActions.findViewById(R.id.meter_actions_linedrive).setEnabled(false);

		dialogActions.findViewById(R.id.meter_actions_stationinfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), StationInfoActivity.class));
			}
		});

		dialogActions.findViewById(R.id.meter_actions_openorders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), OpenOrdersActivity.class));
			}
		});

		dialogActions.findViewById(R.id.meter_actions_preorders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), PreOrdersActivity.class));
			}
		});

		dialogActions.findViewById(R.id.meter_actions_linedrive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), LineDriveActivity.class));
			}
		});

		String listConfirmation = "";
		if(reservation != null)
			if(reservation.listType) {
				listConfirmation = " " + getString(R.string.cancel_trip_list);
				dialogActions.findViewById(R.id.meter_actions_linedrive).setEnabled(false);
			}

		if(!AppGlobals.Conf.optBoolean("enableCancelTrip")) {
			dialogActions.findViewById(R.id.meter_actions_cancel_trip).setVisibility(View.INVISIBLE);
		} else {
			String finalListConfirmation = listConfirmation;
			dialogActions.findViewById(R.id.meter_actions_cancel_trip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ApeAndroid.showDialog2Input(getResources().getString(R.string.cancel_trip), getResources().getString(R.string.cancel_trip_confirmation)+ finalListConfirmation, MeterActivity.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling removes both listeners and deletes the saved travel, but
							// queues no travel event. Clearing the flag keeps onDestroy from
							// sending an unfinished one, and the car state is set to 2.
							String travelIdForDeletion = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
							ApeLocationService.removeListener(MeterActivity.this);
							ApeLocationService.removeListener(feeCounter);
							AppGlobals.AFS.deleteSavedTravelInfo(travelIdForDeletion);
							unFinishedTravel = false;
							dialog.dismiss();
							dialogActions.dismiss();
							if(AppGlobals.Mailbox != null)
								AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);
							if(AppGlobals.TDS != null)
								AppGlobals.TDS.setCarState(2);
							finish();
						}
					});
				}
			});
		}

		dialogActions.findViewById(R.id.meter_actions_trip_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String info;
				// When prices are hidden, the contract price and discount are left out. The
				// discount is shown as a percent, so 0.15 appears as 15.0.
				if(AppGlobals.Comm.get("apecomm0").getSessionInfo().hidePrices) {
					info = "ID: " + reservation.id +
							"\nAsiakas: " + reservation.customerName +
							"\nPuh: " + reservation.customerPhone +
							"\nHenkilöt: " + reservation.customerCount +
							"\nNoutoaika: " + reservation.dueDate +
							"\nNouto: " + reservation.address +
							"\nKohde: " + reservation.info +
							"\nSelite: " + reservation.selite +
							"\nLaskutuslupa: " + (reservation.billing ? "Kyllä" : "Ei");
				} else {
					info = "ID: " + reservation.id +
							"\nAsiakas: " + reservation.customerName +
							"\nPuh: " + reservation.customerPhone +
							"\nHenkilöt: " + reservation.customerCount +
							"\nNoutoaika: " + reservation.dueDate +
							"\nNouto: " + reservation.address +
							"\nKohde: " + reservation.info +
							"\nSelite: " + reservation.selite +
							"\nSopimus: " + reservation.contractPrice +
							"\nAlennus-%: " + (feeCounter.getDiscount() * 100) +
							"\nLaskutuslupa: " + (reservation.billing ? "Kyllä" : "Ei");
				}
				ApeAndroid.showDialogOk(getResources().getString(R.string.trip_info), info, MeterActivity.this);
			}
		});

		dialogActions.findViewById(R.id.meter_actions_bulletin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MeterActivity.this, BulletinsActivity.class));
			}
		});

		dialogActions.findViewById(R.id.meter_actions_linjakilpi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), LinjakilpiActivity.class));
			}
		});

		dialogActions.findViewById(R.id.meter_actions_drivelist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MeterActivity.this, ReservationListActivity.class);
				intent.putExtra("meterActions", true);
				startActivity(intent);
			}
		});

		dialogActions.findViewById(R.id.meter_actions_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogActions.cancel();
			}
		});

		dialogActions.findViewById(R.id.meter_actions_change_reservation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MeterActivity.this, ReservationListActivity.class);
				// A contract trip opens the list with meterdrive false. The current reservation id
				// is passed when there is one.
				intent.putExtra("meterdrive",!feeCounter.isContractPrice());
				intent.putExtra("changeReservation",true);
				if(reservation != null)
					intent.putExtra("reservationId",reservation.id);
				intent.putExtra("beginningTrip", true);
				startActivityForResult(intent,ACTIVITYRESULT_CHANGE_RESERVATION);
				dialogActions.dismiss();
			}
		});

		dialogActions.findViewById(R.id.meter_actions_nameboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onNameBoardClicked();
				dialogActions.dismiss();
			}
		});

		// List reservations cannot be exchanged for another one while driving.
		if(reservation != null)
			if(reservation.listType)
				dialogActions.findViewById(R.id.meter_actions_change_reservation).setEnabled(false);


		// Trip info needs an active order. For a plain meter trip without an "id" extra it stays
		// disabled.
		if(feeCounter.getActiveOrder() == null)
			dialogActions.findViewById(R.id.meter_actions_trip_info).setEnabled(false);

		String destination = "";
		if(reservation != null) {
			if(!reservation.listType) {
				// Coordinates are used when neither is "0". Otherwise the info text is used if it
				// is not empty. List reservations never get a destination, which disables
				// navigation.
				if (!reservation.endLat.equals("0") && !reservation.endLon.equals("0"))
					destination = reservation.endLat + "," + reservation.endLon;
				else if (!reservation.info.isEmpty())
					destination = reservation.info;
			}
		}

		if(destination.isEmpty())
			dialogActions.findViewById(R.id.meter_actions_navi_button).setEnabled(false);
		else {
			String finalDestination = destination;
			dialogActions.findViewById(R.id.meter_actions_navi_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The intent targets one maps package directly. If nothing resolves it, a
					// toast is shown and the dialog stays open.
					Intent naviIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + finalDestination));
					naviIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

					if(naviIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(naviIntent);
						dialogActions.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), "Navigointisovellusta ei löytynyt!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	// this is called when the current travel is left unfinished
	// ie. when the activity is destroyed before the travel has been completed
	private void sendUnfinishedTravelToServer() {
		String travelIdForDeletion = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();

		String travelEvent;

		// The event is keyed by the saved-travel string rather than the numeric travel id. It
		// carries the unpaid remaining amount and the current location.
		travelEvent = AppGlobals.TPM.createUnfinishedTravelEvent(
			travelIdForDeletion,
			feeCounter.getDepartTime(),
			new Date(),
			feeCounter.getAmountRemaining(),
			feeCounter.getTripDistance(),
			AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId,
			AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
			isContract ? "sopimus" : "normaali",
			reservation == null ? "" : reservation.id,
			feeCounter.getStartLat(),
			feeCounter.getStartLon(),
			ApeLocationService.latitude,
			ApeLocationService.longitude
		);

		AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_", travelIdForDeletion, travelEvent);
	}

	public void onNameBoardClicked() {
		Dialog nameboardDialog = new Dialog(this);

		nameboardDialog.setTitle(getString(R.string.give_nameboard_text));
		nameboardDialog.setContentView(R.layout.dialog_nameboard);

		Button acceptButton = (Button) nameboardDialog.findViewById(R.id.nameboard_ok);
		Button cancelButton = (Button) nameboardDialog.findViewById(R.id.nameboard_cancel);
		EditText nameboardText = (EditText) nameboardDialog.findViewById(R.id.nameboard_text);
		RadioGroup nameboardColors = (RadioGroup) nameboardDialog.findViewById(R.id.nameboard_colors);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nameboardDialog.cancel();
			}
		});

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blank or whitespace-only text is refused with a toast and the dialog stays open.
				if(nameboardText.getText().toString().trim().isEmpty()) {
					Toast.makeText(MeterActivity.this, R.string.empty_text_error, Toast.LENGTH_SHORT).show();
				} else {
					RadioButton selectedButton = nameboardDialog.findViewById(nameboardColors.getCheckedRadioButtonId());
					// The sign color comes from the checked radio button's ColorDrawable
					// background.
					ColorDrawable buttonColor = (ColorDrawable) selectedButton.getBackground();

					Intent intent = new Intent(MeterActivity.this, SignActivity.class);
					intent.putExtra("nameboardText", nameboardText.getText().toString());
					intent.putExtra("textColor", buttonColor.getColor());
					startActivity(intent);
					nameboardDialog.dismiss();
				}
			}
		});

		nameboardDialog.show();
	}

	public void updateOrderExtraPar(String hours, String km, String orderId, Dialog dialog) {
		VolleyRequests.updateExtraPar(new VolleyRequests.VolleyCallback() {
			@Override
			public void onSuccess(JSONArray response) {
				try {
					JSONObject obj = response.getJSONObject(0);
					// A result of 0 is only logged as a failure. Success, failure, parse errors
					// and network errors all dismiss the dialog and end the drive the same way.
					if(obj.optInt("result") == 0) {
						log.debug("extraPar update failed.");
					} else {
						log.debug("extraPar update success.");
					}
					dialog.dismiss();
					endLimoDrive();
				} catch(Exception ex) {
					log.error("Error sending extraPar data: " + ex.getMessage());
					dialog.dismiss();
					endLimoDrive();
				}
			}

			@Override
			public void onError(VolleyError error) {
				log.error("Error updating extraPar: " + error);
				dialog.dismiss();
				endLimoDrive();
			}
		},this, orderId, hours, km);
	}

	public void endLimoDrive() {
		ID travelId = feeCounter.getTravelId();
		if(reservation != null) {

			// With a reservation, the contract price is paid as prepaid, so the receipt shows a
			// paid trip, and order state "6" is sent.
			feeCounter.setPayMethod(FeeCounter.PayMethod.PREPAID);
			feeCounter.Pay(reservation.contractPrice);

			AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "6");
			AppGlobals.AFS.storageDeleteFile("order_", reservation.id, reservation.apecomm);

			String travelInfo = AppGlobals.TPM.createTravelEvent(
				travelId,
				feeCounter.getDepartTime(),
				new Date(),
				feeCounter.getTripDistance(),
				AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId,
				AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
				isContract ? "sopimus" : "normaali",
				reservation.id, "",
				feeCounter.getStartLat(),
				feeCounter.getStartLon()
			);

			// The reservation's local state is set to "2" before the travel event is queued under
			// the numeric travel id.
			reservation.setState("2");
			AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("travel_", String.valueOf(travelId.Id), travelInfo);

		}

		if(AppGlobals.Mailbox != null)
			AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);
		if(AppGlobals.TDS != null) {
			// Dispatch starts accepting orders again. The car state is not changed on this path.
			AppGlobals.TDS.setAcceptingOrders(true);
		}

		// As on the other endings, the saved trip goes, so the next start does not offer it again.
		String travelIdForDeletion = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
		AppGlobals.AFS.deleteSavedTravelInfo(travelIdForDeletion);
		unFinishedTravel = false;

		// The receipt gets the paid counter and the reservation, with the limo flag set.
		Intent receiptIntent = new Intent(getApplicationContext(), Receipt.class);
		receiptIntent.putExtra("counter", feeCounter);
		receiptIntent.putExtra("reservation", reservation);
		receiptIntent.putExtra("limoFinland", true);
		startActivity(receiptIntent);

		finish();

	}

	public void onLimoDestinationClicked(View view) {
		log.debug("Order " + reservation.id + ", arrived to destination.");
		// Arrival sends order state "8" and replaces the destination button with the pick-up and
		// no-show buttons.
		AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "8");
		Button destinationBtn = (Button) findViewById(R.id.meter_limo_destinationbtn);
		destinationBtn.setVisibility(View.GONE);
		destinationBtn = (Button) findViewById(R.id.meter_limo_customer_picked_btn);
		destinationBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.meter_limo_no_show).setVisibility(View.VISIBLE);
	}

	public void onLimoCustomerPickedUpClicked(View view) {
		log.debug("Order " + reservation.id + ", customer picked up.");
		// Pick-up sends order state "5", disables pick-up and no-show, and enables the end button
		// that onCreate disabled in limo mode.
		AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "5");
		Button customerNotInBtn = (Button) findViewById(R.id.meter_limo_customer_picked_btn);
		customerNotInBtn.setEnabled(false);
		Button finishBtn = (Button) findViewById(R.id.buttonEnd);
		finishBtn.setEnabled(true);
		findViewById(R.id.meter_limo_no_show).setEnabled(false);
	}

	public void onNoShowClicked(View view) {
		ApeAndroid.showDialog2Input(getString(R.string.no_show), getString(R.string.no_show_message), this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				ID travelId = feeCounter.getTravelId();

				// This limo no-show sends order state "9", deletes the order file and marks the
				// reservation state "2".
				AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "9");
				AppGlobals.AFS.storageDeleteFile("order_", reservation.id, reservation.apecomm);

				String travelInfo = AppGlobals.TPM.createTravelEvent(
						travelId,
						feeCounter.getDepartTime(),
						new Date(),
						feeCounter.getTripDistance(),
						AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId,
						AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
						isContract ? "sopimus" : "normaali",
						reservation.id, "",
						feeCounter.getStartLat(),
						feeCounter.getStartLon()
				);

				reservation.setState("2");
				AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("travel_", String.valueOf(travelId.Id), travelInfo);

				if(AppGlobals.Mailbox != null)
					AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);
				if(AppGlobals.TDS != null) {
					AppGlobals.TDS.setAcceptingOrders(true);
				}

				String travelIdForDeletion = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
				AppGlobals.AFS.deleteSavedTravelInfo(travelIdForDeletion);
				unFinishedTravel = false;

				finish();
			}
		});
	}

	public void getOrderExtraPar(Reservation reservation) {
		log.debug("Trying to get extraPar info...");
		// The parameter shadows the field, so the results are stored on the reservation object
		// passed in.
		VolleyRequests.getExtraPar(new VolleyRequests.VolleyCallback() {
			@Override
			public void onSuccess(JSONArray response) {
				try {
					log.debug("ExtraPar received.");
					reservation.limoExtraParReceived = true;
					JSONObject obj = response.getJSONObject(0);

					if(reservation.limoHourly) {
						// optDouble gives NaN when the key is absent, and NaN is then shown in the
						// reserved field.
						reservation.limoReservedHours = obj.optDouble("tds_extraPar_hours");
						reservedHours.setText(TimeSpan.FromHours((float)reservation.limoReservedHours).toStringDisplay());
					} else {
						reservation.limoReservedKm = obj.optDouble("tds_extraPar_kilometers");
						reservedKm.setText(reservation.limoReservedKm + " km");
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				log.error("Error getting orders extraPar: " + error);
				log.debug("Trying again in 5 seconds...");
				// On error the request is retried after 5000 ms, with no limit on the number of
				// attempts.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getOrderExtraPar(reservation);
					}
				}, 5000);
			}
		}, this, reservation.id);
	}

	private void saveFeeCounter() {
		try {
			// The countdown drops on every call, even while paused. A paused counter neither
			// writes nor resets it, so the first call after resuming writes at once if the count
			// has reached zero.
			feeCounterWriteCounter--;

			if (feeCounter.isPaused()) {
				Log.d("testiii", "feecounter paused");
			} else if(feeCounterWriteCounter <= 0) {
				// For list reservations the counter is never written, but the countdown is still
				// reset.
				if(reservation != null && reservation.listType)
					Log.d("testiii", "listtype reservation, no writing");
				else {
					AppGlobals.AFS.writeFeeCounterToFile(MeterActivity.this, feeCounter);
					Log.d("testiii", "write feecounter");
				}
				feeCounterWriteCounter = WRITE_FEECOUNTER_INTERVAL;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back button is disabled
	}

	public void NoShowNormal(View view) {
		// The counter is paused while the dialog is open. Cancel resumes it, and OK ends the trip.
		feeCounter.setPaused(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(R.string.no_show);
		builder.setMessage(R.string.no_show_message_new);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ID travelId = feeCounter.getTravelId();

				// This no-show sends order state "11" and also stores "11" as the reservation's
				// local state.
				AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "11");
				AppGlobals.AFS.storageDeleteFile("order_", reservation.id, reservation.apecomm);

				String travelInfo = AppGlobals.TPM.createTravelEvent(
						travelId,
						feeCounter.getDepartTime(),
						new Date(),
						feeCounter.getTripDistance(),
						AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId,
						AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber,
						isContract ? "sopimus" : "normaali",
						reservation.id, "",
						feeCounter.getStartLat(),
						feeCounter.getStartLon()
				);

				reservation.setState("11");
				AppGlobals.Comm.get(reservation.apecomm).queueSaveFile_QSEND("travel_", String.valueOf(travelId.Id), travelInfo);

				if(AppGlobals.Mailbox != null)
					AppGlobals.Mailbox.setAutoShowNewMessage(mailboxOldState);
				if(AppGlobals.TDS != null) {
					AppGlobals.TDS.setAcceptingOrders(true);
				}

				Log.wtf("feeCOunter", AppGlobals.AFS.listFiles());

				String travelIdForDeletion = AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId + "_" + AppGlobals.Comm.get("apecomm0").getSessionInfo().CarRegNumber + "_" + feeCounter.getDepartTime().getTime();
				AppGlobals.AFS.deleteSavedTravelInfo(travelIdForDeletion);
				unFinishedTravel = false;

				finish();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				feeCounter.setPaused(false);
				dialog.cancel();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void getMunicipalCardNumber() {
		if(reservation != null) {
			// Only a reservation with a customer id asks for a card number. A response appends a
			// card number line and shows the info block, even if onCreate hid it.
			if(reservation.customerId != null) {
				DallatraVehicleJwtModel vehicleJWT = DallatraVehicleJwtModel.getJwtTokenVariables();

				InternalApi api = new InternalApi();
				api.setBasePath("https://taxiserver.example");
				api.addHeader("api_key", Objects.requireNonNull(vehicleJWT).getJwt().toString());

				api.municipalCardNumberAPEGet(reservation.customerId, new Response.Listener<MunicipalCardNumber>() {
					@Override
					public void onResponse(MunicipalCardNumber response) {
						reservation.municipalCardNumber = response;
						driverInformation.setText(String.format("%s\nKorttinumero: %s", driverInformation.getText(), response.getCardNumber()));
						driverInformation.setVisibility(View.VISIBLE);
						showHideInformation.setVisibility(View.VISIBLE);
						Log.wtf("cardtest", "card response: " + response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log.error("Error getting municipal card info: " + error.toString());
					}
				});
			}
		}

	}

}

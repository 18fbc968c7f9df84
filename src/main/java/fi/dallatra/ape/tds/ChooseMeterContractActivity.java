/*
 * Screen where the driver picks a metered or a fixed-price trip for the Reservation passed in the
 * "reservation" extra, and picks a passenger fee label. The two CheckBoxes work as an exclusive
 * pair: the chosen area is transparent and the other is gray. OK reports a state change to the
 * server through AppGlobals.Comm, keyed by reservation.apecomm. It then opens MeterActivity and
 * finishes this screen.
 */
package fi.dallatra.ape.tds;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.FeeTable;
import fi.dallatra.ape.MeterActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.util.ApeAndroid;

import java.util.List;
import java.util.Objects;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class ChooseMeterContractActivity extends BaseActivity {
	private CheckBox meterButton;
	private CheckBox contractButton;
	private Button okButton;
	private Button passengersButton;
	private RelativeLayout meterArea;
	private RelativeLayout contractArea;
	private Reservation reservation;
	private Logger log;
	
	/**
	 * Index into FeeTable.getFeeLabels(), set by the dialog in onPassengersClicked. The 0 default
	 * matches the label shown at start.
	 */
	private int passengers = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_meter_contract);
		meterButton = (CheckBox)findViewById(R.id.choose_meter_radio);
		contractButton = (CheckBox)findViewById(R.id.choose_contract_radio);
		passengersButton = (Button)findViewById(R.id.choose_passengercount_button);
		okButton = (Button)findViewById(R.id.choose_ok_button);
		meterArea = (RelativeLayout)findViewById(R.id.choose_meter_layout);
		contractArea = (RelativeLayout)findViewById(R.id.choose_contract_area);
		final EditText editText = (EditText)findViewById(R.id.choose_contractsum_value);
		log = LogManager.getLogger("ChooseMeterContract");
		// The starting intent must carry "reservation". Both trip methods and the OK handler
		// dereference it.
		reservation = (Reservation)getIntent().getSerializableExtra("reservation");
		
		// Only the colors are set here. Whether a checkbox starts checked comes from the layout.
		contractArea.setBackgroundColor(Color.GRAY);

		// Tapping anywhere in the area forwards to the checkbox, so its listener runs the
		// exclusive-selection logic.
		meterArea.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				meterButton.performClick();
			}
		});
		contractArea.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				contractButton.performClick();
			}
		});
		
		// Needs at least one fee label, or get(0) throws.
		passengersButton.setText((CharSequence) FeeTable.getFeeLabels().get(0));
		
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// If neither box is checked, OK does nothing.
				if (meterButton.isChecked()) {
					beginMeterTrip();
				} else if (contractButton.isChecked()) {
					try {
						// Float.valueOf throws on "" or on "12,50". The catch shows the fixed-sum
						// toast, and contractPrice is left unchanged. An exception from
						// beginContractTrip also lands in this catch.
						reservation.contractPrice = Float.valueOf(editText.getText().toString());
						beginContractTrip();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), R.string.insert_fixed_sum, Toast.LENGTH_SHORT).show();
					}

						
				}
				
				
			}
		});

		// Clicking always leaves the box checked, so tapping it again cannot clear the choice. The
		// keyboard is hidden because the sum field is no longer in use.
		meterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				meterButton.setChecked(true);
				contractButton.setChecked(false);
				meterArea.setBackgroundColor(Color.TRANSPARENT);
				contractArea.setBackgroundColor(Color.GRAY);

				hideKeyboard();
			}
		});
		contractButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				meterButton.setChecked(false);
				contractButton.setChecked(true);
				meterArea.setBackgroundColor(Color.GRAY);
				contractArea.setBackgroundColor(Color.TRANSPARENT);

				hideKeyboard();
			}
		});
		// Selects contract but leaves the keyboard open so the sum can be typed.
		editText.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				meterButton.setChecked(false);
				contractButton.setChecked(true);
				meterArea.setBackgroundColor(Color.GRAY);
				contractArea.setBackgroundColor(Color.TRANSPARENT);
				editText.setCursorVisible(true);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * Differs from beginMeterTrip only in its extras: it sends the price, contract=true and "alv",
	 * and no passenger index.
	 */
	private void beginContractTrip() {
		Intent intent = new Intent(getApplicationContext(), MeterActivity.class);
		intent.putExtra("id", reservation.id);
		intent.putExtra("reservation", reservation);
		intent.putExtra("price", reservation.contractPrice);
		intent.putExtra("contract", true);
		intent.putExtra("alv", "perus");
		
		// Is this a dispatching order?
		if (reservation.exportSystemId.equals("")) {
			// The state goes to the server first, so it is sent even when the order file can't be
			// read. The trip starts either way.
			try {
				// If this send throws, the order file is not updated either. Only an error is
				// logged.
				AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "5");
				Document doc = AppGlobals.AFS.storageOpenXmlFile("order_" + reservation.id + "_" + reservation.apecomm + ".sto");
				// Change state of dispatch order
				doc.getElementsByTagName("STATE").item(0).setTextContent("5");
				// Save file to storage
				AppGlobals.AFS.storageSaveFile("order_", reservation.id, doc, reservation.apecomm);
				// Log
				log.info("Order " + reservation.id + " started.");
			} catch (Exception e) {
				log.error("Order " + reservation.id + " could not be started.", e);
			}
		} else {
			// Change state of reservation
			AppGlobals.Comm.get(reservation.apecomm).sendReservationStateInfoToServer(reservation.exportSystemId, "1");
			// The local reservation state is updated only after the server call returns.
			reservation.setState("1");
		}
		
		// If MeterActivity is already in the back stack, CLEAR_TOP removes the activities above
		// it. finish then drops this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		finish();
	}

	/**
	 * Same state reporting as beginContractTrip. It sends contract=false and the chosen passenger
	 * index instead of a price.
	 */
	private void beginMeterTrip() {
		Intent intent = new Intent(getApplicationContext(), MeterActivity.class);
		intent.putExtra("id", reservation.id);
		intent.putExtra("reservation", reservation);
		intent.putExtra("contract", false);
		intent.putExtra("passengers", passengers);
		
		// Is this a dispatching order?
		if (reservation.exportSystemId.equals("")) {
			// The state goes to the server first, so it is sent even when the order file can't be
			// read. The trip starts either way.
			try {
				AppGlobals.Comm.get(reservation.apecomm).sendOrderStateInfoToServer(reservation.id, "5");
				Document doc = AppGlobals.AFS.storageOpenXmlFile("order_" + reservation.id + "_" + reservation.apecomm + ".sto");
				// Change state of dispatch order
				doc.getElementsByTagName("STATE").item(0).setTextContent("5");
				// Save file to storage
				AppGlobals.AFS.storageSaveFile("order_", reservation.id, doc, reservation.apecomm);
				// Log
				log.info("Order " + reservation.id + " started.");
			} catch (Exception e) {
				log.error("Order " + reservation.id + " could not be started.", e);
			}
		} else {
			// Change state of reservation
			AppGlobals.Comm.get(reservation.apecomm).sendReservationStateInfoToServer(reservation.exportSystemId, "1");
			reservation.setState("1");
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		finish();
	}

	/**
	 * If nothing has focus, requireNonNull throws NullPointerException. It is caught and printed,
	 * and the keyboard stays as it was.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the fee labels as a list. The index the user taps becomes both the button text and the
	 * passengers value.
	 */
	public void onPassengersClicked(View v) {
		
		final List<String> feeLabels = FeeTable.getFeeLabels();
		
		ApeAndroid.showDialogList(R.string.choose_passenger_count, 
            feeLabels,
            this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Round-trips the index through a String, so which=2 gives "2" and then 2
                	// again. The result equals which.
                	String selection = feeLabels.get(Integer.valueOf(String.valueOf(which)));
                	passengersButton.setText(selection);
                	passengers = which;
                	
                }
            });

	}

}

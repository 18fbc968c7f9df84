/*
 * Records the legs of a shared taxi ride, each with its own FeeCounter, and lets each one be paid
 * separately. The add dialog writes its input views into fields that addCustomer reads; a valid
 * entry appends a Trip and rebuilds the table from the trips list. A pay button remembers its row
 * in selectedTrip and opens PaymentActivity with that trip's counter. onActivityResult then stores
 * the returned counter and, once the trip is paid, queues a travel event. Leaving the screen asks
 * for confirmation while any trip still has money remaining.
 */
package fi.dallatra.ape;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeAndroid;

import java.util.ArrayList;
import java.util.Date;

public class CarpoolActivity extends BaseActivity
{

	/**
	 * counter is replaced by the copy PaymentActivity returns; the other fields stay as they were
	 * typed.
	 */
	private class Trip
	{
		FeeCounter counter;
		int customerCount;
		String destination;
		float distance;

		Trip(FeeCounter counter, int customerCount, String destination, float distance)
		{
			this.counter = counter;
			this.customerCount = customerCount;
			this.destination = destination;
			this.distance = distance;
		}
	}

	/**
	 * Built in the constructor, before onCreate, and the only source for the table rows.
	 */
	private ArrayList<Trip> trips;

	private TableLayout tripsTable;
	private Button backButton;
	private EditText destinationEdit;
	private EditText distanceEdit;
	private NumberPicker customerPicker;

	private final int ACTIVITYRESULT_PAYMENT = 1;
	/**
	 * Index into trips for the payment in progress, set just before PaymentActivity starts and
	 * read when its result comes back.
	 */
	private int selectedTrip;

	public CarpoolActivity()
	{
		this.trips = new ArrayList<CarpoolActivity.Trip>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpool);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		tripsTable = (TableLayout) findViewById(R.id.carpool_trips_table);
		backButton = (Button) findViewById(R.id.carpool_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				closeActivity();
			}
		});
	}

	/**
	 * Each call replaces the three input fields with this dialog's views, so addCustomer always
	 * reads the dialog that is open.
	 */
	public void addCustomerDialog(View view)
	{
		// Show dialog
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.add_trip));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_add_grouptrip);

		destinationEdit = (EditText) dialog.findViewById(R.id.carpool_destination_edit);
		distanceEdit = (EditText) dialog.findViewById(R.id.carpool_distance_edit);
		customerPicker = (NumberPicker) dialog.findViewById(R.id.carpool_customercount_picker);

		customerPicker.setMinValue(1);
		// The picker's top value is twice the number of fee labels; with 4 labels it runs from 1
		// to 8.
		customerPicker.setMaxValue(FeeTable.getFeeLabels().size() * 2);

		Button cancel = (Button) dialog.findViewById(R.id.carpool_cancel_button);
		Button add = (Button) dialog.findViewById(R.id.carpool_dialog_add_button);

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				// The fee type is the customer count divided by two and rounded up: 5 customers
				// give 2 + 1 = 3, and 4 give 2.
				int fulltaxiFees = 0;
				fulltaxiFees += Integer.valueOf(customerPicker.getValue() / 2);
				if (customerPicker.getValue() % 2 == 1)
				{
					fulltaxiFees += 1;
				}

				// The dialog is passed along because addCustomer closes it only once the input
				// passes its checks.
				addCustomer(v, fulltaxiFees, dialog);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});

		dialog.show();
	}

	public void addCustomer(View view, int fulltaxiFees, Dialog dialog)
	{
		try
		{
			// A distance that does not parse shows a message. The non-cancelable dialog
			// then stays open.
			if (destinationEdit.getText().toString().isEmpty() || distanceEdit.getText().toString().isEmpty())
			{
				Toast.makeText(this, getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
				return;
			}
			else if (Float.valueOf(distanceEdit.getText().toString()) <= 0f)
			{
				// A distance of zero or below is rejected the same way as one that fails to parse.
				Toast.makeText(this, "Anna kelvollinen matkalukema!", Toast.LENGTH_SHORT).show();
				return;
			}

			dialog.dismiss();

			// The counter is taken off the location service's listeners; its distance is set once
			// below from the typed value.
			FeeCounter counter = new FeeCounter(false, 0);
			ApeLocationService.removeListener(counter);

			// set fulltaxi fees
			counter.setFeeType(fulltaxiFees);
			// add distance
			counter.AddDistance(fulltaxiFees, Float.valueOf(distanceEdit.getText().toString()));

			counter.setBrief("Kimppataksi");
			counter.setIsContractPrice(false);
			// Every trip added here gets the same 0.05 discount and is never a contract price.
			counter.setDiscount(0.05f);

			// The same text is parsed again, so it matches the value already checked and given to
			// the counter.
			Trip trip = new Trip(counter, customerPicker.getValue(), destinationEdit.getText().toString(), Float
					.valueOf(distanceEdit.getText().toString()));
			trips.add(trip);

			updateTable();
		}
		catch (NumberFormatException ex)
		{
			Toast.makeText(this, "Anna kelvollinen matkalukema!", Toast.LENGTH_SHORT).show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Payment activity returns the updated fee counter
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == ACTIVITYRESULT_PAYMENT)
		{
			// The counter sent to PaymentActivity was serialized, so payments reach this screen
			// only through the copy returned here.
			FeeCounter counter = (FeeCounter) data.getSerializableExtra("feeCounter");
			trips.get(selectedTrip).counter = counter;

			// A trip counts as paid once less than 0.01 remains. The saved file's name is built
			// from "travel_" and the travel id.
			if (trips.get(selectedTrip).counter.getAmountRemaining() < 0.01f)
			{
				// Start and end times are both the current time, and the distance is the typed
				// one.
				String travelEvent = AppGlobals.TPM.createTravelEvent(trips.get(selectedTrip).counter.getTravelId(),
						new Date(), new Date(), trips.get(selectedTrip).distance, AppGlobals.Comm
								.get("apecomm0").getSessionInfo().UserId, AppGlobals.Comm.get("apecomm0")
								.getSessionInfo().CarRegNumber, "kimppataksi", "", "", ApeLocationService.latitude,
						ApeLocationService.longitude);

				AppGlobals.Comm.get("apecomm0").queueSaveFile_QSEND("travel_",
						String.valueOf(trips.get(selectedTrip).counter.getTravelId().Id), travelEvent);
			}

			updateTable();
		}
	}

	private void updateTable()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Clear old content, except headers
				while (tripsTable.getChildCount() > 1)
				{
					// Removes the last child each time, so the header row at index 0 stays.
					tripsTable.removeView(tripsTable.getChildAt(tripsTable.getChildCount() - 1));
				}

				for (int i = 0; i < trips.size(); i++)
				{
					TableRow row = (TableRow) LayoutInflater.from(CarpoolActivity.this).inflate(R.layout.carpool_row,
							null);

					TextView customers = (TextView) row.findViewById(R.id.carpool_row_customers);
					customers.setText(String.valueOf(trips.get(i).customerCount));

					TextView destination = (TextView) row.findViewById(R.id.carpool_row_destination);
					destination.setText(trips.get(i).destination);

					TextView distance = (TextView) row.findViewById(R.id.carpool_row_distance);
					distance.setText(String.valueOf(trips.get(i).distance));

					TextView sum = (TextView) row.findViewById(R.id.carpool_row_sum);
					// Exact float comparison: when any payment changed the remaining amount, the
					// total is appended to two decimals, for example "<counter text> (25.40)".
					if (trips.get(i).counter.getAmountRemaining() == trips.get(i).counter.getTotalSum())
					{
						sum.setText(trips.get(i).counter.toString());
					}
					else
					{
						sum.setText(trips.get(i).counter.toString() + " ("
								+ String.format("%.2f", trips.get(i).counter.getTotalSum()) + ")");
					}

					Button payButton = (Button) row.findViewById(R.id.carpool_row_paybutton);
					payButton.setText(getString(R.string.pay_button));

					// A copy of i is fixed per row for the click handler.
					final int tripIndex = i;
					payButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(CarpoolActivity.this, PaymentActivity.class);
							intent.putExtra("feeCounter", trips.get(tripIndex).counter);
							selectedTrip = tripIndex;
							startActivityForResult(intent, ACTIVITYRESULT_PAYMENT);
						}
					});

					// If trip is already totally paid, disable fields
					if (trips.get(i).counter.getAmountRemaining() < 0.001f)
					{
						payButton.setEnabled(false);
						customers.setEnabled(false);
						destination.setEnabled(false);
						distance.setEnabled(false);
						sum.setEnabled(false);
					}

					tripsTable.addView(row);
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		closeActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			closeActivity();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finishes at once when no trip has more than 0.001 remaining, which includes an empty list.
	 * Otherwise it shows one dialog for the first unpaid trip, and only that dialog's confirm
	 * button finishes the activity.
	 */
	private void closeActivity()
	{
		boolean closeActivity = true;

		for (int i = 0; i < trips.size(); i++)
		{
			if (trips.get(i).counter.getAmountRemaining() > 0.001f)
			{
				closeActivity = false;
				ApeAndroid.showDialog2Input(getString(R.string.huom),
						getString(R.string.unpaid_grouptaxi_message), this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						});

				break;
			}
		}

		if (closeActivity)
		{
			finish();
		}
	}

}

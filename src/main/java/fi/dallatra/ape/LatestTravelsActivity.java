/*
 * Shows a screen that takes a PIN, asks the shared comm object stored under "apecomm0" for the
 * latest travels, and lists them. Tapping a row opens a dialog with that travel's details.
 * getLatestTravels registers two reply handlers and then sends the request. An account-report
 * reply is shown as an error. A latest-travels reply is parsed from XML into latestTravels, which
 * the adapter reads directly. UI changes inside the handlers are posted with runOnUiThread, and
 * the progress spinner is shared by every request.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;
import fi.dallatra.ape.util.ApeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LatestTravelsActivity extends BaseActivity{
	
	/**
	 * The PIN entry area; it is hidden once a latest-travels reply arrives and the list is shown
	 * in its place.
	 */
	LinearLayout pinLayout;
	private ListView travelsList;
	/**
	 * Rebuilt empty at the start of each request; the adapter reads this field on every call, so
	 * it always sees the current list.
	 */
	private ArrayList<LatestTravel> latestTravels;
	private ProgressDialog progress;
	private LatestTravelsAdapter adapter;
	/**
	 * Holds the most recently parsed reply; it is overwritten on each latest-travels reply.
	 */
	private Document document;
	
	/**
	 * Ends the activity; the View parameter is not used.
	 */
	public void close(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_latest_travels);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    // Created once here and then shown and cancelled around each request, so repeated requests
	    // reuse the same spinner.
	    progress = new ProgressDialog(this);
	    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle(getString(R.string.wait_a_moment));         
	    travelsList = (ListView) findViewById(R.id.latest_travels_listview);
	    pinLayout = (LinearLayout) findViewById(R.id.latest_travels_pin_layout);
	    final EditText pinEdit = (EditText) findViewById(R.id.latest_travels_pin_edit);
	    Button sendPin = (Button) findViewById(R.id.latest_travels_pin_send);
	    
	    sendPin.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Log.d("testiii","onclick");
				// The PIN text is passed unchanged, so an empty field is still sent as a request.
				getLatestTravels(pinEdit.getText().toString());		
			}
		});
	   
	}
	
	/**
	 * Both handlers are registered before the request is sent, so a reply has a receiver as soon
	 * as it arrives. A send failure is handled here, synchronously, while replies come back
	 * through the handlers.
	 */
	private void getLatestTravels(String pin){
		progress.show();
		latestTravels = new ArrayList<LatestTravel>();
		// An account-report reply is treated as an error, and its raw xml text becomes the dialog
		// message.
		AppGlobals.Comm.get("apecomm0").setAccountReporthandler(new IApeCommHandler() {
		    @Override
		    public void handleAccountReport(final String xml) {
		        runOnUiThread(new Runnable(){
		           public void run() {
		            	progress.cancel();
		            	ApeAndroid.showDialogOk(getString(R.string.error_title), xml, LatestTravelsActivity.this);
		            }
		        });
		    }
		});
		
		AppGlobals.Comm.get("apecomm0").setLatestTravelsHandler(new IApeCommHandler() {		
			@Override
			public void handleLatestTravels(String xml) {
				// The switch from PIN entry to list is posted before parsing starts, while the
				// parsing below continues on the handler's thread.
				runOnUiThread(new Runnable(){
		           public void run() {
		            	progress.cancel();
		            	travelsList.setVisibility(View.VISIBLE);
		            	pinLayout.setVisibility(View.GONE);
		            	ApeUtil.hideKeyboard(LatestTravelsActivity.this, pinLayout);
		            }
		        });			
				try {
					document = AppGlobals.AFS.readXmlDocument(xml);
					// Fields are paired by index: the i-th Travel takes the i-th element of each
					// tag across the whole document. This only lines up if every Travel carries
					// each tag exactly once; a missing tag makes item(i) null, and the
					// getTextContent call then throws.
					for(int i=0; i<document.getElementsByTagName("Travel").getLength(); i++){
						LatestTravel travel = new LatestTravel();
						travel.travelId = document.getElementsByTagName("travel_id").item(i).getTextContent();
						// The three dates share one try block. If lahtoaika fails to parse,
						// loppuaika and duedate also stay null, and the row and dialog then show
						// empty text for them.
						try {
							travel.lahtoaika = ApeFormat.sqlDateTimeFormat().parse(document.getElementsByTagName("lahtoaika").item(i).getTextContent());
							travel.loppuaika = ApeFormat.sqlDateTimeFormat().parse(document.getElementsByTagName("saapumisaika").item(i).getTextContent());
							travel.duedate = ApeFormat.sqlDateTimeFormat().parse(document.getElementsByTagName("duedate").item(i).getTextContent());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Double.valueOf and the Integer.valueOf below throw NumberFormatException
						// on non-numeric text, which is not caught here.
						travel.ajomatka = Double.valueOf(document.getElementsByTagName("ajomatka").item(i).getTextContent());
						travel.ajoneuvo = document.getElementsByTagName("ajoneuvo").item(i).getTextContent();
						travel.tyyppi = document.getElementsByTagName("tyyppi").item(i).getTextContent();
						travel.customerName = document.getElementsByTagName("cust_name").item(i).getTextContent();					
						travel.noutoOsoite = document.getElementsByTagName("osoite").item(i).getTextContent();
						travel.orderId = document.getElementsByTagName("order_id").item(i).getTextContent();
						// Tag and field names differ here: kohdeOsoite takes the selite tag, and
						// further down selite takes the tunniste tag.
						travel.kohdeOsoite = document.getElementsByTagName("selite").item(i).getTextContent();
						travel.summa = Double.valueOf(document.getElementsByTagName("summa").item(i).getTextContent());
						travel.customerCount = Integer.valueOf(document.getElementsByTagName("customercount").item(i).getTextContent()); 
						travel.customerPhone = document.getElementsByTagName("cust_phone").item(i).getTextContent();
						travel.selite = document.getElementsByTagName("tunniste").item(i).getTextContent();
						latestTravels.add(travel);
					}
					// The adapter is set only after the whole loop completes, so rows appear all
					// at once, or not at all if parsing throws part way through.
					runOnUiThread(new Runnable(){
				           public void run() {
								adapter = new LatestTravelsAdapter();
							    travelsList.setAdapter(adapter);  					            	
				            }
				        });					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		});
		try {
			AppGlobals.Comm.get("apecomm0").getLatestTravels(pin);
		} catch (ApeCommException e) {
			// If the request cannot be sent, no reply will come, so the spinner is cancelled here
			// and a generic error is shown.
			progress.cancel();
        	ApeAndroid.showDialogOk(getString(R.string.error_title), getString(R.string.error_retrieving_data), LatestTravelsActivity.this);
			e.printStackTrace();
		}
	}
	
	/**
	 * A plain holder filled field by field from one Travel element; any field whose parse failed
	 * stays null.
	 */
	private class LatestTravel{
		Double ajomatka, summa;
		String kohdeOsoite, ajoneuvo, tyyppi, noutoOsoite, travelId, customerName, customerPhone, orderId, selite;
		Date lahtoaika, loppuaika, duedate;
		int customerCount;
		
		@Override
		public String toString(){
			// Only some fields are included, with km appended to the distance; for example,
			// ajomatka 12.5 prints as "12.5km".
			String out = "[ " + orderId + ", " + travelId + ", " + lahtoaika + ", " + loppuaika + ", " + ajomatka + "km, " + ajoneuvo + ", " + tyyppi; 
			return out;
		}
	}
	
	/**
	 * Binds latestTravels to the list rows; every row shares the same layout.
	 */
	private class LatestTravelsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return latestTravels.size();
		}

		@Override
		public Object getItem(int position) {
			return latestTravels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, since items are looked up by position.
			return 0;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			final LatestTravel travel = (LatestTravel)getItem(position); 
			
			// A recycled row is reused as-is and only its texts are reset; a new row is inflated
			// only when none is passed in.
			if(row == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.prev_travel_row, null);
			}
			
			TextView start = (TextView) row.findViewById(R.id.prev_travels_starttime);
			TextView end = (TextView) row.findViewById(R.id.prev_travels_endtime);
			TextView id = (TextView) row.findViewById(R.id.prev_travels_id);
			TextView customer = (TextView) row.findViewById(R.id.prev_travels_customer);
			
			// The start time shows the full date and time, while the end time shows only the
			// clock; a null date shows as an empty string.
			start.setText(travel.lahtoaika != null ? ApeFormat.dateTimeFormat().format(travel.lahtoaika) : "");
			end.setText(travel.loppuaika != null ? ApeFormat.clockFormat().format(travel.loppuaika) : "");
			id.setText(travel.orderId);
			customer.setText(travel.customerName);
			
			// A new listener replaces the old one on every bind, so a recycled row opens the
			// travel now bound to it, not the one it showed before.
			row.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// A new dialog is built on each tap from the travel captured at bind time.
					final Dialog dialog = new Dialog(LatestTravelsActivity.this);
			        dialog.setTitle(getString(R.string.trip_info));
			        dialog.setContentView(R.layout.dialog_prev_travel_info);
			        
			        final TextView travelIdText = (TextView) dialog.findViewById(R.id.dialog_prev_travel_id);
			        final TextView orderId = (TextView) dialog.findViewById(R.id.dialog_prev_travel_order_id);
			        final TextView custCount = (TextView) dialog.findViewById(R.id.dialog_prev_travel_cust_count);
			        final TextView customer = (TextView) dialog.findViewById(R.id.dialog_prev_travel_customer);
			        final TextView destinationAddress = (TextView) dialog.findViewById(R.id.dialog_prev_travel_destination_address);
			        final TextView date = (TextView) dialog.findViewById(R.id.dialog_prev_travel_duedate);
			        final TextView endTime = (TextView) dialog.findViewById(R.id.dialog_prev_travel_endtime);
			        final TextView phone = (TextView) dialog.findViewById(R.id.dialog_prev_travel_phone);
			        final TextView pickupAddress = (TextView) dialog.findViewById(R.id.dialog_prev_travel_pickup_address);
			        final TextView selite = (TextView) dialog.findViewById(R.id.dialog_prev_travel_selite);
			        final TextView startTime = (TextView) dialog.findViewById(R.id.dialog_prev_travel_starttime);
			        final TextView summa = (TextView) dialog.findViewById(R.id.dialog_prev_travel_sum);
			        final TextView type = (TextView) dialog.findViewById(R.id.dialog_prev_travel_type);
			        
			        final Button ok = (Button) dialog.findViewById(R.id.dialog_prev_travel_close);
			        ok.setOnClickListener(new View.OnClickListener() {			
			            @Override
			            public void onClick(View v) {
			                dialog.cancel();
			            }
			        });
			        
			        travelIdText.setText(travel.travelId);
			        orderId.setText(travel.orderId);
			        custCount.setText(String.valueOf(travel.customerCount));
			        customer.setText(travel.customerName);
			        destinationAddress.setText(travel.kohdeOsoite);
			        date.setText(travel.duedate != null ? ApeFormat.dateTimeNoYearFormat().format(travel.duedate) : "");
			        endTime.setText(travel.loppuaika != null ? ApeFormat.dateTimeNoYearFormat().format(travel.loppuaika) : "");
			        phone.setText(travel.customerPhone);
			        pickupAddress.setText(travel.noutoOsoite);
			        selite.setText(travel.selite);
			        startTime.setText(travel.lahtoaika != null ? ApeFormat.dateTimeNoYearFormat().format(travel.lahtoaika) : "");
			        // Formats to two decimals in the default locale; for example, 12.5 becomes
			        // "12.50", or "12,50" in a locale that uses a decimal comma.
			        summa.setText(String.format("%.2f", travel.summa));
			        type.setText(travel.tyyppi);
			        
			        dialog.show();
					
					
				}
			});
			
			
			return row;
		}
		
	}
}

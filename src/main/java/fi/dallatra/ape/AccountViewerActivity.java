/*
 * Activity that fetches and shows reports as plain text in a monospace field: an account report
 * for a date range from a chosen server connection, a fuel card report fetched by PIN, and a fee
 * table built locally from FeeTable and AppGlobals.Conf. The two date fields keep their dates only
 * as dd.MM.yyyy text, which the date picker dialogs read and rewrite, and requests convert that
 * text to yyyy-MM-dd. Server replies arrive through handlers registered on an ApeComm before each
 * request, and handler code changes views only through View.post. Once report text is built, the
 * print button is enabled and its listener sends that same text to a ReceiptFormatter.
 */
package fi.dallatra.ape;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.printer.ReceiptFormatter;
import fi.dallatra.ape.util.ApeAndroid;
import fi.dallatra.ape.util.ApeFormat;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class AccountViewerActivity extends BaseActivity {
	
	private TextView serverLabel;
	private Spinner serverSpinner;
	private TextView startDateValue;
	private TextView endDateValue;
	private TextView accountInfo;
	private EditText pinField;
	private InputMethodManager imm;
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdf2;
	private Calendar calendar;
	private DatePickerDialog datePicker;
	private Button printButton;
	/**
	 * Label left-aligned in 20 columns, a space, then the value right-aligned in 8 columns; for
	 * example "Kortit" with "12.50" gives the label padded to 20, a space, three spaces and
	 * "12.50". Longer values are not cut and make the line wider.
	 */
	String format = "%-20s %8s%n";
	/**
	 * One line of free text ended with the platform line separator; used for headings and blank
	 * lines.
	 */
	String lformat = "%s%n";
	NumberFormat moneyf = ApeFormat.moneyFormat();
	NumberFormat kmf = ApeFormat.kilometerFormat();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_account_viewer);
		
		calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf2 = new SimpleDateFormat("dd.MM.yyyy");
		startDateValue = (TextView) findViewById(R.id.account_startdate_value);
		endDateValue = (TextView) findViewById(R.id.account_enddate_value);
		accountInfo = (TextView) findViewById(R.id.account_infofield);
		accountInfo.setTypeface(Typeface.MONOSPACE);
		pinField = (EditText) findViewById(R.id.account_pin_value);
		printButton = (Button) findViewById(R.id.account_print_button);
		printButton.setEnabled(false);
		
		serverLabel = (TextView) findViewById(R.id.account_servertext);
		serverSpinner = (Spinner) findViewById(R.id.account_serverspinner);  
		imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// With fewer than two connections the chooser is hidden and gets no adapter, so
		// getSelectedItem returns null and onGetInfoClicked falls back to the "apecomm0" entry.
		if(AppGlobals.Comm.size() < 2){
			serverLabel.setVisibility(View.GONE);
			serverSpinner.setVisibility(View.GONE);
		}else{
			List<String> list = new ArrayList<String>();
			// Entries are comm names, and onGetInfoClicked uses the selected text as a key into
			// AppGlobals.Comm, so the lookup only finds a connection whose name equals its map
			// key.
			for(ApeComm comm: AppGlobals.Comm.values()) 
				list.add(comm.getCommName());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item_day, list);
			serverSpinner.setAdapter(adapter);
		}
		
		// Both fields start at today's date; this text is the only place the chosen range is held.
		startDateValue.setText(sdf2.format(new Date()));
		startDateValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openStartDatePicker();
			}
		});
		
		endDateValue.setText(sdf2.format(new Date()));
		endDateValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openEndDatePicker();
			}
		});
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Only converts the start date from display format to request format and writes it to the
		// debug log.
		try {
			Date date = sdf2.parse(startDateValue.getText().toString());
			Log.d("testi", sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	
	private void openStartDatePicker() {
		
		try {
			// Seeds the shared calendar from the field; if parsing fails, the calendar keeps the
			// date it last held, which starts as the current time.
			Date date = sdf2.parse(startDateValue.getText().toString());
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects for its month
		// argument.
		datePicker = new DatePickerDialog(this,  startDatePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.setCancelable(false);
		datePicker.setTitle(getString(R.string.choose_start_date));
		datePicker.show();
	}
	
	
	private void openEndDatePicker() {
		try {
			Date date = sdf2.parse(endDateValue.getText().toString());
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		datePicker = new DatePickerDialog(this,  endDatePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.setCancelable(false);
		datePicker.setTitle(getString(R.string.choose_end_date));
		datePicker.show();
	}
	
	
	private DatePickerDialog.OnDateSetListener startDatePickerListener = 
			new DatePickerDialog.OnDateSetListener() {
		
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {			
			
			Date date;
			try {
				// selectedMonth is zero-based, hence the +1; parsing and formatting again pads the
				// day and month to two digits, so "5.1.<year>" is shown as "05.01.<year>".
				date = sdf2.parse(String.valueOf(selectedDay) +"."+ String.valueOf(selectedMonth+1) +"."+String.valueOf(selectedYear));
				startDateValue.setText( sdf2.format(date) );
			} catch (ParseException e) {
				e.printStackTrace();
			}		
		}
	};
	
	
	private DatePickerDialog.OnDateSetListener endDatePickerListener = 
			new DatePickerDialog.OnDateSetListener() {
		
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {			
			
			Date date;
			try {
				date = sdf2.parse(String.valueOf(selectedDay) + "." + String.valueOf(selectedMonth+1) +"."+ String.valueOf(selectedYear));
				endDateValue.setText(sdf2.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}			
		}
	};	
	
	
	public void onGetInfoClicked(View view) throws ApeCommException {
		
		imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
		
		accountInfo.setText("Haetaan tietoja...");
		printButton.setEnabled(false);

        // Uses the connection picked in the spinner, or "apecomm0" when the spinner is hidden.
        ApeComm comm;
		if(serverSpinner.getSelectedItem() != null)
            comm = AppGlobals.Comm.get(serverSpinner.getSelectedItem().toString());
		else
            comm = AppGlobals.Comm.get("apecomm0");

        // The handler is registered before the request is sent so the reply has somewhere to go;
        // view changes inside it are posted because it may run off the UI thread.
        comm.setAccountReporthandler(new IApeCommHandler() {
			@Override
			public void handleAccountReport(final String reportXml) {
				try {
					Document document = AppGlobals.AFS.readXmlDocument(reportXml);
					final StringBuilder sb = new StringBuilder();
					sb.append(String.format(lformat, "TILITYSRAPORTTI"));
					sb.append(String.format(format, "Kuljettaja",
                            AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId));
					// Each lookup takes the first element with that tag; a missing tag makes
					// item(0) null, and non-numeric text makes Double.valueOf throw, and both
					// cases end in the catch below.
					sb.append(String.format(lformat, document.getElementsByTagName("kuljettaja_nimi").item(0).getTextContent()));
					// The dates shown are read from the fields when the reply is handled, not when
					// the request was made.
					sb.append(String.format(format, "Alku", startDateValue.getText().toString()));
					sb.append(String.format(format, "Loppu", endDateValue.getText().toString()));
					sb.append(String.format(lformat, "KILOMETRIT"));
					sb.append(String.format(format, "Tuottamaton", 
							kmf.format(Double.valueOf(document.getElementsByTagName("tuottamattomat").item(0).getTextContent()))));
					sb.append(String.format(format, "Tuottava", kmf.format(Double.valueOf(document.getElementsByTagName("tuottavat").item(0).getTextContent()))));
					sb.append(String.format(format, "Oma-ajo", kmf.format(Double.valueOf(document.getElementsByTagName("omaajo").item(0).getTextContent()))));
					sb.append(String.format(lformat, "TILITETTÄVÄÄ"));
					sb.append(String.format(format, "Käteinen", moneyf.format(Double.valueOf(document.getElementsByTagName("kateiset").item(0).getTextContent()))));
					sb.append(String.format(format, "Kortit", moneyf.format(Double.valueOf(document.getElementsByTagName("korttimaksut").item(0).getTextContent()))));
					sb.append(String.format(format, "Laskutus", moneyf.format(Double.valueOf(document.getElementsByTagName("laskutukset").item(0).getTextContent()))));
					sb.append(String.format(format, "Ennakkomaksu", moneyf.format(Double.valueOf(document.getElementsByTagName("ennakkomaksut").item(0).getTextContent()))));
					sb.append(String.format(lformat, "------------------------------------"));
					sb.append(String.format(format, "Yhteensä", moneyf.format(Double.valueOf(document.getElementsByTagName("brutto").item(0).getTextContent()))));
					sb.append(String.format(format, "Summa ALV 0%", moneyf.format(Double.valueOf(document.getElementsByTagName("netto").item(0).getTextContent()))));
					
					accountInfo.post(new Runnable() {
						@Override
						public void run() {
							accountInfo.setText(sb);
						}						
					});
					
					// The print listener captures sb, so it prints exactly the text shown, with
					// one feed line before and three after; an IOException from the first printer
					// stops the send to the second.
					printButton.post(new Runnable() {
						
						@Override
						public void run() {
							printButton.setEnabled(true);
							printButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										ReceiptFormatter rf =
												ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
										
										rf.feed(1);			
										rf.load(sb.toString());
										rf.feed(3);                    
										rf.sendToPrinter(AppGlobals.Printer);
                                        rf.sendToNetsPrinter(AppGlobals.NetsPCI);
									} catch (IOException e) {
										Logger.getLogger("AccountViewerActivity").error("Print receipt", e);					
										ApeAndroid.showDialogOk(R.string.error_title,
												R.string.printer_bt_error, AccountViewerActivity.this);
									}
								}
							});
						}
					});
					
				} catch (Exception e1) {				
					// On any failure while building the report, the raw reply is shown as it came
					// and printing stays off.
					accountInfo.post(new Runnable() {	
						@Override
						public void run() {				
							accountInfo.setText(reportXml);
							printButton.setEnabled(false);
						}
					});
					e1.printStackTrace();
				}
			}
		});
		try {
			// User id and YID come from the "apecomm0" session while the report is asked from the
			// selected connection. A ParseException is only printed, which leaves the "Haetaan
			// tietoja..." text on screen.
			comm.getAccountReport(
                    String.valueOf( AppGlobals.Comm.get("apecomm0").getSessionInfo().ShortUserId),
                    pinField.getText().toString(),
                    AppGlobals.Comm.get("apecomm0").getSessionInfo().YID,
					sdf.format(sdf2.parse(startDateValue.getText().toString())),
					sdf.format(sdf2.parse(endDateValue.getText().toString())));
			
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (ApeCommException e) {
			Log.e("AVA", "onGetInfoClicked", e);
			accountInfo.setText(R.string.reports_get_error);
		}
	}	
	
	
	
	public void onGetFuelCard(View view)
	{
		imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
		
		// Unlike the account report, this request is refused locally when the PIN is empty.
		if (pinField.getText().toString().isEmpty()) {
			Toast.makeText(this, "Syötä PIN-koodi", Toast.LENGTH_SHORT).show();
			return;
		}
		
		printButton.setEnabled(false);
		
		accountInfo.setText("Haetaan tietoja...");
		
		// The fuel card request always goes to "apecomm0", and its reply is shown unchanged with
		// printing left disabled.
		ApeComm comm = AppGlobals.Comm.get("apecomm0");
		
		comm.setFuelReportHandler(new IApeCommHandler() {
			@Override
			public void handleFuelReport(final String textOfReport) {
				accountInfo.post(new Runnable() {					
					@Override
					public void run() {
						accountInfo.setText(textOfReport);
					}
				});				
			}
		});	
		
		try {
			comm.getFuelCard(pinField.getText().toString());
		} catch (ApeCommException e) {	
			Log.e("AVA", "onGetFuelCard", e);
			accountInfo.setText(R.string.reports_get_error);
		}		
	}

	
	
	public void onGetFeesClicked(View view) {
		
		imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
		
		// The fee text is built locally from FeeTable and configuration, with no server call.
		final StringBuilder sb = new StringBuilder();
		
		sb.append(String.format(lformat, "TAKSAT"));
		sb.append( String.format(lformat, "") );
		

		JSONObject feeTable = FeeTable.getFeeTable();
		Log.d("testi", feeTable.toString());
		try {
			// Only types "1" and "2" add a heading line; type 3 gets no heading but still uses
			// multiplier 2 below.
			if (AppGlobals.Conf.has("initialFeeType")) {
				if (AppGlobals.Conf.getString("initialFeeType").equals("1")) {
					sb.append( String.format(lformat, "Kerroin 4 taksaluokan välein"));
				} else if (AppGlobals.Conf.getString("initialFeeType").equals("2")) {
					sb.append( String.format(lformat,  "Kerroin 2 taksaluokan välein"));
				}
			}
			
			JSONArray initialFees = feeTable.getJSONObject("InitialFees").getJSONArray("InitialFee");			
			int multiplier = 0;
			if (AppGlobals.Conf.has("initialFeeType")) {
				// getInt also accepts the value stored as a numeric string, so the same key works
				// with the string comparisons above.
				if (AppGlobals.Conf.getInt("initialFeeType") == 1  ) {
					multiplier = 4;
				} else if (AppGlobals.Conf.getInt("initialFeeType") == 2 ||  AppGlobals.Conf.getInt("initialFeeType") == 3  ) {
					multiplier = 2;
				}
			} 
			
			for(int i = 0; i < initialFees.length(); i++) {				
				sb.append(String.format(format,
						initialFees.getJSONObject(i).getString("label"),
						moneyf.format(   initialFees.getJSONObject(i).getDouble("price"))) );
			}
			
			sb.append( String.format(lformat, "") );
			sb.append( String.format(format, "HENKILÖT", "€/km") );
			String mult = "";
			JSONArray itemFees = feeTable.getJSONObject("Fees").getJSONArray("Fee");		
			for(int i = 0; i < itemFees.length(); i++) {	
				mult = "";
				// Worked case: type 1 (multiplier 4) gives no suffix for i 0 to 3, "x 2" for i 4
				// to 7 and "x 3" from i 8. Type 2 gives "x 2" from i 2. Type 3 gives nothing until
				// i 4, then "x 2" for i 4 and 5 and "x 3" for i 6 and 7.
				if (multiplier != 0 && i / multiplier > 0) {
					if (AppGlobals.Conf.getInt("initialFeeType") != 3)
						mult = " (Aloitus x "+ (i / multiplier +1) + ")";
					else
						mult = (i > 3 ? " (Aloitus x "+ (i / multiplier) + ")": "");
				}
				
				sb.append(String.format(format, 
								itemFees.getJSONObject(i).getString("label") + mult,
								moneyf.format(itemFees.getJSONObject(i).getDouble("price"))));
			}
			
			sb.append(String.format(lformat, ""));
			sb.append(String.format(lformat, "LISÄT"));
			JSONArray itemExtras = feeTable.getJSONObject("Extras").getJSONArray("Extra");
			for(int i = 0; i < itemExtras.length(); i++) { 
				sb.append(String.format(format, 
								itemExtras.getJSONObject(i).getString("label"),
								moneyf.format(itemExtras.getJSONObject(i).getDouble("price"))));
			}

				
		} catch (JSONException e) {
			// Any missing key or wrong type drops the partly built text, shows an error and keeps
			// printing off.
			e.printStackTrace();
			accountInfo.setText(getString(R.string.error_retrieving_data));
			printButton.setEnabled(false);
			return;
		}
		// Printing is enabled only after the whole table is built, and the new listener replaces
		// any earlier one, such as the one set for an account report.
		printButton.setEnabled(true);
		printButton.setOnClickListener(new View.OnClickListener() { 
           @Override 
           public void onClick(View v) { 
           	try { 
	   				ReceiptFormatter rf =
	   						ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
	   				
	   				rf.feed(1);			
	   				rf.load(sb.toString());
	   				rf.feed(3);                    
	   				rf.sendToPrinter(AppGlobals.Printer);
                    rf.sendToNetsPrinter(AppGlobals.NetsPCI);
	   			} catch (IOException e) {
	   				Logger.getLogger("AccountViewerActivity").error("Print receipt", e);					
	   				ApeAndroid.showDialogOk(R.string.error_title,
	   						R.string.printer_bt_error, AccountViewerActivity.this);
	   			} 
           	} 
		});
		
		accountInfo.setText(sb.toString());
	}
}

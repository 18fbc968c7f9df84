/*
 * Activity that shows a receipt text taken from the launching intent and lets the user e-mail it,
 * print it or close the screen. E-mail and print both read the text back from the on-screen label,
 * so they rely on onCreate having filled it.
 */
package fi.dallatra.ape.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommMsg;
import fi.dallatra.ape.printer.ReceiptFormatter;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ReceiptView extends Activity {
	
	private TextView receiptLabel;
	
	private Logger log;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_receipt);
		
		receiptLabel = (TextView)findViewById(R.id.receiptLabel);
		// A fixed-width font keeps space-aligned columns in the text lined up.
		receiptLabel.setTypeface(Typeface.MONOSPACE);
		
		receiptLabel.setText(getIntent().getStringExtra("receipt"));
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		log = Logger.getLogger("ReceiptView");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_receipt_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // This is the up arrow enabled in onCreate, and it simply closes the screen.
	    case android.R.id.home:
	    	finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	public void close(View v) {
		finish();
	}
	
	public void sendEmail(boolean closeOnExit) {
		final boolean autoClose = closeOnExit;
		
		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.dialog_send_receipt_email);
		d.setTitle(R.string.send_as_email);
		// Back and outside taps don't dismiss it, so only the two buttons close it.
		d.setCancelable(false);
		final EditText etEmailAddy = (EditText)d.findViewById(R.id.send_email_address);
		etEmailAddy.setText("");
		Button sendButton = (Button)d.findViewById(R.id.email_dialog_send);
		Button cancelButton = (Button)d.findViewById(R.id.email_dialog_cancel);
		
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String email = etEmailAddy.getText().toString();
				try {
					// The address goes in as is, then the receipt text and the literal "Kuitti",
					// both base64 encoded. The message is queued under the name "email" on the
					// comm object registered as "apecomm0" rather than being sent from here.
					ApeCommMsg msg = new ApeCommMsg("SEND_EMAIL");
					msg.addParam(email);
					msg.addParamBase64(receiptLabel.getText().toString());
					msg.addParamBase64("Kuitti");
					AppGlobals.Comm.get("apecomm0").queueSaveFile("email", msg);
					d.dismiss();
					if (autoClose) ReceiptView.this.finish();
				} catch (Exception e) {
					ApeAndroid.showDialogOk(ReceiptView.this.getString(R.string.error_title),
							ReceiptView.this.getString(R.string.dialog_email_senderror), ReceiptView.this);
				}
			}
			
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
			
		});
		
		d.show();
	}
	
	public void sendReceiptByEmail(View view) {
		sendEmail(true);
	}
	
	public void onPrintReceipt(View v) {
		try {
			
			ReceiptFormatter rf = ReceiptFormatter.getForModel(AppGlobals.Conf.optString("BT.Printer.Model"));
			rf.load(receiptLabel.getText().toString());
			rf.sendToPrinter(AppGlobals.Printer);
			rf.sendToNetsPrinter(AppGlobals.NetsPCI);
			// Reached only when both sends succeed. An IOException from any step is logged and
			// shown instead, which leaves the screen open, and other exceptions are not caught
			// here.
			finish();
		} catch (IOException e) {
			log.error("onPrintReceipt", e);
			ApeAndroid.showDialogOk(R.string.error_title, R.string.printer_bt_error, this);
		}
	}

}

/*
 * Refunds an earlier cash or card payment that is found by this car's receipt number. The button
 * handler checks the form, registers a receipt callback on the shared comm object and requests the
 * receipt. The callback either reports a missing receipt or passes the found travel ID and sum on
 * to the second phase. A cash refund is written at once as a negative payment and queued for
 * sending. A card refund first runs the terminal activity and is written in onActivityResult from
 * the values kept in fields.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.cardpay.NetsCardPaymentActivity;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeAndroid;

import java.util.Date;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class RefundActivity extends BaseActivity {
	private int ACTIVITYRESULT_CARDREFUND = 10; 
			// Used as request code to identify the card payment
			// message from NetsCardPaymentActivity.
	
	private RadioButton rbCard;
	private RadioButton rbCash;
	private EditText etReceiptId;
	private TextView tvReceiptPrefix;
	private Button btnMakeRefund;
	private EditText etComment;
	private String mPaymentId = null; 
		// Full ID of payment
	private String mTravelId = null;
	/**
	 * Receipt number the user typed, kept so the refund payment ID can be built from it with the
	 * car ID and the "H" suffix.
	 */
	private int mPID = 0;
	/**
	 * Holds the found sum, together with mTravelId, while the card terminal runs; both are saved
	 * in the instance state so the refund can still be written after the activity is recreated.
	 */
	private float mSum = 0;

	/**
	 * Car ID from the current session; the lookup ID is this plus the receipt number, so car 12
	 * and receipt 345 give "12/345".
	 */
	private int my_carId;
	
	private ApeComm comm;
	private Logger log;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		log = LogManager.getLogger("RefundActivity");
		comm = AppGlobals.Comm.get("apecomm0");
		my_carId = comm.getSessionInfo().CarId;

		rbCard = (RadioButton)findViewById(R.id.refund_card);
		rbCash = (RadioButton)findViewById(R.id.refund_cash);
		etReceiptId = (EditText)findViewById(R.id.refund_receipt_id);
		tvReceiptPrefix = (TextView)findViewById(R.id.refund_receipt_id_prefix);
		btnMakeRefund = (Button)findViewById(R.id.refund_make_button);
		etComment = (EditText)findViewById(R.id.refund_brief);

		tvReceiptPrefix.setText(String.format("Kuitti numero %d/", my_carId));
		
		// Restores the state that onActivityResult needs if the activity was recreated during a
		// card refund.
		if (savedInstanceState != null) {
			my_carId = savedInstanceState.getInt("my_carId");
			mPaymentId = savedInstanceState.getString("mPaymentId");
			mTravelId = savedInstanceState.getString("mTravelId");
			mPID = savedInstanceState.getInt("mPID");
			mSum = savedInstanceState.getFloat("mSum");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("my_carId", my_carId);
		savedInstanceState.putString("mPaymentId", mPaymentId);
		savedInstanceState.putString("mTravelId", mTravelId);
		savedInstanceState.putInt("mPID", mPID);
		savedInstanceState.putFloat("mSum", mSum);
	}	

	
	/** Home button handled here. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	
	/** Invoked on pressing the MakeRefund button.
	 */
	public void onMakeRefund(View v) {
		int refundRceiptId;
		// Uses a one-element array so the anonymous handler can read the receipt type, which is
		// chosen only after the handler is created.
		final String[] rtype = new String[1];
		try {
			refundRceiptId = Integer.parseInt(etReceiptId.getText().toString());
		} catch(Exception e) {
			Toast.makeText(this, "VIRHE: Syötä kuitin numero", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A cash refund needs a written reason of at least 10 characters; a card refund accepts an
		// empty comment.
		if (rbCash.isChecked() && etComment.getText().length() < 10) {
			Toast.makeText(this, "VIRHE: Käteishyvitystä varten tulee kirjoittaa selvitys hyvityksen syystä!",
				Toast.LENGTH_LONG).show();
			return;
		}
		
		// Each press replaces the handler. The reply carries either a travel ID and sum or the
		// marker "NOTFOUND".
		comm.setGetReceiptHandler(new IApeCommHandler() {
			@Override
			public void handleGetReceipt(String travelId, float sum) {
				log.debug("handleGetReceipt: " + travelId + " " + sum);
				if(!travelId.equals("NOTFOUND")) {
					// Travel was found
					makeRefundPhase2(travelId, sum, rtype[0]);
				}
				else {
					// UI changes are posted with runOnUiThread so they run on the UI thread,
					// whichever thread delivers the callback.
					runOnUiThread(new Runnable() {
						public void run()
						{
							btnMakeRefund.setEnabled(true);
							
							Toast.makeText(getApplicationContext(), "Kuittia ei löytynyt annetulla ID:llä.",
									Toast.LENGTH_SHORT).show();						
						}
					});
				}
			}
		});
		
		try {
			mPaymentId = String.format("%d/%d", my_carId, refundRceiptId);
			mPID = refundRceiptId;

			// Determine receipt type
			if(rbCard.isChecked()) {
				// These strings equal TravelPaymentManager.PAYMENT_CARD and PAYMENT_CASH, which
				// makeRefundPhase2 compares against to choose the path.
				rtype[0] = "Korttimaksu";
				comm.GetReceipt(mPaymentId, rtype[0]);
			}
			else if(rbCash.isChecked()) {
				rtype[0] = "kateinen";
				comm.GetReceipt(mPaymentId, rtype[0]);
			}
			else {
				// Invalid receipt type, exit
				throw new Exception("Valitse hyvityksen tyyppi");				
			}
			
			// Reached only if GetReceipt did not throw. With neither type checked, the thrown
			// message is shown instead and the button stays enabled.
			btnMakeRefund.setEnabled(false); // Disable button until we receive a reply
		}
		catch(Exception e) {
			log.error("refund", e);
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();			
		}		
	}
		
	/**
	 * Make refund after receiving travelId and sum.
	 */
	private void makeRefundPhase2(final String travelId, final float sum, String rtype) {
		// Cash is refunded immediately as a payment of minus the found sum, linked to the found
		// travel ID, with the comment as its brief.
		if(rtype.equals(TravelPaymentManager.PAYMENT_CASH)) {
			log.debug("Hyvitetaan kateinen " + travelId + " " + sum);
			
			ID pid = new ID(my_carId, mPID, "H");
		
			String s = AppGlobals.TPM.createPaymentEvent(pid.FullId, new Date(), -sum, 0, 0, 0, 0, "kateinen",
					etComment.getText().toString(), travelId, "", Alv.getAlv1().floatValue(), 0, "", 0, 0, "");
			
			// Write and queue file for sending.
			comm.queueSaveFile_QSEND("payment_", String.valueOf(pid.Id)+"H", s); 
				// Note that pid.Id field does not have the carId part
			
			final RefundActivity self = this;
			
			runOnUiThread(new Runnable() {
				public void run() {
					// Clear form
					etReceiptId.setText("");
					btnMakeRefund.setEnabled(true);
					etComment.setText("");
					
					ApeAndroid.showDialogOk("Käteishyvitys", "Käteishyvitys suoritettu onnistuneesti.", self);
				}
			});
		}
		else if(rtype.equals(TravelPaymentManager.PAYMENT_CARD) && AppGlobals.NetsPCI != null) {
			// The card path needs a terminal in AppGlobals.NetsPCI. The refund is written only
			// when the terminal activity returns, hence the fields.
			mTravelId = travelId;
			mSum = sum;
			
			Intent i = new Intent(this.getApplicationContext(), NetsCardPaymentActivity.class);
			i.putExtra("NetsCardPaymentActivity.Refund", true); // true = refund
			i.putExtra("NetsCardPaymentActivity.Auto", true); // false = manual dialog
			// The amount is passed in cents, for example 12.50 becomes 1250. It is rounded to
			// the nearest cent.
			i.putExtra("NetsCardPaymentActivity.Amt", Math.round(sum * 100));
			startActivityForResult(i, ACTIVITYRESULT_CARDREFUND);			
		}
		else {
			// Covers a card refund with no terminal available; the button is re-enabled so the
			// user can retry.
			runOnUiThread(new Runnable() {
				public void run() {
					btnMakeRefund.setEnabled(true);
					Toast.makeText(getApplicationContext(), "Korttimaksupääte ei ole käytettävissä.",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result writes the card refund from the stored fields and closes the screen. Any
		// other result only logs and re-enables the button.
		if(resultCode == Activity.RESULT_OK) {
			// The card refund payment should have worked on card terminal.
			// We can now refund the payment in APE.
			
			try {
				log.debug("Hyvitetty korttimaksu " + mTravelId + " " + mSum);
				ID pid = new ID(my_carId, mPID, "H");
				String s = AppGlobals.TPM.createPaymentEvent(pid.FullId, new Date(), -mSum, 0, 0, 0, 0, 
						TravelPaymentManager.PAYMENT_CARD, etComment.getText().toString(), mTravelId,
						"", Alv.getAlv1().floatValue(), 0, "", 0, 0, "");
				
				// Write and queue file for sending.
				comm.queueSaveFile_QSEND("payment_", String.valueOf(pid.Id)+"H", s); 
					// Note that pid.Id field does not have the carId part
				
				finish();
			} catch (Exception e) {
				log.error("writing cardpayment refund payment", e);
			}						
		}
		else {
			log.warn("Card refund did not succeed.");
			btnMakeRefund.setEnabled(true);
		}
	}

	public void onClose(View v) {
		finish();
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the receipt callback so that a late reply does not reach this destroyed activity.
		comm.setGetReceiptHandler(null);
	}
}

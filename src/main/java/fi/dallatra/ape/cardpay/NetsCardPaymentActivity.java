/*
 * Drives one card payment or refund on screen. onCreate reads the amount and flags from the
 * intent, shows the connection state and registers itself as the listener of the shared
 * AppGlobals.NetsPCI terminal object, and startTransaction asks that object to begin. The terminal
 * reports back through the listener callbacks, which post their view changes with runOnUiThread. A
 * successful finish fills resultIntent and sets the complete flag, and onOKFinish hands the result
 * back to the caller; onCancel cancels at the terminal instead. The listener is cleared in
 * onDestroy so the shared object stops calling back into this screen.
 */
package fi.dallatra.ape.cardpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.R;

import org.apache.log4j.Logger;

/**
 * NetsPCI-kortinluku-swipeprocess. Sisältää kaikki sen vaatimat UI-perhanat.
 * 
 * TEST-MODE: lisää intentin extramuuttujaksi EXTRA_IS_TEST_PAYMENT = true.
 */
public class NetsCardPaymentActivity extends Activity
    implements IPaymentTransactionListener
{
 
  
  /**
   * Incoming int extra holding the amount in cents; onCreate falls back to 1 cent when it is
   * missing.
   */
  public static final String EXTRA_PAYMENT_AMOUNT="NetsCardPaymentActivity.Amt";
  
  /** Käynnistetäänkö maksu heti aktiviteetin avautuessa. 
   * Incomming extra (boolean): NetsCardPaymentActivity.Auto (true/false). */
  public static final String EXTRA_IS_AUTOSTART_PAYMENT="NetsCardPaymentActivity.Auto";
  
  /** Käytetään hyvityksen tekoon. Incomming extra (boolean): NetsCardPaymentActivity.Refund (true/false). */
  public static final String EXTRA_IS_REFUND="NetsCardPaymentActivity.Refund";

  /** Testimaksussa näytetään päätteen tiedot. 
   * Incomming extra (boolean): NetsCardPaymentActivity.TestPmt (true/false). */
  public static final String EXTRA_IS_TEST_PAYMENT="NetsCardPaymentActivity.TestPmt";
  
  /** Activityn kutsujan hyötykuorma: maksun arkistotunniste.
   * Käytä intentin kautta tulevaa resulttia aktiviteetin koodin 
   * -1 (Activity.RESULT_OK) yhteydessä. Activity palautetaan 
   * keskeytyksiin resultilla 0 (Activity.RESULT_CANCELED). */
  public static final String RESULT_ARCHIVE_ID="NetsCardPaymentActivity.ResultArch";
  
  /** Activityn kutsujan hyötykuorma: kuittipuskuri. */
  public static final String RESULT_RECEIPTS="NetsCardPaymentActivity.ResultRec";
  
  /**
   * Stays null until a successful payment callback fills it with the archive ID and receipts.
   */
  private Intent resultIntent = null;
  
  /** onko maksu tehty ja tuotu kuittienpeittoruutu näkyviin nyt? */
  public boolean complete = false;
  
  /**
   * Whole cents, passed unchanged to doPay, doPayOffline or doRefund.
   */
  public int amountCents;
  private Logger log;
  public ImageView ivConnStat;
  public TextView tvConnStat;
  public TextView tvAmount;
  public TextView tvDisplay;
  public TextView tvTermInfo;
  public Button btnOK;
  public CheckBox cbOffline;
  public ViewGroup grpOfflines;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nets_card_payment);
    
    log = Logger.getLogger("NetsCardPaymentActivity");
    amountCents = getIntent().getIntExtra(EXTRA_PAYMENT_AMOUNT, 1);
    
    ivConnStat = (ImageView)findViewById(R.id.nets_card_payment_connicon);
    tvConnStat = (TextView)findViewById(R.id.nets_card_payment_conntext);
    tvAmount = (TextView)findViewById(R.id.nets_card_payment_amount);
    tvDisplay = (TextView)findViewById(R.id.nets_card_payment_display);
    tvTermInfo = (TextView)findViewById(R.id.nets_card_payment_terminfo);
    btnOK = (Button)findViewById(R.id.nets_card_payment_ok);
    cbOffline = (CheckBox)findViewById(R.id.nets_card_payment_forceoffline);
    grpOfflines = (ViewGroup)findViewById(R.id.nets_card_payment_offlinegroup);
    
    try
    {
      // Cents are shown as euros with two decimals, e.g. 1250 becomes 12.50; the decimal separator
      // follows the default locale.
      tvAmount.setText(String.format("%.2f", ((float)amountCents)/100f)+" \u20ac");
      // Terminal info is shown only for test payments; otherwise the view is removed from the
      // layout.
      if(getIntent().getBooleanExtra(EXTRA_IS_TEST_PAYMENT, false))
        tvTermInfo.setText(""+AppGlobals.NetsPCI.getTerminalInfoPackage());
      else
        tvTermInfo.setVisibility(View.GONE);
      
      if(AppGlobals.NetsPCI.isConnected())
      {
        tvConnStat.setText("Yhteys OK");
        ivConnStat.setImageResource(R.drawable.check);
        log.debug("MPT Yhteys OK");
      }
      else
      {
        tvConnStat.setText("Ei yhteyttä maksupäätteeseen");
        ivConnStat.setImageResource(R.drawable.close_button);
        log.debug("MPT Yhteys EI OK: "+AppGlobals.NetsPCI.getLastError());
      }
    }
    catch(Exception ex)
    {
      log.error("init paska", ex);
    }

    // Registered after the views are bound and before any autostart, so callbacks fired by a
    // started transaction already reach this activity and its views.
    AppGlobals.NetsPCI.setListener(this);
    if(getIntent().getBooleanExtra(EXTRA_IS_AUTOSTART_PAYMENT, false))
    {
      startTransaction();
    }

  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    log.debug("Listener unregistered.");
    // Cleared after the screen closes so the shared terminal object no longer calls back into this
    // finished activity.
    AppGlobals.NetsPCI.setListener(null);
  }
  
  /**
   * Button handler that starts the same transaction path as autostart. A failed start re-enables
   * this button, so it also serves as the retry.
   */
  public void onOK(View view)
  {
    startTransaction();
  }
  
  /** Käyttäjän näkökulmasta läpivienti alkaa nyt */
  private void startTransaction()
  {
    try
    {
      log.debug("doPay "+amountCents);
      // Refunds ignore the offline checkbox and always use doRefund.
      if(getIntent().getBooleanExtra(EXTRA_IS_REFUND, false))
      {
        if(!AppGlobals.NetsPCI.doRefund(amountCents))
        {
          tvDisplay.setText("Virhe hyvityksen aloituksessa. Syy: "+AppGlobals.NetsPCI.getLastError());
          btnOK.setEnabled(true);
        }
        else
        {
          tvDisplay.setText("");
          btnOK.setEnabled(false);
        }
      }
      else
      {
        boolean success = false;
        // An offline payment needs an auth code of at least four characters. A shorter code
        // throws, and the catch below shows the message as a toast without contacting the
        // terminal.
        if(((CheckBox)findViewById(R.id.nets_card_payment_forceoffline)).isChecked())
        {
          EditText et = (EditText)findViewById(R.id.nets_card_payment_authcode);
          // Every word character is replaced by an asterisk, so the code itself is not written to
          // the log.
          log.debug("offline it is, then. Using authCode: "+et.getText().toString().replaceAll("\\w", "*"));
          if(et.getText().toString().length() < 4)
            throw new Exception("Tarkista henkilöllisyys ja syötä henkilötunnuksen loppuosa");
          success = AppGlobals.NetsPCI.doPayOffline(amountCents, et.getText().toString());
        }
        else
          success = AppGlobals.NetsPCI.doPay(amountCents);
        // When the start fails, the terminal's last error is shown and OK is re-enabled for
        // another try. When it succeeds, OK stays disabled until onTerminalReady enables it.
        if(!success)
        {
          tvDisplay.setText("Virhe maksun aloituksessa. Syy: "+AppGlobals.NetsPCI.getLastError());
          btnOK.setEnabled(true);
        }
        else
        {
          tvDisplay.setText("");
          btnOK.setEnabled(false);
        }
      }
    }
    catch(Exception ex)
    {
      log.error("doPay", ex);
      Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * Cancels at the terminal before returning RESULT_CANCELED, so the caller gets no archive ID or
   * receipts.
   */
  public void onCancel(View view)
  {
    log.debug("Payment canceled.");
    AppGlobals.NetsPCI.cancelPayment();
    this.setResult(RESULT_CANCELED);
    finish();
  }
  
  /**
   * Back is ignored, so the screen can only be left through the cancel or OK-finish handlers.
   */
  @Override
  public void onBackPressed()
  {
    return;
  }

  @Override
  public void onCardPaymentFinished(final boolean success, final String archiveID)
  {
    // Terminal callbacks are posted to the UI thread before they touch views. A failed finish
    // changes nothing here, and the screen waits for a retry or cancel.
    runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        if(success)
        {
          complete = true;
          // Swaps the start, cancel and offline controls for the success button, so after a
          // payment the only way out is onOKFinish.
          findViewById(R.id.nets_card_payment_ok_success).setVisibility(View.VISIBLE);
          findViewById(R.id.nets_card_payment_ok).setVisibility(View.GONE);
          findViewById(R.id.nets_card_payment_canc).setVisibility(View.GONE);
          findViewById(R.id.nets_card_payment_forceoffline).setVisibility(View.GONE);
          resultIntent = new Intent();
          resultIntent.putExtra(RESULT_ARCHIVE_ID, archiveID);
          // The receipt buffer is read only on success. resultIntent is set nowhere else.
          resultIntent.putExtra(RESULT_RECEIPTS, AppGlobals.NetsPCI.popReceiptBuffer());
        }
      }
    });
  }

  /**
   * OK: palauttaa tuloksen käynnistäneelle aktiviteetille ja sulkee tämän.
   */
  public void onOKFinish(View view)
  {
    log.debug("[OK - tulosta asiakkaan kuitti]");
    // resultIntent is still null unless a successful onCardPaymentFinished has run.
    setResult(RESULT_OK, resultIntent);
    finish();

  }

  @Override
  public void onDisplayCardPaymentText(final String displayText)
  {
    // Shows terminal prompts as received, replacing whatever startTransaction last wrote to the
    // display.
    runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        tvDisplay.setText(displayText);
      }
    });
  }

  @Override
  public void onTerminalReady()
  {
    Log.d("NCPA", "TerminalReady received. Payment complete: "+complete);
    runOnUiThread(new Runnable() {
      public void run()
      {
        // Re-enables OK each time the terminal becomes ready, so a new attempt can be started.
        btnOK.setEnabled(true);
        if(!complete) // valmiin maksun jälkeen offline-valintaa ei enää näytetä
        {
          cbOffline.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  public void OnOfflineCBClicked(View view)
  {
    // The clicked view is cast to the offline checkbox, and the auth-code group's visibility
    // follows its checked state.
    boolean checked = ((CheckBox) view).isChecked();
    if(checked)
      grpOfflines.setVisibility(View.VISIBLE);
    else
      grpOfflines.setVisibility(View.GONE);
  }
}

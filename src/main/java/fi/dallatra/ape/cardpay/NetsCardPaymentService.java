/*
 * Drives a Bluetooth card payment terminal through the BAXI client library. open() builds one
 * shared BaxiCtrl, picks the single paired reader, opens it and starts a background thread that
 * sends the day's transactions once per day. Payments, offline payments and refunds build transfer
 * arguments and hand them to the terminal; their outcome arrives later through BaxiEventListener,
 * which updates the shared volatile flags, lastError, the display text and the receipt buffer, and
 * forwards results to the optional listener. Bluetooth ACL broadcasts for the chosen device also
 * set the connected flag. Polling isConnected() while disconnected, or a certain terminal error,
 * starts repairConnection(), which stops the send thread, closes the controller and reopens it on
 * its own thread.
 */
package fi.dallatra.ape.cardpay;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import eu.nets.baxi.client.AdministrationArgs;
import eu.nets.baxi.client.BarcodeReaderEventArgs;
import eu.nets.baxi.client.BaxiCtrl;
import eu.nets.baxi.client.BaxiCtrlEventListener;
import eu.nets.baxi.client.BaxiErrorEventArgs;
import eu.nets.baxi.client.DisplayTextEventArgs;
import eu.nets.baxi.client.JsonReceivedEventArgs;
import eu.nets.baxi.client.LastFinancialResultEventArgs;
import eu.nets.baxi.client.LocalModeEventArgs;
import eu.nets.baxi.client.PrintTextEventArgs;
import eu.nets.baxi.client.SendJsonArgs;
import eu.nets.baxi.client.StdRspReceivedEventArgs;
import eu.nets.baxi.client.TLDReceivedEventArgs;
import eu.nets.baxi.client.TerminalReadyEventArgs;
import eu.nets.baxi.client.TransferAmountArgs;
import eu.nets.baxi.pcl.PCLDevice;
import eu.nets.baxi.pcl.PCLReader;

import fi.dallatra.ape.R;

import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class NetsCardPaymentService {
	/**
	 * Registered only when open() creates the shared controller, so callbacks write the fields of
	 * the instance that created it.
	 */
	private class BaxiEventListener implements BaxiCtrlEventListener {
		
		@Override
		public void OnDisconnected() {
			log.debug("BAXI OnDisconnected!");
			Log.wtf("netstesti", "BAXI disconnect detected!!!");
			// Cleared here and by the ACL broadcast receiver; isConnected() counts polls while
			// this stays false.
			connected = false;
		}
		
		@Override
		public void OnConnected() {
			log.debug("BAXI OnConnected!");
			lastError = "";
			// Clearing lastError here means getLastError() reports only errors raised since the
			// latest connection.
			connected = true;
		}
		
		@Override
		public void OnBaxiError(BaxiErrorEventArgs args) {
	        // Code and text are joined with no separator, e.g. code 12 with text "abc" gives
	        // "12abc".
	        lastError = args.getErrorCode() + args.getErrorString();
	        // Before a connection exists the error is only logged as a failed connect; once
	        // connected, code 7012 starts a repair on its own thread.
	        if (!connected) {
	        	// Error during connect
	            log.error("BAXI Init Error: " + lastError);
	        }
	        else {
	            log.error("BAXI Transaction Error: " + lastError);
	            if (args.getErrorCode() == 7012) {
	                repairConnection();
	            }
	        }
        }

		public void OnBarcodeReader(BarcodeReaderEventArgs args) { }

		public void OnDisplayText(DisplayTextEventArgs args) {
			log.info("TERMINAL: " + args.getDisplayText());
			// Kept so getLastDisplay() can return the latest terminal prompt even when no listener
			// is set.
			lastDisplay = args.getDisplayText();
			if (listener != null)
				listener.onDisplayCardPaymentText(args.getDisplayText());
		}

		public void OnJsonReceived(JsonReceivedEventArgs args) {
			try {
				log.debug("OnJsonReceived: " + args.getJsonData());
				// Only checks that the received data parses as JSON
				new JSONObject(args.getJsonData());
			} catch (Exception e) {
                log.error("handle onjsonreceived", e);
			}
		}

		public void OnLastFinancialResult(LastFinancialResultEventArgs args) { }

		public void OnLocalMode(LocalModeEventArgs args) {
			log.info("--- LocalMode ---");

			int result = args.getResult();
			log.info("Result: " + result);

			// Before a connection exists, result 1 counts as a successful connect; any other
			// result, 0 included, sets failedFatally, which open() resets.
			if (!connected) {
				if (result == 1) {
					log.info("BAXI connection succeeded!");
				} else {
					log.error("********************************");
					log.error("BAXI connection failed: " + result);
					log.error("********************************");
					failedFatally = true;
				}
			}

			// Result 0 = financial transaction OK, 1 = administrative transaction OK, other values are failures
			if (result == 0) {
				// Only result 0 reports success, passing getStanAuth() as the code; result 1 tells
				// the listener nothing, and every other value reports false with an empty string.
				log.debug("Financial transaction OK amt " + args.getTotalAmount() + " / " + args.getStanAuth());
				if (listener != null)
					listener.onCardPaymentFinished(true, args.getStanAuth());
			} else if (result == 1) {
				log.debug("Administrative transaction OK");
			} else if (result == 2) {
				// Result 2 differs from the final branch only in its log text; both tell the
				// listener that the payment failed.
				log.error("OnLocalMode reported failure. Result: " + result + ": " + args.getRejectionReason());
				if (listener != null)
					listener.onCardPaymentFinished(false, "");
			} else {
				log.error("LocalMode fail result is: " + result + ": " + args.getRejectionReason());
				if (listener != null)
					listener.onCardPaymentFinished(false, "");
			}
		}

		public void OnPrintText(PrintTextEventArgs args) {
			log.info("PRINT: " + args.getPrintText());
			// Print text accumulates across transactions until popReceiptBuffer() empties it.
			sbReceiptBuffer.append(args.getPrintText());
		}

		@Override
		public void OnStdRspReceived(StdRspReceivedEventArgs arg0) { }

		@Override
		public void OnTLDReceived(TLDReceivedEventArgs arg0) { }

		public void OnTerminalReady(TerminalReadyEventArgs args) {
			try {
				log.info("--- TerminalReady ---");
				// A new package is built on each ready event, so getTerminalInfoPackage() returns
				// null until the first one.
				ptip = new PaymentTerminalInfoPackage();
				ptip.TerminalID = BAXI.getTerminalID();
				ptip.TerminalSerialNo = BAXI.getTerminalSerialNumber();
				ptip.TerminalVersion = BAXI.getTerminalSwcVersion();
				log.info("Terminal Info: " + ptip.toString());

				if (listener != null)
					listener.onTerminalReady();
				
				// The terminal info is reported at most once per instance, and only when both ID
				// and serial number are longer than two characters; the format takes carIdentInfo
				// as %d, then ID, serial and version as %s.
				if (!reportSent && ptip.TerminalID != null && ptip.TerminalSerialNo != null && ptip.TerminalID.length() > 2 && ptip.TerminalSerialNo.length() > 2) {
					new ReportServiceTask().execute(String.format(URL_REPORT_SERVICE, carIdentInfo, ptip.TerminalID, ptip.TerminalSerialNo, ptip.TerminalVersion));
					reportSent = true;
				}
			} catch (Exception e) {
				// Any failure here, including one thrown by the listener, is only logged, and the
				// report is then skipped for this event.
				log.error("OnTerminalReady: " + e.getMessage());
			}
        }

	}

	/**
	 * Number of consecutive disconnected isConnected() polls before a repair is started.
	 */
	static final int RECONNECT_PAYMENT_TERMINAL_INTERVAL = 60;
	
	private static final String URL_REPORT_PAYMENT = "https://paycard.example/paycardservice/";
	private static final String URL_REPORT_SERVICE = "https://paycard.example/paycardservice/?a=TermInfo&carId=%d&tid=%s&tsn=%s&ver=%s&c=YOUR_SERVICE_KEY";

	private static final String OPER_ID = "0000";

	private static final String VENDOR_STRING_PREFIX = "VER;Ape;";

	/**
	 * Shared by every instance; close() sets it to null, so readers must allow for it
	 * disappearing.
	 */
	public static BaxiCtrl BAXI = null; // Miksi public static?

	private ReportServiceTask loginTask;
	private Context ctx;
	/**
	 * Decremented by isConnected() while disconnected; reset on a connected poll and when a repair
	 * starts.
	 */
	private int reconnectPaymentTerminalCounter = RECONNECT_PAYMENT_TERMINAL_INTERVAL;
	/**
	 * Once open() chooses the terminal it is reused on every reopen, a repair included; the
	 * broadcast receiver ignores all events until it is set.
	 */
	private BluetoothDevice device = null;
	private String btDeviceId;

	private int carIdentInfo;
	private int versionInfo;
	private String carIdentRegNumber = null;
	/**
	 * Written by the event listener, the broadcast receiver, open() and close(), and read by the
	 * send thread, hence volatile.
	 */
	private volatile boolean connected = false;
	private volatile boolean failedFatally = false;
	private PaymentTerminalInfoPackage ptip = null;
	private String lastError = "N/A";
	private Logger log;
	private IPaymentTransactionListener listener = null;

	/**
	 * Set once after the terminal report is queued and never reset, so a reopen does not send it
	 * again.
	 */
	private boolean reportSent;
	
	/**
	 * Payments store the amount as given, refunds store it negated.
	 */
	private int lastPaymentAmountCents = 0;

	private SharedPreferences prefs;
	/**
	 * Set by a repair to stop the send thread; open() clears it before starting a new one.
	 */
	private volatile boolean stopThreads = false;
	private volatile Thread transactionsSendThread = null;
	
	private String lastDisplay = "";
	private Thread repairThread = null;
	/**
	 * Set when a repair starts and cleared when its thread ends, even if reopening failed.
	 */
	private volatile boolean repairInProgress = false;
	
	/**
	 * Tracks the ACL link of the chosen terminal apart from BAXI callbacks; comparing addresses
	 * keeps other Bluetooth devices from changing the flag.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			BluetoothDevice baxiDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Broadcasts that arrive before open() has chosen a device are ignored.
			if(device!=null){
				
				if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
					if(device.getAddress().equals(baxiDevice.getAddress())){
						Log.wtf("netstesti", "connect device address: "+device.getAddress());
						Log.wtf("netstesti", "connect broadcast address: "+baxiDevice.getAddress());
						log.debug("BAXI OnConnected!");
						lastError = "";
						connected = true;
					}
				}
				else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
					if(device.getAddress().equals(baxiDevice.getAddress())){
						Log.wtf("netstesti", "disconnect device address: "+device.getAddress());
						Log.wtf("netstesti", "disconnect broadcast address: "+baxiDevice.getAddress());
						log.debug("BAXI disconnect broadcast received!");
						connected = false;
					}
				}
			}	
		}
	};
	
	public NetsCardPaymentService(Context ctx, String btDeviceId, int versionInfo, int carIdentInfo) {
		this.btDeviceId = btDeviceId;
		this.carIdentInfo = carIdentInfo;
		this.ctx = ctx;
		this.versionInfo = versionInfo;
		log = LogManager.getLogger("NETSS");
		sbReceiptBuffer = new StringBuilder();
		reportSent = false;
		// Private preference file holding the day number of the last successful transaction send.
		prefs = ctx.getSharedPreferences("NETSShared", Context.MODE_PRIVATE); 
		IntentFilter intentF = new IntentFilter();
		
		intentF.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentF.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// Both ACL actions are routed to mReceiver for as long as this registration lasts.
		this.ctx.registerReceiver(mReceiver, intentF);
	}
	
	public boolean isRepairInProgress() {
		return repairInProgress;
	}

	/**
	 * Check if the transactions have already been sent today.
	 * If not, send them in a background thread once the terminal is connected,
	 * retrying with a growing delay on failure.
	 */
	private void sendTransactionsTimer() {
		GregorianCalendar greg = new GregorianCalendar();
		// Only the day of year is stored and compared; the default 0 never equals a real day
		// because DAY_OF_YEAR starts at 1, so the first run always sends.
		int thisTransDay = greg.get(GregorianCalendar.DAY_OF_YEAR);
		int lastSendDay = prefs.getInt("lastTransactionDay", 0);
		
		log.debug("EMVTIMER: sending transaction if needed. Last send was day: " + lastSendDay + "   Today is: " + thisTransDay);
		if (lastSendDay == thisTransDay) {
			log.debug("Transactions already sent today.");
			return;
		}


		// Waits 3 × 10 s per round and checks stopThreads between sleeps. A repair also interrupts
		// it, so it stops at once. Rounds are skipped while not connected. Failure n waits n
		// minutes before the next round: 1, 2, 3 minutes, and so on. Success stores the day and
		// ends the thread.
		transactionsSendThread = new Thread(new Runnable() {

			@Override
			public void run() {
                try {
                    // Multiplier for the retry wait, raised after each rejected send.
                    int adminErrCnt = 1;
                    while (!stopThreads) {
                        Thread.sleep(10000);
                        if (stopThreads)
                            break;
                        Thread.sleep(10000);
                        if (stopThreads)
                            break;
                        Thread.sleep(10000);
                        if (stopThreads)
                            break;

                        if (!connected)
                            continue;

                        log.info("EMVTIMER: Starting transactions send " + thisTransDay);
                        Thread.sleep(2000);
                        AdministrationArgs args = new AdministrationArgs(12600, OPER_ID, "");
                        // A zero return is a rejection, as in transferAmount(); after the first
                        // rejection the next attempt comes about 60 + 30 + 2 = 92 seconds later.
                        if (BAXI.administration(args) == 0) {
                            log.error("EMVTIMER: Sending transactions failed, retry soon. Error was: " + BAXI.getMethodRejectCode() + BAXI.getMethodRejectInfo());
                            Thread.sleep(60000 * adminErrCnt);
                            adminErrCnt++;
                            continue;
                        } else {
                            log.debug("EMVTIMER: Sending transactions " + thisTransDay + " succeeded.");
                            SharedPreferences.Editor ed = prefs.edit();
                            // Storing the day makes later sendTransactionsTimer() calls on the
                            // same day return early.
                            ed.putInt("lastTransactionDay", thisTransDay);
                            ed.commit(); // instant write
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                } catch (Exception e) {
                    log.error("EMVTIMER", e);
                }
			}
        });
		// Each call starts a new thread; the reference is kept so repairConnection() can interrupt
		// it.
		transactionsSendThread.start();
	}
	
	/**
	 * Setup BaxiCtrl and open the Bluetooth connection to the payment terminal.
	 * @throws Exception
	 */

	public void open() throws Exception {
		log.info("*** NetsCardPaymentService open ***");
		
		// Configuration runs only when the controller is created; after close() nulls it, the next
		// open() builds and configures a new one with a new listener.
		if (BAXI == null) {
			BAXI = new BaxiCtrl(ctx);
			BAXI.addBaxiCtrlEventListener(new BaxiEventListener());
	
			BAXI.setLogFilePrefix("baxi");
			BAXI.setLogAutoDeleteDays(4);
	
			BAXI.setTraceLevel(1);
			
			BAXI.setPowerCycleCheck(0); // powerCycleCheck=off
			BAXI.setTidSupervision(0); // tidSupervision=off
			
			BAXI.setHostIpAddress("91.102.24.142");
			BAXI.setHostPort(9670);
			
			BAXI.setPrinterWidth(24);
			BAXI.setDisplayWidth(40);
			
			BAXI.setUseExtendedLocalMode(1);
			
			BAXI.setSerialDriver("ingenico");
			
			BAXI.setAlwaysUseTotalAmountInExtendedLM(1);
			
			// For example, versionInfo 12 and carIdentInfo 345 give "VER;Ape;12;345;".
			String vendorInfo = VENDOR_STRING_PREFIX + versionInfo + ";" + carIdentInfo + ";";
			log.debug("NETSS Vendor Info: " + vendorInfo);
			BAXI.setVendorInfoExtended(vendorInfo);
		}
		
		// If the controller is already open, open() returns before starting another send thread.
		if (!BAXI.isOpen()) {

			// Reset so the new attempt starts disconnected, is not marked fatal, and its send
			// thread can run.
			stopThreads = false;
			failedFatally = false;
			connected = false;

			PCLReader mPclReader = new PCLReader(ctx);
			
			// Exactly one paired reader is chosen; none or several throws with a localized
			// message, and a null list falls through to the check below.
			if (device == null) {
				List<PCLDevice> readers = mPclReader.getPairedReaders();
				if (readers != null) {
					log.info("Number PCLDevices found: " + readers.size());
					if (readers.size() == 1) {
						device = readers.get(0).getDevice();
					} else if (readers.size() == 0) {
						throw new Exception(ctx.getString(R.string.nets_no_payment_terminals));
					} else {
						throw new Exception(ctx.getString(R.string.nets_multiple_payment_terminals));
					}
				}
			}
			
			if (device == null) {
				log.info("No Paired Device available");
				throw new Exception("Yhtään Ingenico Bluetooth päätettä ei ole paritettuna laitteen kanssa!");
			}
			
			log.info("Opening Terminal " + device.getName() + " address: " + device.getAddress());
			
			// Failing to select the reader or to open does not throw; the send thread still starts
			// and waits for connected.
			if (mPclReader.setCurrentReader(device.getAddress())) {
				if (BAXI.open() != 1) {
					
					log.error("BAXI.open() failed! Method Reject: " + BAXI.getMethodRejectCode() + " " + BAXI.getMethodRejectInfo());
				} else {
					log.info("BAXI opened using APIv " + BAXI.getVersion());
				}
			}
		} else {
			log.error("BAXI is already open");
			return;
		}
		sendTransactionsTimer();
	}
	
	public void close() {
		log.debug("Closing BAXI...");
		if(BAXI != null) {
					
			// Nulling the shared controller makes the next open() create and configure a fresh
			// one.
			BAXI.close();
			BAXI = null;
			log.info("BAXI closed.");
			connected=false;
		}
    }
	
	/**
	 * Start the payment process for paying a fixed amount.
	 * Payment result is reported asynchronously through BAXI events and 
	 * by listener.onCardPaymentFinished() callback.
	 * Listener can be optionally set using setListener().
	 * status=true and the stan code is reported in callback when successful,
	 * status=false and empty string when failed or cancelled.
	 * @param transactionAmountCents
	 * @return True if the transaction was started successfully.
	 */
	public boolean doPay(int transactionAmountCents) {
		
		// Stored before the transfer is tried, so it changes even when the terminal rejects the
		// request.
		lastPaymentAmountCents = transactionAmountCents;
		
		TransferAmountArgs args = new TransferAmountArgs();
		
		args.setOperID(OPER_ID);
		// Only the first amount slot carries the sum; the other two are zero with the same type
		// code.
		args.setType1(48); args.setAmount1(transactionAmountCents);
		args.setType2(48); args.setAmount2(0);
		args.setType3(48); args.setAmount3(0);
	
		args.setHostData("");
		args.setArticleDetails("");
		args.setPaymentConditionCode("");
		args.setAuthCode("");
		
		return transferAmount(args);
	}

	/**
	 * Hands the transfer to the terminal. A controller closed by a repair gives false with
	 * lastError "N/A".
	 */
	private boolean transferAmount(TransferAmountArgs args) {
		// Copied to a local so the null check and the call use the same controller even if close()
		// runs meanwhile.
		BaxiCtrl baxi = BAXI;
		if (baxi == null) {
			lastError = "N/A";
			return false;
		}
		// Zero means the library refused to start; true only means the transfer started, and its
		// outcome arrives through OnLocalMode.
		if (baxi.transferAmount(args) == 0) {
			lastError = baxi.getMethodRejectCode() +  baxi.getMethodRejectInfo();
			return false;
		}
		lastError = "";
		return true;
	}

	public void cancelPayment() {

		AdministrationArgs args = new AdministrationArgs();
		// The return value of the administration call is ignored, and an exception is only logged.
		args.AdmCode = 12594;
		
		try {			
			BAXI.administration(args);
		} catch (Exception e) {
			log.debug("Error canceling card payment: " + e.getMessage());
		}
	}
	
	/**
	 * Start the payment process for a fixed amount with the given manual approval code.
	 * Use setListener() for callback on payment process conclusion.
	 * @param transactionAmountCents
	 * @param manualApproveCode
	 * @return True if the transaction was started properly.
	 */
	public boolean doPayOffline(int transactionAmountCents, String manualApproveCode) {

		lastPaymentAmountCents = transactionAmountCents;
		
		TransferAmountArgs args = new TransferAmountArgs();
		
		args.setOperID(OPER_ID);
		// Differs from doPay only in the first type code and in passing the manual approval code
		// as auth code.
		args.setType1(64); args.setAmount1(transactionAmountCents);
		args.setType2(48); args.setAmount2(0);
		args.setType3(48); args.setAmount3(0);
	
		args.setHostData("");
		args.setArticleDetails("");
		args.setPaymentConditionCode("");
		
		args.setAuthCode(manualApproveCode);
		
		return transferAmount(args);
	}

	/**
	 * Start the refunding process for a fixed amount.
	 * Payment result is reported asynchronously through BAXI events and 
	 * by listener.onCardPaymentFinished() callback.
	 * Listener can be optionally set using setListener().
	 * status=true and the stan code is reported in callback when successful,
	 * status=false and empty string when failed or cancelled.
	 * @param transactionAmountCents
	 * @return True if the transaction was started successfully.
	 */	
	public boolean doRefund(int transactionAmountCents) {
		// The terminal still receives the positive amount; only the stored value is negated, e.g.
		// 500 gives -500.
		lastPaymentAmountCents = -transactionAmountCents;
		
		TransferAmountArgs args = new TransferAmountArgs();
		
		args.setOperID(OPER_ID);
		// Differs from doPay only in the first type code.
		args.setType1(50); args.setAmount1(transactionAmountCents);
		args.setType2(48); args.setAmount2(0);
		args.setType3(48); args.setAmount3(0);
	
		args.setHostData("");
		args.setArticleDetails("");
		args.setPaymentConditionCode("");
		args.setAuthCode("");
		
		return transferAmount(args);
	}

	/**
	 * Filled by OnPrintText and emptied by popReceiptBuffer().
	 */
	private StringBuilder sbReceiptBuffer;
	
	public void setListener(IPaymentTransactionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The synchronized check of repairInProgress lets only one repair thread run; calls during a
	 * repair return at once.
	 */
	public synchronized void repairConnection() {
		if (repairInProgress) {
			return;
		}
		// Reset so isConnected() polls do not start another repair while this one runs.
		reconnectPaymentTerminalCounter = RECONNECT_PAYMENT_TERMINAL_INTERVAL;
		repairInProgress = true;
		
		repairThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Makes the send thread exit, and the interrupt stops it at once. open() sets it
					// back to false.
					stopThreads = true; // Kill ongoing task threads
					// Stopping the send thread before close() keeps it from calling the controller
					// while it is torn down.
					Thread oldSendThread = transactionsSendThread;
					if (oldSendThread != null)
						oldSendThread.interrupt();
					Thread.sleep(1500);
					log.warn("ERR_UNEXPECTED_TERMINAL_FRAME received. Attempting to close and reopen BAXI...");
					
					// Closing and reopening sit in separate try blocks, so a failed close still
					// goes on to reopen.
					close();
					log.debug("close() finished");
				} catch (Exception e) {
                    log.error("BAXI REPAIR THREAD FAILED. Unable to reset payment terminal!", e);
				}
				
				try {
					// With the earlier pause a reopen comes at least 1.5 + 7 = 8.5 seconds after
					// the repair starts.
					Thread.sleep(7000);
					log.info("Reopen BAXI...");
					open();
				} catch (Exception e) {
                    log.error("BAXI REPAIR THREAD FAILED. Unable to reset payment terminal!", e);
				}
				
				log.debug("Repair thread ends.");
				// Cleared even when open() threw, so a later poll or error can start another
				// repair.
				repairInProgress = false;
			}
		});
		repairThread.start();
	}

	public PaymentTerminalInfoPackage getTerminalInfoPackage() { return ptip; }
	
	/**
	 * Each call while disconnected uses up one of the 60 polls before a repair.
	 */
	public boolean isConnected() { 
		Log.wtf("netstesti","repair in progress: "+repairInProgress);
		if(!connected){
			reconnectPaymentTerminalCounter--;
		}
		else {reconnectPaymentTerminalCounter = RECONNECT_PAYMENT_TERMINAL_INTERVAL;}
		Log.wtf("netstesti", "counter: "+reconnectPaymentTerminalCounter);
		// For example, the counter starts at 60; 60 disconnected calls in a row bring it to 0 and
		// start a repair, while any connected call resets it to 60.
		if(reconnectPaymentTerminalCounter <= 0){
			
			reconnectPaymentTerminalCounter = RECONNECT_PAYMENT_TERMINAL_INTERVAL;
			repairConnection();
		}
		
		return connected; 
	}

	public boolean failedFatally() {
		return failedFatally;
	}

	public String getLastError() { return lastError; }

	public String popReceiptBuffer() {
		// Returns all print text gathered since the last call and empties the buffer.
		String s = sbReceiptBuffer.toString();
		sbReceiptBuffer.setLength(0);
		return s;
	}
	
	public String getLastDisplay() {
		return lastDisplay;
	}
	
	public void sendJson(String s) {
		Log.d("NETSS", s);
		Log.d("NETSS", "sendJson: " + s.length() + " chars...");
		int retStatus = BAXI.sendJson(new SendJsonArgs(s));
		try {
			// Zero means the library rejected the JSON; reject code 7100 adds a warning that an
			// earlier operation is still running.
			if (retStatus == 0) {
				int errCode = BAXI.getMethodRejectCode();
				log.error("sendJson: " + errCode + BAXI.getMethodRejectInfo());
				if (errCode == 7100) {
					log.warn("Cannot send JSON because previous operation is in progress still.");
				}
			} else {
				Log.wtf("netstesti", "sendjson succeeded");
				Log.d("BAXI", "sendJson succeeded");
			}
		} catch (Exception ex) {
			log.error("Error sending JSON: " + ex);
		}
	}

	public void readMagCardTrack2() {
		// Requests the card's track 2 data over the JSON channel; the reply arrives through
		// OnJsonReceived, which only logs and parses it.
		String sJson = "{\"cardinfo\":{\"ver\":\"1.00\",\"track2\":\"?\"}}";
		int retStatus = BAXI.sendJson(new SendJsonArgs(sJson));
		if (retStatus == 0) {
			log.error("readMagCardTrack2: " + BAXI.getMethodRejectCode() + BAXI.getMethodRejectInfo());
		} else {
			Log.d("BAXI", "sendJson succeeded");
		}
	}
}

/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.client), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls; the terminal itself is simulated by BaxiCtrl.
 */
package eu.nets.baxi.client;

import android.content.Context;
import android.util.Log;

import eu.nets.baxi.pcl.PCLReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The control of a payment terminal, here with a simulated terminal behind it.
 *
 * The methods answer at once: 1 = accepted, 0 = rejected, and then getMethodRejectCode() and
 * getMethodRejectInfo() tell why. The outcome of an accepted operation comes later as events, on
 * the terminal's own thread, one at a time and in this order:
 * - open():           OnConnected, OnTerminalReady.
 * - transferAmount(): OnDisplayText (several), OnPrintText (the customer receipt, approved only),
 *                     OnLocalMode (Result 0 approved, 2 rejected), OnTerminalReady.
 * - administration(): 12594 cancels the transaction in progress (it then ends with OnLocalMode
 *                     Result 2); any other code (12600, send the stored transactions) gives
 *                     OnLocalMode Result 1, OnTerminalReady.
 * - sendJson():       OnJsonReceived with the terminal's answer; "printmsg" rows are printed
 *                     (logged under the tag "BAXI-printer").
 * - close():          OnDisconnected.
 * The simulated terminal approves every purchase (type 48) and refund (type 50) of a positive
 * amount, and every phone-approved purchase (type 64) that carries an authorisation code. It waits
 * CARD_WAIT_MS for the "card" after asking for it; a cancel in that time ends the transaction.
 */
public class BaxiCtrl {
    private static final String TAG = "BAXI";

    // Reject codes of this stand-in. 7100 is the code the app knows: a previous operation is
    // still in progress.
    private static final int REJECT_BUSY = 7100;
    private static final int REJECT_NOT_OPEN = 7101;
    private static final int REJECT_NO_READER = 7102;
    private static final int REJECT_BAD_ARGUMENT = 7103;

    private static final int TYPE_PURCHASE = 48;
    private static final int TYPE_REFUND = 50;
    private static final int TYPE_PURCHASE_PHONE_AUTH = 64;

    private static final int ADM_CANCEL = 12594;

    private static final long CARD_WAIT_MS = 1000;

    private static final String TERMINAL_ID = "80000001";
    private static final String TERMINAL_SERIAL = "SIM-0000001";
    private static final String TERMINAL_SWC_VERSION = "STANDIN-1.0";

    // One terminal: every BaxiCtrl instance (a new one after each close) fires its events through
    // the same thread, so the events of a closed instance never overtake those of the next.
    private static final ExecutorService TERMINAL = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BAXI-terminal");
            t.setDaemon(true);
            return t;
        }
    });

    private static final AtomicInteger stanCounter = new AtomicInteger(0);

    private final List<BaxiCtrlEventListener> listeners = new CopyOnWriteArrayList<BaxiCtrlEventListener>();

    private volatile boolean open = false;
    private volatile boolean busy = false;
    private volatile boolean cancelRequested = false;
    private volatile int methodRejectCode = 0;
    private volatile String methodRejectInfo = "";

    private String logFilePrefix;
    private int logAutoDeleteDays;
    private int traceLevel;
    private int powerCycleCheck;
    private int tidSupervision;
    private String hostIpAddress;
    private int hostPort;
    private int printerWidth = 24;
    private int displayWidth = 40;
    private int useExtendedLocalMode;
    private String serialDriver;
    private int alwaysUseTotalAmountInExtendedLM;
    private String vendorInfoExtended;

    /**
     * The Context is ignored and nothing is connected, because the terminal is simulated inside
     * this class, whereas the SDK's control talks to a real terminal.
     */
    public BaxiCtrl(Context context) {
    }

    public void addBaxiCtrlEventListener(BaxiCtrlEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Of these settings only printerWidth, displayWidth and vendorInfoExtended are read here; the
     * rest are stored and ignored, while the SDK uses them for its logging, host connection and
     * terminal link.
     */
    public void setLogFilePrefix(String logFilePrefix) { this.logFilePrefix = logFilePrefix; }
    public void setLogAutoDeleteDays(int logAutoDeleteDays) { this.logAutoDeleteDays = logAutoDeleteDays; }
    public void setTraceLevel(int traceLevel) { this.traceLevel = traceLevel; }
    public void setPowerCycleCheck(int powerCycleCheck) { this.powerCycleCheck = powerCycleCheck; }
    public void setTidSupervision(int tidSupervision) { this.tidSupervision = tidSupervision; }
    public void setHostIpAddress(String hostIpAddress) { this.hostIpAddress = hostIpAddress; }
    public void setHostPort(int hostPort) { this.hostPort = hostPort; }
    public void setPrinterWidth(int printerWidth) { this.printerWidth = printerWidth; }
    public void setDisplayWidth(int displayWidth) { this.displayWidth = displayWidth; }
    public void setUseExtendedLocalMode(int useExtendedLocalMode) { this.useExtendedLocalMode = useExtendedLocalMode; }
    public void setSerialDriver(String serialDriver) { this.serialDriver = serialDriver; }
    public void setAlwaysUseTotalAmountInExtendedLM(int alwaysUseTotalAmountInExtendedLM) { this.alwaysUseTotalAmountInExtendedLM = alwaysUseTotalAmountInExtendedLM; }
    public void setVendorInfoExtended(String vendorInfoExtended) { this.vendorInfoExtended = vendorInfoExtended; }

    /**
     * This stub returns a fixed text, whereas the SDK reports its own version.
     */
    public String getVersion() {
        return "1.0 (stand-in)";
    }

    public boolean isOpen() {
        return open;
    }

    public int getMethodRejectCode() {
        return methodRejectCode;
    }

    public String getMethodRejectInfo() {
        return methodRejectInfo;
    }

    /**
     * The ID, serial number and software version are constants here, whereas the SDK gives the
     * values of the connected terminal.
     */
    public String getTerminalID() {
        return TERMINAL_ID;
    }

    public String getTerminalSerialNumber() {
        return TERMINAL_SERIAL;
    }

    public String getTerminalSwcVersion() {
        return TERMINAL_SWC_VERSION;
    }

    /**
     * Connects to the terminal chosen with PCLReader.setCurrentReader.
     */
    public synchronized int open() {
        if (open)
            return reject(REJECT_BUSY, "Already open");
        String reader = PCLReader.getCurrentReader();
        if (reader == null)
            return reject(REJECT_NO_READER, "No terminal chosen");
        open = true;
        busy = false;
        Log.i(TAG, "open: terminal " + reader + " vendor " + vendorInfoExtended);
        fire(new Event() {
            @Override
            public void to(BaxiCtrlEventListener l) { l.OnConnected(); }
        });
        fireTerminalReady();
        return 1;
    }

    public synchronized int close() {
        if (!open)
            return 1;
        open = false;
        cancelRequested = true;
        fire(new Event() {
            @Override
            public void to(BaxiCtrlEventListener l) { l.OnDisconnected(); }
        });
        return 1;
    }

    public synchronized int transferAmount(final TransferAmountArgs args) {
        if (!open)
            return reject(REJECT_NOT_OPEN, "Not open");
        if (busy)
            return reject(REJECT_BUSY, "Previous operation in progress");
        busy = true;
        cancelRequested = false;
        TERMINAL.execute(new Runnable() {
            @Override
            public void run() {
                runTransaction(args);
            }
        });
        return 1;
    }

    public synchronized int administration(AdministrationArgs args) {
        if (!open)
            return reject(REJECT_NOT_OPEN, "Not open");
        if (args.AdmCode == ADM_CANCEL) {
            // Ends the transaction that waits for the card; with none in progress nothing happens.
            if (busy)
                cancelRequested = true;
            return 1;
        }
        if (busy)
            return reject(REJECT_BUSY, "Previous operation in progress");
        busy = true;
        final int admCode = args.AdmCode;
        TERMINAL.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "administration " + admCode + " done");
                final LocalModeEventArgs result = new LocalModeEventArgs(1, 0, "", "");
                deliver(new Event() {
                    @Override
                    public void to(BaxiCtrlEventListener l) { l.OnLocalMode(result); }
                });
                busy = false;
                deliverTerminalReady();
            }
        });
        return 1;
    }

    public synchronized int sendJson(SendJsonArgs args) {
        if (!open)
            return reject(REJECT_NOT_OPEN, "Not open");
        if (busy)
            return reject(REJECT_BUSY, "Previous operation in progress");
        final String answer;
        try {
            answer = answerJson(new JSONObject(args.getJsonData()));
        } catch (JSONException e) {
            return reject(REJECT_BAD_ARGUMENT, "Invalid JSON: " + e.getMessage());
        }
        final JsonReceivedEventArgs event = new JsonReceivedEventArgs(answer);
        fire(new Event() {
            @Override
            public void to(BaxiCtrlEventListener l) { l.OnJsonReceived(event); }
        });
        return 1;
    }

    private String answerJson(JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject();
        if (request.has("printmsg")) {
            JSONArray rows = request.getJSONObject("printmsg").getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                for (String line : rows.getJSONObject(i).optString("data").split("\n", -1))
                    Log.i("BAXI-printer", line);
            }
            answer.put("printmsg", new JSONObject().put("ver", "1.0").put("result", "OK"));
        } else if (request.has("cardinfo")) {
            // No card is in the simulated reader.
            answer.put("cardinfo", new JSONObject().put("ver", "1.00").put("result", "NOCARD").put("track2", ""));
        } else {
            answer.put("error", "Unknown request");
        }
        return answer.toString();
    }

    // On the terminal thread.
    private void runTransaction(TransferAmountArgs args) {
        // No card is read and no host is asked: after the wait, rejectionReason alone decides the
        // outcome. For example, a purchase of 1000 cents (10,00 EUR) is approved, and one of 0
        // cents is rejected with "Virheellinen summa".
        int type = args.getType1();
        int total = args.getAmount1() + args.getAmount2() + args.getAmount3();
        String amountText = formatAmount(total);

        display(typeName(type) + " " + amountText + " EUR");
        display("SYÖTÄ KORTTI");
        long waited = 0;
        while (waited < CARD_WAIT_MS && !cancelRequested) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
            waited += 100;
        }
        if (cancelRequested) {
            display("PERUUTETTU");
            finish(new LocalModeEventArgs(2, total, "", "Peruutettu"));
            return;
        }

        display("KÄSITELLÄÄN");
        String rejection = rejectionReason(type, total, args.getAuthCode());
        if (rejection != null) {
            display("HYLÄTTY");
            finish(new LocalModeEventArgs(2, total, "", rejection));
            return;
        }

        int stan = stanCounter.incrementAndGet() % 1000000;
        // The authorisation code is computed here instead of coming from a host. With stan 1 and
        // total 1000, (1 * 7919 + 1000) % 1000000 = 8919, which formats as "008919".
        String auth = type == TYPE_PURCHASE_PHONE_AUTH
                ? args.getAuthCode().trim().toUpperCase(Locale.ROOT)
                : String.format(Locale.ROOT, "%06d", (stan * 7919L + total) % 1000000);
        String stanText = String.format(Locale.ROOT, "%06d", stan);

        display("HYVÄKSYTTY");
        final PrintTextEventArgs receipt = new PrintTextEventArgs(receiptText(type, amountText, stanText, auth));
        deliver(new Event() {
            @Override
            public void to(BaxiCtrlEventListener l) { l.OnPrintText(receipt); }
        });
        finish(new LocalModeEventArgs(0, total, stanText + auth, ""));
    }

    private void finish(final LocalModeEventArgs result) {
        Log.i(TAG, "transaction result " + result.getResult() + " " + result.getStanAuth() + " " + result.getRejectionReason());
        deliver(new Event() {
            @Override
            public void to(BaxiCtrlEventListener l) { l.OnLocalMode(result); }
        });
        busy = false;
        cancelRequested = false;
        deliverTerminalReady();
    }

    private static String rejectionReason(int type, int total, String authCode) {
        if (type != TYPE_PURCHASE && type != TYPE_REFUND && type != TYPE_PURCHASE_PHONE_AUTH)
            return "Tuntematon tapahtumalaji " + type;
        if (total <= 0)
            return "Virheellinen summa";
        if (type == TYPE_PURCHASE_PHONE_AUTH && (authCode == null || authCode.trim().isEmpty()))
            return "Varmennuskoodi puuttuu";
        return null;
    }

    private static String typeName(int type) {
        switch (type) {
            case TYPE_PURCHASE: return "OSTO";
            case TYPE_REFUND: return "HYVITYS";
            case TYPE_PURCHASE_PHONE_AUTH: return "OSTO PUH.VARM.";
            default: return "TAPAHTUMA " + type;
        }
    }

    private static String formatAmount(int cents) {
        int abs = Math.abs(cents);
        return (cents < 0 ? "-" : "") + (abs / 100) + "," + String.format(Locale.ROOT, "%02d", abs % 100);
    }

    /**
     * The customer receipt, printerWidth characters a line, each line ending in "\n".
     */
    private String receiptText(int type, String amountText, String stan, String auth) {
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append(line("KORTTIMAKSU", ""));
        sb.append(line("Pääte", TERMINAL_ID));
        sb.append(line(new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(now),
                new SimpleDateFormat("HH:mm", Locale.ROOT).format(now)));
        sb.append(line(typeName(type), ""));
        // Every receipt names the same masked card, since the simulated terminal reads no card.
        sb.append(line("VISA", "**** 0017"));
        sb.append(line("SUMMA EUR", amountText));
        sb.append(line("STAN " + stan, "AUTH " + auth));
        sb.append(line("HYVÄKSYTTY", ""));
        return sb.toString();
    }

    // Left text and right text on one line of printerWidth; a too long pair goes on two lines.
    private String line(String left, String right) {
        int gap = printerWidth - left.length() - right.length();
        if (right.isEmpty())
            return left + "\n";
        if (gap < 1)
            return left + "\n" + right + "\n";
        StringBuilder sb = new StringBuilder(left);
        for (int i = 0; i < gap; i++)
            sb.append(' ');
        return sb.append(right).append("\n").toString();
    }

    private void display(String text) {
        final DisplayTextEventArgs event = new DisplayTextEventArgs(
                text.length() > displayWidth ? text.substring(0, displayWidth) : text);
        deliver(new Event() {
            @Override
            public void to(BaxiCtrlEventListener l) { l.OnDisplayText(event); }
        });
    }

    private int reject(int code, String info) {
        methodRejectCode = code;
        methodRejectInfo = info;
        Log.w(TAG, "rejected: " + code + " " + info);
        return 0;
    }

    private interface Event {
        void to(BaxiCtrlEventListener listener);
    }

    private void fireTerminalReady() {
        fire(new Event() {
            @Override
            public void to(BaxiCtrlEventListener l) { l.OnTerminalReady(new TerminalReadyEventArgs()); }
        });
    }

    private void deliverTerminalReady() {
        deliver(new Event() {
            @Override
            public void to(BaxiCtrlEventListener l) { l.OnTerminalReady(new TerminalReadyEventArgs()); }
        });
    }

    // From any thread: queued on the terminal thread.
    private void fire(final Event event) {
        TERMINAL.execute(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    // On the terminal thread.
    private void deliver(Event event) {
        for (BaxiCtrlEventListener listener : listeners) {
            try {
                event.to(listener);
            } catch (RuntimeException e) {
                Log.e(TAG, "event listener failed", e);
            }
        }
    }
}

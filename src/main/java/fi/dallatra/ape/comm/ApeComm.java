package fi.dallatra.ape.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import fi.dallatra.ape.ApeCommCertificates;
import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.util.ApeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Each instance is tied to one commName, which names its queue directory and tags the reservation
 * rows it replaces. Outgoing calls fall into two groups: sendQueued methods, which fail with
 * "apecomm_notconnected" while offline, and queueSaveFile methods, which write a file that the
 * persistent queue thread delivers later.
 */
public class ApeComm {
    private static final String TAG = "ApeComm";
    /**
     * Every handler below is optional: processMessage checks each for null before calling it, so a
     * message whose handler is unset is still parsed and then dropped.
     */
    private IApeCommHandler imsgHandler;
    private IApeCommHandler tdsOrderHandler;
    private IApeCommHandler fileGetHandler;
    private IApeCommHandler openOrdersHandler;
    private IApeCommHandler preOrdersHandler;
    private IApeCommHandler stationInfoHandler;
    private IApeCommHandler phoneBookHandler;
    private IApeCommHandler accountReportHandler;
    private IApeCommHandler bulletinsHandler;
    private IApeCommHandler feetableHandler;
    private IApeCommHandler locationsUpdateHandler;
    private IApeCommHandler appVersionUpdateHandler;
    private IApeCommHandler ordersDigestHandler;
    /**
     * Private app file name that LOCATIONS payloads are decompressed into; the handler receives
     * this name, not the data.
     */
    final String LOCATIONS_XML_FILE = "locations.xml";

    private IApeCommHandler myStatusHandler;
    private IApeCommHandler sqliteUpdateCSVHandler;
    private IApeCommHandler changeUpdateSqliteHandler;
    private IApeCommHandler getReceiptHandler;
    private IApeCommHandler fuelReportHandler;
    private IApeCommHandler vCardHandler;
    private IApeCommHandler orderReleaseHandler;
    private IApeCommHandler orderRemoveHandler;
    private IApeCommHandler orderRemoveOfferedHandler;
    private IApeCommHandler kalustoFeaturesHandler;
    private IApeCommHandler latestTravelsHandler, latestReceiptsHandler;
    private IApeCommHandler mobilePaymentHandler;
    private IApeCommHandler mobilePaymentCancelHandler;

    /**
     * Servers are tried in array order by connect() and by SingleSenderThread.connectOnly(), and
     * the first one that succeeds is used. setServerAddressesArr replaces the array for later
     * attempts only.
     */
    private String[] serverAddressesArr;
    private int serverPort;
    final String TLS_SELECT_CIPHERSUITES[] = {
            "TLS_RSA_WITH_AES_128_CBC_SHA",
            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA"
    };

    /**
     * Milliseconds allowed for the TCP connect step alone; the TLS layer and the AREP wait that
     * follow have no limit set here.
     */
    final int CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Exclusive upper bound of the random jitter added to each reconnect delay, so a wait is the
     * minimum plus 0 to 19999 ms.
     */
    final int RECONNECT_RANDOM_DELAY = 20 * 1000;
    final int AUTH_TIMEOUT = 1000 + 20 * 1000;

    /**
     * Rewritten by the sender thread before every reconnect, based on how many reconnects in a row
     * have failed.
     */
    int RECONNECT_MINIMUM_DELAY = 10 * 1000;

    /**
     * The one session socket, used by the sender, receiver and persistent queue threads and by
     * stop(); closeSocket() sets it to null, and connect() replaces it.
     */
    private Socket socket;
    /**
     * Loop condition for the sender, receiver and persistent queue threads; start() sets it, and
     * the cleanup thread in stop() clears it.
     */
    private boolean connectionStayActive = true;
    /**
     * Filled by sendQueued from any thread and drained only by the sender thread. connect() clears
     * it first, so messages queued before a reconnect are discarded.
     */
    private LinkedBlockingDeque<ApeCommMsg> sendQueue;
    private Thread senderThread;
    /**
     * Receives connectionEvent(true, "") after a successful initial or offline-retry connect, and
     * (false, message) when the first connect fails.
     */
    private IConnectionHandler connHandler;
    /**
     * Created in start(); its run() method also creates persistentSendsInFlight.
     */
    private PersistentSendQueueHandler persistentSendQueueHandler;
    private Thread persistentSendQueueThread;

    /**
     * CarRegNumber, credentials and Kilometers come from start(); the ids, the timestamp and
     * hidePrices come from the AREP reply, or from the offlineLogin preferences through
     * createOfflineSessionInfo().
     */
    public class SessionInfo {
        public String UserId;
        public int CarId;
        public int ShortUserId;
        public String CarRegNumber;
        public int Kilometers;
        public int logOutKilometers;
        public String CPIN;
        public String UserPIN;
        public int TravelBaseID;
        public int ReceiptBaseID;
        public String YID;
        public Date LoginTimestamp;
        public boolean hidePrices = false;
        public org.openapitools.client.model.DriverShift driverShiftSession;

        @Override
        public String toString() {
            // CPIN and UserPIN are left out of this text, so the session logging done after AREP
            // does not write the PINs.
            return "[" + LoginTimestamp + ": car:" + this.CarId + "/" + this.CarRegNumber + " user:" + this.ShortUserId + "/" + this.UserId + " trav/rpt:" + this.TravelBaseID + "/" + this.ReceiptBaseID + " yid:" + this.YID + "]";
        }
    }

    /**
     * getSessionInfo() returns this same object, so a caller holding it sees later AREP or stop()
     * updates.
     */
    private SessionInfo si = new SessionInfo();
    /**
     * Set true as soon as a TLS socket exists, before authentication; cleared by closeSocket(), by
     * receive errors and by the 120 s silence check in sendQueued.
     */
    private boolean connected = false;
    /**
     * Set true only when processMessage handles AREP. The receiver thread does not read while it
     * is false, which leaves the socket input to syncWaitForAREP during login.
     */
    private boolean authed = false;
    /**
     * Set true only when the sender thread's first connect fails; while true, the sender thread
     * retries every 10 s and AREP replies do not overwrite the session fields.
     */
    private boolean offlineLogin = false;
    /**
     * Address of the server that last completed AUTH; stop() clears it.
     */
    private String connectedServer = "";
    /**
     * Time in ms of the last bytes received; sendQueued treats a gap of more than 120 s as a dead
     * connection.
     */
    private long lastRxTimestamp = 0;

    private int apeVersion = 0;

    private Random random;
    private Logger log;

    private Context context = null;
    private ApeCommCertificates apeCommCertificates;
    private SSLSocketFactoryEx sslFactory;

    private SharedPreferences prefs;
    /**
     * Rolling 000–999 number in queue file names, stored in prefs as "sendQueueCounter" so
     * numbering resumes after a restart.
     */
    private int queueCounter;
    private String commName;
    /**
     * Directory filesDir/commName; the persistent queue thread treats every file in it as a
     * pending send.
     */
    private File queueSubPath;

    /**
     * Queue file name mapped to the ms time it was sent. All access synchronizes on the map
     * itself; entries leave on QSENDREP or after 60 s, which allows a resend.
     */
    private HashMap<String, Long> persistentSendsInFlight = null;

    /**
     * Owns the session connection: the first connect() in run(), the send loop, the reconnect
     * back-off and the offline retry loop.
     */
    class SenderThread implements Runnable {

        private RxThread rxObject = null;
        private Thread rxSlaveThread = null;

        @Override
        public void run() {
            log.info("-- SenderThread started --");

            try {
                // A successful first connect starts the receiver thread; a failure switches to
                // offline mode, and the retry loop below takes over.
                connect();

                // A receiver thread is started here and in the offline retry below, but not on a
                // reconnect in the catch block; the existing receiver keeps looping while
                // connectionStayActive and resumes reading from the new socket once authed is true
                // again.
                rxObject = new RxThread();
                rxSlaveThread = new Thread(rxObject);
                rxSlaveThread.start();

                log.debug("connection using " + socket);
                if (connHandler != null) connHandler.connectionEvent(true, "");
            } catch (Exception e) {
                if (connHandler != null)
                    connHandler.connectionEvent(false, e.getMessage());
                offlineLogin = true;
                Log.d("offline", "offlinelogin true");
            }

            // Counts reconnects that failed in a row; it picks the back-off tier and resets to 0
            // after a successful reconnect.
            int failed_connect_attempts_count = 0;
            long tempTime = SystemClock.elapsedRealtime();

            while (connectionStayActive) {
                try {
                    // A connection marked down by the receiver, by sendQueued or by closeSocket
                    // lands in the reconnect branch through this exception.
                    if (!connected) throw new IOException("TxNotConnectedException");

                    // Sends everything queued before sleeping, so a message waits at most about
                    // 100 ms plus the time to write the ones ahead of it.
                    for(ApeCommMsg acm = sendQueue.pollFirst(); acm != null; acm = sendQueue.pollFirst()) {
                        sendDirect(acm);
                    }
                    Thread.sleep(100);
                }
                catch (Exception e) {
                    // Any failure to send, or a lost connection, drops the session and tries one
                    // reconnect; a failed reconnect comes back here on the next pass, because
                    // connected stays false.
                    authed = false;
                    connected = false;

                    log.error("TxException: " + e.getMessage(), e);
                    closeSocket();

                    // Example: after 6 failed reconnects in a row the count is 6, which is above
                    // 5, so the delay is 60000 ms plus 0–19999 ms; after 13 failures the minimum
                    // becomes 120000 ms, and a success sets the count back to 0.
                    try {
                        // Increase reconnect delay depending from failed attempt count
                        if (failed_connect_attempts_count > 12)
                            RECONNECT_MINIMUM_DELAY = 120 * 1000;
                        else if (failed_connect_attempts_count > 5)
                            RECONNECT_MINIMUM_DELAY = 60 * 1000;
                        else
                            RECONNECT_MINIMUM_DELAY = 10 * 1000;

                        // Delay before reconnect
                        int delay = RECONNECT_MINIMUM_DELAY + random.nextInt(RECONNECT_RANDOM_DELAY);
                        log.debug("Will reconnect in " + delay + " ms...");
                        Thread.sleep(delay);

                        // stop() may have been called during the sleep; skipping connect() lets
                        // the while condition end the thread.
                        if (!connectionStayActive) continue;

                        connect();
                        failed_connect_attempts_count = 0;
                    }

                    catch (Exception e1) {
                        log.error("[" + failed_connect_attempts_count + "] Reconnect failed: " + e1.getMessage());
                        failed_connect_attempts_count += 1;
                    }
                }

                // Entered only after the first connect failed. The thread stays here, trying a
                // full connect at most once per 10 s of elapsedRealtime; on success it starts a
                // receiver, reports the connection and leaves offline mode.
                while (offlineLogin && connectionStayActive) {
                    if (SystemClock.elapsedRealtime() - tempTime >= 10000) {
                        tempTime = SystemClock.elapsedRealtime();
                        Log.d("offline", "trying online login");

                        try {
                            connect();

                            rxObject = new RxThread();
                            rxSlaveThread = new Thread(rxObject);
                            rxSlaveThread.start();

                            if (connHandler != null) {
                                connHandler.connectionEvent(true, "");
                            }
                            Log.d("offline", "online login success!");
                            offlineLogin = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            }

            log.info("SenderThread stopped");
        }

        /**
         * Tries each server in order and returns after the first one that completes AUTH and AREP.
         * Otherwise it throws ApeCommException carrying the message key of the last failure, such
         * as "apecomm_auth" when a server answered FAIL. If serverAddressesArr has no entries,
         * nothing is tried and the method returns without throwing.
         */
        protected void connect() throws ApeCommException {
            sendQueue.clear();

            // try to connect & auth with each server
            String apeCommExceptionMessage = null;
            // The try is the loop body, so a failure on one server is caught and the loop moves on
            // to the next address.
            for (int i = 0; i < serverAddressesArr.length; i++) try {
                long loginStartTime = System.currentTimeMillis();

                // Before each attempt, any socket left from a previous attempt or session is
                // closed, with a 1 s pause.
                if (socket != null) {
                    closeSocket();
                    Thread.sleep(1000);
                }

                // SRESOLVE / SCONNECT
                log.info("RESOLVE " + serverAddressesArr[i]);
                InetSocketAddress addr = new InetSocketAddress(serverAddressesArr[i], serverPort);
                // The TLS socket is built over the TCP socket once it is connected, so
                // CONNECT_TIMEOUT only limits the TCP step.
                log.info("CONNECT " + addr);
                // Normal socket from address
                Socket rawSocket = new Socket();
                // Timeout if couldn't create connection
                rawSocket.connect(addr, CONNECT_TIMEOUT);
                // After connection establishing change it to SSLSocket
                socket = sslFactory.createSocket(rawSocket, serverAddressesArr[i], serverPort, true);

                // From here sendQueued accepts messages again; they wait in sendQueue until
                // connect() returns and the send loop drains them.
                connected = true;
                authed = false;

                Log.d("APECOMM", "SECURITY AUTH...");

                // Reset so that the 120 s silence check in sendQueued does not fire on a time left
                // from the previous session.
                lastRxTimestamp = System.currentTimeMillis();
                // Written straight to the socket, because the send loop that drains sendQueue is
                // not running while connect() runs on the same thread.
                sendDirect(ApeCommMsg.createAUTH(si.UserId, si.CarRegNumber, si.CPIN, si.Kilometers, apeVersion, si.UserPIN));
                syncWaitForAREP(socket);
                connectedServer = serverAddressesArr[i];
                // Elapsed time is the difference of whole seconds: a start at 1999 ms and an end
                // at 3001 ms log 3 − 1 = 2 s.
                long loginElapsedTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toSeconds(loginStartTime);
                log.info("Connect and AUTH success in " + loginElapsedTime + " s");
                return;
            } catch (ApeCommException ape) {
                // Only the last failure's key survives the loop; earlier keys are overwritten.
                apeCommExceptionMessage = ape.getMessage();
                log.error("AUTH ERROR: " + ape.getMessage());
            } catch (InterruptedException e) {
                apeCommExceptionMessage = "apecomm_unknown";
                log.error("INTERRUPT connect");
            } catch (UnknownHostException e) {
                apeCommExceptionMessage = "apecomm_unknownhost";
                log.error("UNKNOWN HOST: " + e.getMessage());
            } catch (IOException e) {
                apeCommExceptionMessage = "apecomm_socketerr";
                log.error("CONNECT I/O: " + e.getMessage());
            } catch (Exception e) {
                apeCommExceptionMessage = "apecomm_unknown";
                log.error("UNKNOWN: " + e.getMessage());
            }
            if (apeCommExceptionMessage != null)
                throw new ApeCommException(apeCommExceptionMessage);
        }

        public boolean isConnected() {
            return ApeComm.this.isConnected();
        }
    }

    /**
     * Reads the session socket in 4 KB pieces, keeps partial messages in rxBuffer until their
     * "<EOF>" arrives, and hands each complete message to processMessage.
     */
    class RxThread implements Runnable {
        @Override
        public void run() {
            log.info("-- ReceiverThread started --");
            StringBuilder rxBuffer = new StringBuilder(4096);
            byte[] rxBytesBuffer = new byte[4096];
            lastRxTimestamp = System.currentTimeMillis();
            while (connectionStayActive) {
                try {
                    // Both checks fall into the 5 s sleep below, so the receiver idles while the
                    // sender thread reconnects and authenticates.
                    if (!connected) throw new ApeCommException("RxNotConnectedException");
                    if (!authed) throw new ApeCommException("RxNotAuthedException");

                    // Reads the socket field afresh on every pass, so after a reconnect it reads
                    // from the new socket.
                    int bytesRead = socket.getInputStream().read(rxBytesBuffer, 0, rxBytesBuffer.length);
                    if (bytesRead > 0) {
                        lastRxTimestamp = System.currentTimeMillis();

                        // Bytes are decoded with the platform default charset before being
                        // appended; messages are then cut from the text, not the bytes.
                        rxBuffer.append(new String(rxBytesBuffer, 0, bytesRead));
                        while (true) {
                            // All complete messages in the buffer are processed before the next
                            // read. Any exception from processMessage reaches the generic catch
                            // below, so one message that fails leads to a dropped connection and a
                            // reconnect.
                            String nextToken = nextTMCPToken(rxBuffer);
                            if (nextToken == null) break;
                            processMessage(nextToken);
                        }
                    } else if (bytesRead == 0) {
                        Thread.sleep(200);
                        log.error("IMPOSSIBLE -- this shouldn't happen (TM)!!!", new Exception());
                    } else {
                        // A read result of -1 means the server closed the stream; it is handled
                        // like any other I/O error.
                        throw new IOException("inputStream EOF reached");
                    }
                } catch (ApeCommException ape) {
                    // Reached only from the two state checks above, since processMessage rethrows
                    // its failures as a plain Exception.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ie) {
                    }
                } catch (Exception e) {
                    // Clearing the flags hands recovery to the sender thread, which sees connected
                    // false and reconnects. The buffer is emptied because any partial message from
                    // the old stream cannot be completed.
                    log.error("RX: " + e.getMessage() + " " + e.getClass() + " " + rxBuffer.length());
                    connected = false;
                    authed = false;
                    try {
                        rxBuffer.setLength(0);
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                    }
                }
            }
            log.info("RxThread stopped");
        }
    }

    /**
     * Only prepares state: splits the address pool, restores queueCounter, creates the queue
     * directory and takes the SSL factory. No connection is made until start().
     */
    public ApeComm(String serverAddrPool, int serverPort, ApeCommCertificates apeCommCertificates, int apeVersion, Context context, String commName) throws NoSuchAlgorithmException, KeyManagementException {
        this.apeCommCertificates = apeCommCertificates;
        this.serverAddressesArr = serverAddrPool.split(";");
        this.serverPort = serverPort;
        this.senderThread = null;
        this.sendQueue = new LinkedBlockingDeque<ApeCommMsg>();
        this.random = new Random();
        this.apeVersion = apeVersion;
        this.context = context;
        this.commName = commName;

        this.prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        this.queueCounter = prefs.getInt("sendQueueCounter", 0);

        this.log = LogManager.getLogger(TAG);
        log.info("ApeComm initialized. Total server addresses: " + this.serverAddressesArr.length);

        this.queueSubPath = new File(context.getFilesDir(), commName);
        // mkdir() returns false when the directory already exists, so the isDirectory check below
        // is what detects failure.
        log.info("ApeComm queue path: " + queueSubPath + " " + queueSubPath.mkdir());
        if(!queueSubPath.isDirectory()) {
            log.error("ApeComm: queue path creation failed: " + queueSubPath);
        }
        sslFactory = this.apeCommCertificates.getSSLSocketFactory();
    }


    /**
     * Rebuilds the session from the values the last online AREP saved in the "offlineLogin"
     * preferences, with defaults of 0, "0" or "" when nothing was saved. LoginTimestamp is set to
     * now, and credentials and hidePrices are left unchanged.
     */
    public void createOfflineSessionInfo() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("offlineLogin",Context.MODE_PRIVATE);
        this.si.CarId = sharedPreferences.getInt("carId", 0);
        this.si.YID = sharedPreferences.getString("yid", "0");
        this.si.LoginTimestamp = new Date();
        this.si.ReceiptBaseID = sharedPreferences.getInt("receiptBaseId", 0);
        this.si.TravelBaseID = sharedPreferences.getInt("travelBaseId", 0);
        this.si.UserId = sharedPreferences.getString("userId", "0");
        this.si.logOutKilometers = 0;
        this.si.ShortUserId = sharedPreferences.getInt("shortUserId", 0);
        this.si.CarRegNumber = sharedPreferences.getString("carRegNumber", "");

        log.info("Offline, getting car id from prefs");
        Log.d("offline","createOfflineSessionInfo: " + si.toString());
    }

    public void setConnHandler(IConnectionHandler connHandler) {
        this.connHandler = connHandler;
    }

    /**
     * Like the other setters below, this only stores the reference; processMessage reads the field
     * when a matching message arrives, so a handler set later applies only to later messages.
     */
    public void setImsgHandler(IApeCommHandler imsgHandler) {
        this.imsgHandler = imsgHandler;
    }

    public void setTdsOrderHandler(IApeCommHandler tdsOrderHandler) {
        this.tdsOrderHandler = tdsOrderHandler;
    }

    public void setFileGetHandler(IApeCommHandler fileGetHandler) {
        this.fileGetHandler = fileGetHandler;
    }

    public void setOpenOrdersHandler(IApeCommHandler openOrdersHandler) {
        this.openOrdersHandler = openOrdersHandler;
    }

    public void setPreOrdersHandler(IApeCommHandler preOrdersHandler) {
        this.preOrdersHandler = preOrdersHandler;
    }

    public void setStationInfoHandler(IApeCommHandler stationInfoHandler) {
        this.stationInfoHandler = stationInfoHandler;
    }

    public void setPhoneBookHandler(IApeCommHandler phoneBookHandler) {
        this.phoneBookHandler = phoneBookHandler;
    }

    public void setAccountReporthandler(IApeCommHandler accountReportHandler) {
        this.accountReportHandler = accountReportHandler;
    }

    public void setBulletinsHandler(IApeCommHandler bulletinsHandler) {
        this.bulletinsHandler = bulletinsHandler;
    }

    public void setFeetableHandler(IApeCommHandler feetableHandler) {
        this.feetableHandler = feetableHandler;
    }

    public void setLocationsUpdateHandler(IApeCommHandler locationsUpdateHandler) {
        this.locationsUpdateHandler = locationsUpdateHandler;
    }

    public void setAppVersionUpdateHandler(IApeCommHandler appVersionUpdateHandler) {
        this.appVersionUpdateHandler = appVersionUpdateHandler;
    }

    public void setOrdersDigestHandler(IApeCommHandler ordersDigestHandler) {
        this.ordersDigestHandler = ordersDigestHandler;
    }

    public void setMyStatusHandler(IApeCommHandler myStatusHandler) {
        this.myStatusHandler = myStatusHandler;
    }

    public void setSqliteUpdateCSVHandler(IApeCommHandler sqliteUpdateCSVHandler) {
        this.sqliteUpdateCSVHandler = sqliteUpdateCSVHandler;
    }

    public IApeCommHandler getSqliteUpdateCSVHandler() {
        return sqliteUpdateCSVHandler;
    }

    public void setChangeUpdateSqliteHandler(IApeCommHandler changeUpdateSqliteHandler) {
        this.changeUpdateSqliteHandler = changeUpdateSqliteHandler;
    }

    public void setGetReceiptHandler(IApeCommHandler getReceiptHandler) {
        this.getReceiptHandler = getReceiptHandler;
    }

    public void setFuelReportHandler(IApeCommHandler fuelReportHandler) {
        this.fuelReportHandler = fuelReportHandler;
    }

    public void setVCardHandler(IApeCommHandler vCardHandler) {
        this.vCardHandler = vCardHandler;
    }

    public void setOrderReleasehandler(IApeCommHandler orderReleaseHandler) {
        this.orderReleaseHandler = orderReleaseHandler;
    }

    public void setOrderRemoveHandler(IApeCommHandler orderRemoveHandler) {
        this.orderRemoveHandler = orderRemoveHandler;
    }

    public void setOrderOfferedRemoveHandler(IApeCommHandler orderRemoveOfferedHandler) { this.orderRemoveOfferedHandler = orderRemoveOfferedHandler; }

    public void setKalustoFeaturesHandler(IApeCommHandler kalustoFeaturesHandler) {
        this.kalustoFeaturesHandler = kalustoFeaturesHandler;
    }

    public void setLatestTravelsHandler(IApeCommHandler latestTravelsHandler){
        this.latestTravelsHandler = latestTravelsHandler;
    }

    public void setLatestReceiptsHandler(IApeCommHandler latestReceiptsHandler){
        this.latestReceiptsHandler = latestReceiptsHandler;
    }

    public void setMobilePaymentHandler(IApeCommHandler mobilePaymentHandler){
        this.mobilePaymentHandler = mobilePaymentHandler;
    }

    public void setMobilePaymentCancelHandler(IApeCommHandler mobilePaymentCancelHandler){
        this.mobilePaymentCancelHandler = mobilePaymentCancelHandler;
    }

    public String getCommName() {
        return commName;
    }

    /**
     * The same directory the persistent queue thread scans.
     */
    public File QueuePath() {
        return queueSubPath;
    }

    /**
     * Affects the next connect() or single request only; an open session stays on its current
     * server.
     */
    public void setServerAddressesArr(String serverAddressPool) {
        this.serverAddressesArr = serverAddressPool.split(";");
    }

    /**
     * Ignored while senderThread is non-null. stop() clears it on its cleanup thread, so start()
     * called right after stop() may return without doing anything. CarId is zeroed until AREP sets
     * it.
     */
    public void start(String userId, String carRegNumber, String cpin, int kilometers, String userPin) {
        if (senderThread != null) return;

        si.UserId = userId;
        si.CarRegNumber = carRegNumber;
        si.CPIN = cpin;
        si.Kilometers = kilometers;
        si.CarId = 0;
        si.UserPIN = userPin;

        log.info("start login u=" + userId + " car=" + si.CarRegNumber);

        connectionStayActive = true;
        senderThread = new Thread(new SenderThread());
        senderThread.setName("ApeCommSender");
        senderThread.start();

        persistentSendQueueHandler = new PersistentSendQueueHandler(context);
        persistentSendQueueThread = new Thread(persistentSendQueueHandler);
        persistentSendQueueThread.setName("PSQ");
        persistentSendQueueThread.start();
    }

    public SessionInfo getSessionInfo() {
        return si;
    }

    /**
     * Cleanup runs on a new thread, so the caller does not block on the join; the session
     * credentials below are cleared at once on the calling thread.
     */
    public void stop(final int _logOutKilometers) {
        new Thread(new Runnable() {
            public void run() {
                log.debug("<<< CLEANUP");
                // Clearing this first ends the sender, receiver and persistent queue loops at
                // their next check.
                connectionStayActive = false;

                // Wakes the persistent queue thread from its 10 s sleep; its loop then sees
                // connectionStayActive false and ends.
                if (persistentSendQueueThread != null) persistentSendQueueThread.interrupt();

                // QUIT carries the logout kilometre value and is sent only to a server that has
                // accepted AUTH.
                if (authed) try {
                    sendDirect(new ApeCommMsg("QUIT").addParam(String.valueOf(_logOutKilometers)));
                    log.debug("QUIT sent");
                } catch (Exception e) {
                    log.error("QUIT: " + e.getMessage());
                }
                // Closing the socket also breaks the receiver out of a blocking read, so it can
                // reach its loop check.
                closeSocket();

                try {
                    log.debug("Join senderThread...");
                    // Waits for the sender to leave its loop, which can take as long as the sleep
                    // it is in, up to a full reconnect delay.
                    senderThread.join();
                    log.debug("senderThread joined");
                } catch (Exception e) {
                    log.error("JOIN: " + e.getMessage());
                }
                senderThread = null;
                persistentSendQueueThread = null;
                log.debug(">>> END CLEANUP");
            }
        }).start();

        si.UserId = "";
        si.CarRegNumber = "";
        si.CPIN = "";
        si.UserPIN = "";
        connectedServer = "";
        offlineLogin = false;
    }

    /**
     * Queues a message for the sender thread, or throws "apecomm_notconnected". Example: when
     * connected but nothing was received for 130 s, connected is cleared here, this call throws,
     * and the sender loop then reconnects.
     */
    protected void sendQueued(ApeCommMsg msg) throws ApeCommException {

        long lastRxAge = System.currentTimeMillis() - lastRxTimestamp;
        if (connected && lastRxAge > 120 * 1000) {
            log.warn("NO DATA RECEIVED FOR 120s - connection timeout detected at " + msg.getTmcpMsg().substring(0, 5));
            connected = false;
        }
        // throws unchecked exception if queue is full

        if (!connected) throw new ApeCommException("apecomm_notconnected");

        sendQueue.addLast(msg);
    }

    /**
     * Synchronized on the ApeComm instance, so messages written by the sender, the receiver
     * (PONG), the persistent queue thread and stop() never interleave. It uses whatever socket the
     * field holds at the call.
     */
    protected synchronized void sendDirect(ApeCommMsg msg) throws IOException {
        socket.getOutputStream().write(msg.getTmcpBytes());
        socket.getOutputStream().flush();
    }

    /**
     * Shuts down both directions before closing and ignores errors from each step; the flags and
     * the field are reset even when no socket was open.
     */
    protected void closeSocket() {
        if (socket != null) {
            log.debug("closing Socket");
            try {
                socket.shutdownInput();
                socket.shutdownOutput();
            } catch (Exception e) { }
            try { socket.close(); }          catch (Exception e) { }
            log.debug("closed Socket");
        }
        connected = false;
        authed = false;
        socket = null;
    }

    protected void processMessage(String fullMessage) throws Exception {
        try{
            Log.d("testi","msg: " + fullMessage);
            String[] tokens = fullMessage.split("\n");
            String msgtype = tokens[0];
            // PING is answered at once with sendDirect rather than through sendQueue.
            if (msgtype.equals("PING")) {
                // PING/PONG
                sendDirect(new ApeCommMsg("PONG"));
            } else if (msgtype.equals("AREP")) {
                // AUTH passed
                if(offlineLogin == false) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("offlineLogin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                    SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    si.LoginTimestamp = sdf_date.parse(tokens[1]);
                    preferencesEditor.putString("loginTimeStamp", si.LoginTimestamp.toString());
                    si.ShortUserId = Integer.parseInt(tokens[3]);
                    String travelBase = tokens[4];
                    travelBase = travelBase.split("/")[1];
                    si.TravelBaseID = Integer.parseInt(travelBase);
                    preferencesEditor.putInt("travelBaseId", si.TravelBaseID);
                    String receiptBase = tokens[5];
                    receiptBase = receiptBase.split("/")[1];
                    si.ReceiptBaseID = Integer.parseInt(receiptBase);
                    preferencesEditor.putInt("receiptBaseId", si.ReceiptBaseID);
                    si.YID = tokens[6];
                    preferencesEditor.putString("yid", si.YID);
                    si.CarId = Integer.valueOf(tokens[7]);

                    if (tokens.length > 8) {
                        if (tokens[8].equals("1")) {
                            si.hidePrices = true;
                        } else {
                            si.hidePrices = false;
                        }
                    }

                    preferencesEditor.putInt("carId", si.CarId);
                    preferencesEditor.putInt("travelBaseIdAdd", 0);
                    preferencesEditor.putInt("receiptBaseIdAdd", 0);
                    preferencesEditor.putString("carRegNumber", si.CarRegNumber);
                    preferencesEditor.putLong("offlineLoginTimeStamp", 0);
                    preferencesEditor.commit();
                    log.debug("Saved sessioninfo for offline login: " + si.toString());
                }
                log.info("AREP received carId " + si.CarId + ": " + si);
                // This flag lets the receiver thread start reading; during connect() it is set
                // while syncWaitForAREP still owns the input.
                authed = true;
            } else if (msgtype.equals("FAIL")) {
                // AUTH failed / banned
                if (accountReportHandler != null) accountReportHandler.handleAccountReport(tokens[1]);
            } else if (msgtype.equals("TALK")) {
                // IMSG recv
                boolean ok = tokens[1].equals("1");
                String from = tokens[2];
                String msgRaw = new String(Base64.decode(tokens[3], Base64.NO_WRAP), "UTF-8");

                // If the decoded text has no newline, i is -1 and substring throws, so the whole
                // message fails.
                int i = msgRaw.indexOf('\n');
                String msgSubject = msgRaw.substring(0, i);
                String msgBody = msgRaw.substring(i + 1);

                if (imsgHandler != null) imsgHandler.handleIMsg(ok, from, msgSubject, msgBody);

            } else if (msgtype.equals("GETORDERMANUALLY")) {
                log.debug(fullMessage);
                String orderData = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (tdsOrderHandler != null)
                    tdsOrderHandler.handleTdsOrder(orderData);

            } else if (msgtype.equals("FILE_GET")) {

                // The path is passed on as received, not decoded; the memory figures are only
                // logged.
                String path = tokens[1];
                log.debug("FILE_GET " + path);

                try {
                    Runtime runtime = Runtime.getRuntime();
                    log.info("Memory usage free: " + runtime.freeMemory() / 1024 + "K total: " + runtime.totalMemory() / 1024 + "K used: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + "K");
                } catch (Exception e) {
                    log.error("error getting meory usage: " + e.getMessage());
                }

                if (fileGetHandler != null) fileGetHandler.handleFILE_GET(path);

            } else if (msgtype.equals("CHCONF_SET")) {
                // The Base64 payload must decode to "key=value" without quotes or line breaks.
                // Example: "a=b=c" splits into three parts and stores only a → b, while text
                // without "=" fails on splitConf[1].
                String chConf = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                // paranoia:
                if ((chConf.indexOf('"') != -1) ||
                    (chConf.indexOf('\n') != -1) ||
                    (chConf.indexOf('\r') != -1)) {
                    throw new InvalidParameterException("invalid characters detected in confstring: " + chConf);
                }
                String [] splitConf = chConf.split("=");
                AppGlobals.Conf.put(splitConf[0], splitConf[1]);
                log.debug("ChConf: " + splitConf[0] + " = " + splitConf[1]);
                // The reply is queued before the configuration is saved, so a failed save still
                // follows an "OK" reply.
                sendChConfResult("OK " + splitConf[0] + " = " + splitConf[1]);
                AppGlobals.saveClientConf();
            } else if (msgtype.equals("CHCONF_GET")) {
                // Replies with the string form of the whole AppGlobals.Conf map.
                sendChConfResult(AppGlobals.Conf.toString());
            } else if (msgtype.equals("SREP")) {
                if (tokens[1].equals("OK"))
                    Log.d("ApeComm", "SREP ");
                else
                    Log.d("ApeComm", "SREP failure: " + tokens[1]);
            } else if (msgtype.equals("QSENDREP")) {
                // The name is that of a queue file written by queueSaveFile_QSEND; it clears the
                // in-flight entry and deletes the file. sendWaypoint uses the name wp.xml without
                // writing a queue file.
                String fileName = tokens[1];
                if(!fileName.equals("wp.xml") && !fileName.startsWith("wp_")){
                    log.debug("QSENDREP " + fileName);
                }
                synchronized (persistentSendsInFlight) {
                    persistentSendsInFlight.remove(fileName);
                }
                persistentSendQueueHandler.ackReceivedFile(queueSubPath, fileName);
            } else if (msgtype.equals("TDS_OPENORDERS")) {
                String orderData = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (openOrdersHandler != null)
                    openOrdersHandler.handleOpenOrders(orderData);
            } else if (msgtype.equals("ORDER_RELEASE")) {
                if (orderReleaseHandler != null)
                    orderReleaseHandler.handleOrderRelease(tokens[1]);
            } else if (msgtype.equals("ENNAKOT")) {
                // The payload line is optional; without it the handler gets an empty string.
                String orderData = "";
                if (tokens.length > 1)
                    orderData = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (preOrdersHandler != null)
                    preOrdersHandler.handlePreOrders(orderData);
            } else if (msgtype.equals("BULLETINS")) {
                String statusBulletinsData = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (bulletinsHandler != null)
                    bulletinsHandler.handleBulletins(statusBulletinsData);
            } else if (msgtype.equals("STATIONINFO_JSON")) {
                String stationInfoJsonData = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (stationInfoHandler != null)
                    stationInfoHandler.handleStationInfo(stationInfoJsonData);
            } else if (msgtype.equals("PHBK")) {
                String data = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (phoneBookHandler != null)
                    phoneBookHandler.handlePhoneBook(data);
            } else if (msgtype.equals("ACCT")) {
                String data = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (accountReportHandler != null)
                    accountReportHandler.handleAccountReport(data);
            } else if (msgtype.equals("FEETABLE")) {
                String data = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (feetableHandler != null) {
                    feetableHandler.handleFeeTable(data);
                }
            } else if (msgtype.equals("LOCATIONS")) {
                // The payload is Base64 of gzip data; it is decompressed into LOCATIONS_XML_FILE
                // before the handler is told the file name.
                byte[] compressedLocationsData = Base64.decode(tokens[1], Base64.NO_WRAP);
                log.debug("Compressed data length: " + compressedLocationsData.length);
                // decompress data to xml(text)
                decompressGZipDocumentToFile(compressedLocationsData, LOCATIONS_XML_FILE);
                if (locationsUpdateHandler != null)
                    locationsUpdateHandler.handleLocationsUpdate(LOCATIONS_XML_FILE);
            } else if (msgtype.equals("APP_VERSION_UPDATE")) {
                // Version code and name arrive as plain lines; a non-numeric code fails the
                // message.
                int updateVersionCode = Integer.parseInt(tokens[1]);
                String updateVersionName = tokens[2];
                if (appVersionUpdateHandler != null)
                    appVersionUpdateHandler.handleAppVersionUpdate(updateVersionCode, updateVersionName);
            } else if (msgtype.equals("TDS_GET_ORDERS_DIGEST")) {
                String orderData = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                if (ordersDigestHandler != null)
                    ordersDigestHandler.handleGetOrdersDigest(orderData);
            } else if (msgtype.equals("ORDER_REMOVE")) {
                String orderId = new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8");
                // Both removal handlers get the same decoded order id, the offered one first.
                if (orderRemoveOfferedHandler != null)
                    orderRemoveOfferedHandler.handleOrderOfferedRemove(orderId);
                if (orderRemoveHandler != null)
                    orderRemoveHandler.handleOrderRemove(orderId);
            } else if (msgtype.equals("MYSTATUS")) {
                if (myStatusHandler != null)
                    myStatusHandler.handleMyStatus(new String(Base64.decode(tokens[1], Base64.NO_WRAP), "UTF-8"));
            } else if (msgtype.equals("A_SQLiteUpdateRequest")) {
                // Replaces every reservation row tagged with this commName. The CSV is written
                // first, the old rows are deleted, and then the handler imports the file with
                // false. When no handler is set, the rows are deleted and nothing replaces them.
                long tempTime =System.currentTimeMillis();
                log.debug("SQLiteUpdate compressed: " + tokens[1].length());
                byte[] compressedReservationData = Base64.decode(tokens[1], Base64.NO_WRAP);
                String filename = "sqlite_reservations_" + commName + ".csv";
                int n = decompressGZipDocumentToFile(compressedReservationData, filename);
                log.debug("SQLiteUpdate decompress: " + n);
                AppGlobals.Database.getDatabase().execSQL("DELETE FROM vehicle_reservations_routepoints WHERE apecomm='"+commName+"';");
                AppGlobals.Database.getDatabase().execSQL("DELETE FROM vehicle_reservations WHERE apecomm='"+commName+"';");

                if (sqliteUpdateCSVHandler != null)
                    sqliteUpdateCSVHandler.handleSQLiteUpdateCSV(filename, false);
                log.debug("took " + (System.currentTimeMillis()-tempTime) + " ms");
            } else if (msgtype.equals("CHANGE_UPDATE_SQLITE")) {
                String reservationID = tokens[1];
                String isUpdate = tokens[2];
                if (isUpdate.equals("1")){
                    log.info("Updating reservation: " + reservationID);
                    int countBeforeDelete, countAfterDelete;
                    // The counts taken before and after the delete only feed the log line, e.g. 12
                    // before and 0 after logs "Total 12".
                    String countQuery = "SELECT count(*) FROM vehicle_reservations_routepoints WHERE reservations_export_system_id=?";
                    Cursor cursor = AppGlobals.Database.getDatabase().rawQuery(countQuery, new String[]{reservationID});
                    cursor.moveToFirst();
                    countBeforeDelete = cursor.getInt(0);
                    log.debug("Deleting " + countBeforeDelete + " routepoints.");
                    cursor.close();

                    String query = "DELETE FROM vehicle_reservations_routepoints WHERE reservations_export_system_id=?";
                    AppGlobals.Database.getDatabase().execSQL(query, new Object[]{reservationID});

                    countQuery = "SELECT count(*) FROM vehicle_reservations_routepoints WHERE reservations_export_system_id=?";
                    cursor = AppGlobals.Database.getDatabase().rawQuery(countQuery, new String[]{reservationID});
                    cursor.moveToFirst();

                    countAfterDelete = cursor.getInt(0);
                    log.debug("routepoints from " + reservationID + " deleted. (Total " + String.valueOf(countBeforeDelete - countAfterDelete)+ ")");

                    cursor.close();
                    getSQLiteChangeUpdate(reservationID);

                } else {
                    log.info("Deleting reservation: " + reservationID);
                    try {
                        deleteReservation(reservationID);
                        ApeCommMsg acm = new ApeCommMsg("SQLiteChangeUpdateRequestAck");
                        acm.addParam("succeed");
                        // If sending the ack throws because the link is down, the catch below
                        // tries a second ack, which throws as well and fails the message.
                        sendQueued(acm);
                    } catch (Exception e) {
                        ApeCommMsg acm = new ApeCommMsg("SQLiteChangeUpdateRequestAck");
                        acm.addParam("fail");
                        sendQueued(acm);
                        log.error("SQLiteChangeUpdateRequestAck failed: " + e.getMessage());
                    }
                }
            } else if (msgtype.equals("A_SQLiteChangeUpdate")) {
                String reservationId = tokens[1];
                log.info("SQLiteChangeUpdate for: " + reservationId);
                byte[] compressedReservationUpdates = Base64.decode(tokens[2], Base64.NO_WRAP);
                String filename = "sqlite_reservation_" + reservationId + ".csv";
                decompressGZipDocumentToFile(compressedReservationUpdates, filename);

                if (sqliteUpdateCSVHandler != null)
                    sqliteUpdateCSVHandler.handleSQLiteUpdateCSV(filename, true);
                if (changeUpdateSqliteHandler != null)
                    changeUpdateSqliteHandler.handleChangeUpdateSqlite(reservationId);

                AppGlobals.Database.getDatabase().execSQL("DELETE FROM completed_reservations WHERE completed_export_system_id=?", new Object[]{reservationId});
                Cursor cursor = AppGlobals.Database.getDatabase().rawQuery("SELECT reservations_name FROM vehicle_reservations WHERE reservations_export_system_id=?", new String[]{reservationId});
                try {
                    // When no vehicle_reservations row exists for the id, getString throws and the
                    // message fails; the finally block still closes the cursor.
                    cursor.moveToFirst();
                    String reservationName = cursor.getString(0);

                    if (AppGlobals.Mailbox != null)
                        AppGlobals.Mailbox.createMessage("Ajolista '" + reservationName + "' päivittynyt");
                } finally {
                    cursor.close();
                }
            } else if (msgtype.equals("RECEIPT")) {
                //"RECEIPT\n<valta>\n<json>
                log.debug(fullMessage);
                if (tokens[1].equals("NOTFOUND")) {
                    if (getReceiptHandler != null)
                        getReceiptHandler.handleGetReceipt(tokens[1], 0.0f);
                } else {
                    if (getReceiptHandler != null)
                        getReceiptHandler.handleGetReceipt(tokens[2], Float.parseFloat(tokens[1]));
                }
            } else if (msgtype.equals("PolttoaineInfo")) {
                // This and the branches below decode Base64 with the platform default charset, not
                // with UTF-8 as used above.
                if (fuelReportHandler!=null){
                    fuelReportHandler.handleFuelReport( new String(Base64.decode(tokens[1], Base64.NO_WRAP)));
                }
            } else if(msgtype.equals("VCARD_RESULT")) {
                Base64.decode(tokens[1], Base64.NO_WRAP);
                if (vCardHandler != null) {
                    vCardHandler.handleVCardInfo(new String(Base64.decode(tokens[1], Base64.NO_WRAP)));
                }
            } else if (msgtype.equals("GetKalustoFeatures")) {
                if (kalustoFeaturesHandler != null)
                    kalustoFeaturesHandler.handleKalustoFeaturesHandler(new String(Base64.decode(tokens[1], Base64.NO_WRAP)));
            } else if (msgtype.equals("LatestTravels")) {
                if (latestTravelsHandler != null)
                    latestTravelsHandler.handleLatestTravels(new String(Base64.decode(tokens[1], Base64.NO_WRAP)));
            } else if (msgtype.equals("LatestReceipts")) {
                if (latestReceiptsHandler != null)
                    latestReceiptsHandler.handleLatestReceipts(new String(Base64.decode(tokens[1], Base64.NO_WRAP)));
            } else if(msgtype.equals("MOBILEPAYMENT_REQUESTPAYMENT_RESPONSE")) {
                // The handler gets the whole token array, with the message type at index 0.
                if (mobilePaymentHandler != null) {
                    mobilePaymentHandler.handleMobilePayment(tokens);
                }
            } else if (msgtype.equals("MOBILEPAYMENT_USER_CANCELLED_PAYMENT")) {
                String referenceId = tokens[1];
                if (mobilePaymentCancelHandler != null) {
                    mobilePaymentCancelHandler.handleMobilePaymentCancel(referenceId);
                }
            } else {
                log.warn("Unknown TMCP message: " + fullMessage);
            }
        } catch (Exception e) {
            log.error("processMessage " + e.getMessage(), e);
            log.debug("MSG:" + fullMessage);
            throw new Exception("processMessage failed");
        }
    }

    /**
     * The reservation row is removed before its route points; any exception goes to the caller,
     * which sends the "fail" ack.
     */
    private void deleteReservation(String reservationId){
        AppGlobals.Database.getDatabase().execSQL("DELETE FROM vehicle_reservations WHERE reservations_export_system_id = ?", new Object[]{reservationId});
        AppGlobals.Database.getDatabase().execSQL("DELETE FROM vehicle_reservations_routepoints WHERE reservations_export_system_id = ?", new Object[]{reservationId});
    }

    /**
     * Overwrites the named private app file with the gunzipped bytes, copying in 8 KB chunks, and
     * returns the decompressed byte count. Example: 20000 bytes of output are written as 8192 +
     * 8192 + 3616 and 20000 is returned. Corrupt input throws after a partial write, and the
     * finally block still closes the file.
     */
    private int decompressGZipDocumentToFile(byte[] compressedData, String filename) throws Exception {
        final int BUFSIZE = 8192;
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            int n = 0, total = 0;
            byte[] temp = new byte[BUFSIZE];
            ByteArrayInputStream compressedStream = new ByteArrayInputStream(compressedData);

            GZIPInputStream gzip = new GZIPInputStream(compressedStream);
            while ((n = gzip.read(temp)) > 0) {
                fos.write(temp, 0, n);
                total += n;
            }
            gzip.close();
            return total;
        } finally {
            fos.close();
        }
    }
    // extract a TMCP token from buffer or return null
    public static String nextTMCPToken(StringBuilder buffer) {
        // Example: the buffer "PING<EOF>AR" returns "PING" and leaves "AR"; the 5 added to i
        // covers the marker's length. Each caller passes its own buffer.
        int i = buffer.indexOf("<EOF>");
        if (i == -1) return null;
        String msg = buffer.substring(0, i);
        i += 5;
        buffer.delete(0, i);
        return msg;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Blocks on the given socket until AREP or FAIL arrives. Messages of any other type read
     * before them are discarded, as is anything buffered after AREP, because rxBuffer is local.
     */
    private void syncWaitForAREP(Socket s) throws Exception {
        log.info("wait for AREP..");
        StringBuilder rxBuffer = new StringBuilder(2048);
        byte[] rxBytesBuffer = new byte[2048];
        while (connectionStayActive) {
            // wait for AREP==ok || FAIL==ape banned
            int bytesRead = s.getInputStream().read(rxBytesBuffer, 0, rxBytesBuffer.length);
            if (bytesRead <= 0)
                throw new IOException("inputStream EOF reached at AUTH");

            rxBuffer.append(new String(rxBytesBuffer, 0, bytesRead));
            lastRxTimestamp = System.currentTimeMillis();

            String nextToken;
            while ((nextToken = nextTMCPToken(rxBuffer)) != null) {
                if (nextToken.startsWith("AREP")) {
                    log.debug("Got AREP: " + nextToken);
                    // processMessage stores the session fields and sets authed, which releases the
                    // receiver thread.
                    processMessage(nextToken);
                    log.info("Auth O.K.");

                    // Runs on the sender thread before connect() returns.
                    if(AppGlobals.TDS != null)
                        AppGlobals.TDS.sendAreaUpdateToServer();
                    return;
                } else if (nextToken.startsWith("FAIL")) {
                    log.debug("Got FAIL: " + nextToken);
                    processMessage(nextToken);
                    throw new ApeCommException("apecomm_auth");
                }
            }
        }
    }

    /**
     * The text is sent as one UTF-8 Base64 parameter through the normal queue.
     */
    public void sendChConfResult(String data) throws Exception {
        ApeCommMsg response = new ApeCommMsg("CHCONF_RESULT");
        response.addParam(Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP));
        sendQueued(response);
    }

    /**
     * Deflater with no arguments produces zlib-wrapped output; the loop collects it in 8 KB chunks
     * until finished(), and end() frees the native deflater.
     */
    public void sendChConfResultCompressed(byte[] config) throws Exception {
        log.debug("Length uncompressed: " + config.length);
        Deflater deflater = new Deflater();
        deflater.setInput(config);
        deflater.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while(!deflater.finished()) {
            int n = deflater.deflate(buffer);
            bos.write(buffer, 0, n);
        }
        deflater.end();
        byte[] deflated = bos.toByteArray();
        log.debug("Length compressed: " + deflated.length);

        ApeCommMsg response = new ApeCommMsg("CHCONF_RESULT_DEFLATE");
        response.addParam(Base64.encodeToString(deflated, Base64.NO_WRAP));
        sendQueued(response);
    }

    /**
     * Each call opens a separate short-lived TLS connection on its own thread, without AUTH and
     * apart from the session socket. The first reply reaches handler.handleTmcp on that thread,
     * and any failure calls handleTmcp(null, null).
     */
    public void sendSingleRequest(ApeCommMsg message, IApeCommHandler handler){
        Thread sendRequest = new Thread(new SingleSenderThread(message, handler));
        sendRequest.setName("SingleSenderThread");
        sendRequest.start();
    }

    /**
     * Uses only the server list and the SSL factory from the constructor, so it works without
     * start().
     */
    public void sendACAR(String userId, String password, IApeCommHandler handler){
        ApeCommMsg acm = new ApeCommMsg("ACAR");
        acm.addParam(userId);
        acm.addParam(password);
        sendSingleRequest(acm, handler);
    }

    /**
     * Sent as SETLOCATION with the flags and then the user id as decimal strings.
     */
    public void sendAcceptTds(int flags, int userId) throws ApeCommException
    {
        ApeCommMsg acm = new ApeCommMsg("SETLOCATION");
        acm.addParam(String.valueOf(flags));
        acm.addParam(String.valueOf(userId));

        sendQueued(acm);
    }

    /**
     * Builds a WAYPOINT document in which demo mode forces STATUS to 1, TRAVEL_ID is 0 and
     * TIMESTAMP is the local time. It is sent as QSEND through sendQueue rather than written as a
     * queue file, so while disconnected sendQueued throws and the point is not kept.
     */
    public void sendWaypoint(float la,float lo,int stu,float spd, float dir) throws ApeCommException {
        StringBuilder xmlWP = new StringBuilder();
        xmlWP.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        xmlWP.append("<WAYPOINT>");
        xmlWP.append("  <LATITUDE>"); xmlWP.append(la); xmlWP.append("</LATITUDE>");
        xmlWP.append("  <LONGITUDE>"); xmlWP.append(lo); xmlWP.append("</LONGITUDE>");
        if(ApeLocationService.demoMode) {
            xmlWP.append("  <STATUS>"); xmlWP.append(1); xmlWP.append("</STATUS>");
        } else {
            xmlWP.append("  <STATUS>"); xmlWP.append(stu); xmlWP.append("</STATUS>");
        }
        xmlWP.append("  <SPEED>"); xmlWP.append(spd); xmlWP.append("</SPEED>");
        xmlWP.append("  <DIRECTION>"); xmlWP.append(dir); xmlWP.append("</DIRECTION>");
        xmlWP.append("  <CAR_ID>"); xmlWP.append(si.CarId); xmlWP.append("</CAR_ID>");
        xmlWP.append("  <TIMESTAMP>"); xmlWP.append(SERVER_DATETIME_FMT.format(new java.util.Date())); xmlWP.append("</TIMESTAMP>");
        xmlWP.append("  <TRAVEL_ID>"); xmlWP.append(0); xmlWP.append("</TRAVEL_ID>");
        xmlWP.append("</WAYPOINT>");

        String xmlWPString = xmlWP.toString();

        sendAsQSEND(xmlWPString, "wp.xml");
    }

    /**
     * Locale.US fixes "." as the decimal mark. Example: la 60.123456 becomes "60.12346", al 12.6
     * becomes "13" and spd 5.04 becomes "5.0".
     */
    public void sendRtIPOSG(float la,float lo,float al,float spd) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("IPOSG");
        acm.addParam(String.format(Locale.US, "%.5f", la));
        acm.addParam(String.format(Locale.US, "%.5f", lo));
        acm.addParam(String.format(Locale.US, "%.0f", al));
        acm.addParam(String.format(Locale.US, "%.1f", spd));
        sendQueued(acm);

    }
    /**
     * A send that fails for lack of a connection is dropped silently. Example: sum 12.5, sat 7 and
     * tripDistance 3.26 give "12.50", "7" and "3.3".
     */
    public void sendRtVALUES(float sum,int sat,float tripDistance) {
        try {
            ApeCommMsg acm = new ApeCommMsg("VALUES");
            acm.addParam(String.format(Locale.US, "%.2f", sum));
            acm.addParam(String.valueOf(sat));
            acm.addParam(String.format(Locale.US, "%.1f", tripDistance));
            sendQueued(acm);
        } catch (ApeCommException e) {

        }
    }

    /**
     * Car id and user id come from the instance registered as "apecomm0" in AppGlobals.Comm, while
     * the request goes out on this instance; the reply is handled as LatestTravels.
     */
    public void getLatestTravels(String registryHash) throws ApeCommException {
        try {
            ApeCommMsg acm = new ApeCommMsg("GETLATESTRAVELS");
            acm.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId));
            acm.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId));
            acm.addParam(registryHash);
            sendQueued(acm);
        } catch (ApeCommException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same identity source as getLatestTravels; the reply is handled as LatestReceipts.
     */
    public void getLatestReceipts(String registryHash) throws ApeCommException {
        try {
            ApeCommMsg acm = new ApeCommMsg("GETLATESTRECEIPTS");
            acm.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId));
            acm.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().UserId));
            acm.addParam(registryHash);
            sendQueued(acm);
        } catch (ApeCommException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Uses the same three parameters, Base64 UTF-8 data, "0" and a file name, that
     * queueSaveFile_QSEND writes to disk, but goes only through sendQueue.
     */
    protected void sendAsQSEND(String data, String filename) throws ApeCommException{
        ApeCommMsg acm = new ApeCommMsg("QSEND");
        try {
            acm.addParam(Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            log.error("IMPOSSIBLE: JVM doesn't support UTF-8");
        }
        acm.addParam("0");
        acm.addParam(filename);
        sendQueued(acm);
    }

    /**
     * Counts every entry in the queue directory, including files already sent and awaiting
     * QSENDREP. persistentSendQueueHandler is created in start(), so this needs start() to have
     * run.
     */
    public int getNumberOfUnsentFiles() {
        return persistentSendQueueHandler.getQueueSize();
    }

    public void getOpenOrders() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("TDS_GETOPENORDERS");
        sendQueued(acm);
    }

    public void getPreOrders() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GETENNAKOT");
        sendQueued(acm);
    }

    public void getStationInfo() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GETSTATIONINFO_JSON");
        sendQueued(acm);
    }

    public void getStatusBulletins() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GET_STATUS_BULLETINS");
        sendQueued(acm);
    }

    public void getPhoneBook() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GETP");
        // The phone book request carries the YID from the last AREP or offline session.
        acm.addParam(getSessionInfo().YID);
        sendQueued(acm);
    }

    /**
     * The reply A_SQLiteChangeUpdate carries the reservation's CSV.
     */
    public void getSQLiteChangeUpdate(String reservationId) throws ApeCommException{
        ApeCommMsg acm = new ApeCommMsg("A_SQLiteChangeUpdateRequest");
        acm.addParam(reservationId);
        sendQueued(acm);
    }

    /**
     * Unlike the other requests, nothing is sent and nothing is thrown while disconnected. The
     * dates get times appended: a start value d becomes "d 00:00" and an end value e becomes "e
     * 23:59".
     */
    public void getAccountReport(String account_number, String account_user, String account_user_pin, String rep_dat_start, String rep_dat_end) throws ApeCommException {
        if (connected) {
            ApeCommMsg acm = new ApeCommMsg("GETA");
            acm.addParam(rep_dat_start + " 00:00");
            acm.addParam(rep_dat_end + " 23:59");
            acm.addParam(account_number);
            acm.addParam(account_user);
            acm.addParam(account_user_pin);
            sendQueued(acm);
        }
    }

    public void sendMsg(String msg) throws UnsupportedEncodingException, ApeCommException {
        String base64msg = Base64.encodeToString(msg.getBytes("UTF-8"), Base64.NO_WRAP);

        ApeCommMsg acm = new ApeCommMsg("BTLK");
        acm.addParam(base64msg);
        sendQueued(acm);
    }

    /**
     * Parameters are YID, the destination count, each destination, then the message. Example:
     * destinations "a" and "b" give YID, "2", "a", "b" and the Base64 text.
     */
    public void sendMulticastMsg(String[] dstArr, String msg) throws UnsupportedEncodingException, ApeCommException {
        String base64msg = Base64.encodeToString(msg.getBytes("UTF-8"), Base64.NO_WRAP);
        ApeCommMsg acm = new ApeCommMsg("MTLK");
        acm.addParam(getSessionInfo().YID);
        acm.addParam(String.valueOf(dstArr.length));
        for(int i = 0; i < dstArr.length; i++) acm.addParam(dstArr[i]);
        acm.addParam(base64msg);
        sendQueued(acm);
    }

    public void getOrdersDigest() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("TDS_GET_ORDERS_DIGEST");
        sendQueued(acm);
    }

    /**
     * The order arrives later as a GETORDERMANUALLY message, handled by tdsOrderHandler.
     */
    public void takeOpenOrder(String tds_id) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GETORDERMANUALLY");
        acm.addParam(tds_id);
        sendQueued(acm);
    }

    public void sendAcceptTdsOrder(String tds_id, String msg) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("ORDER_ACCEPT");
        acm.addParam(tds_id);
        acm.addParam(msg);
        sendQueued(acm);
    }

    public void sendDeclineTdsOrder(String tds_id) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("ORDER_DECLINE");
        acm.addParam(tds_id);
        sendQueued(acm);
    }

    public void sendReleaseTdsOrder(String tds_id) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("ORDER_RELEASE");
        acm.addParam(tds_id);
        sendQueued(acm);
    }

    public void sendNoShowTdsOrder(String tds_id) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("ORDER_NO_SHOW");
        acm.addParam(tds_id);
        sendQueued(acm);
    }

    public void getFeetable() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GET_FEETABLE_VALID");
        sendQueued(acm);
    }

    /**
     * Requests gzip output, which the LOCATIONS branch of processMessage decompresses.
     */
    public void getLocationsXml(String posHash) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GETLOCATIONS_NODTD");
        acm.addParam(posHash);
        acm.addParam("GZip");
        sendQueued(acm);
    }

    public void getAppVersionUpdate(int versionCode, String versionName) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GET_APP_VERSION_UPDATE");
        acm.addParam(String.valueOf(versionCode));
        acm.addParam(versionName);
        sendQueued(acm);
    }

    public void getMyStatus() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GETMYSTATUS");
        sendQueued(acm);
    }

    /**
     * Handles one request over its own socket: connect and send, wait up to 10 s per read for the
     * first complete message, pass it to the handler, and close.
     */
    class SingleSenderThread implements Runnable {
        private Socket ssocket = null;
        private ApeCommMsg message = null;
        private IApeCommHandler handler;
        public SingleSenderThread(ApeCommMsg message, IApeCommHandler handler){
            this.message = message;
            this.handler = handler;
        }

        @Override
        public void run() {
            log.debug("SingleSenderThread started");
            StringBuilder rxBuffer = new StringBuilder(4096);
            byte[] rxBytesBuffer = new byte[4096];

            try {
                connectOnly();

                // A SocketTimeoutException after 10 s of silence goes to the catch, and the
                // handler gets (null, null).
                ssocket.setSoTimeout(10000);
                while (true) {
                    // Only the first complete message is used; any data after it is dropped when
                    // the socket closes.
                    int bytesRead = ssocket.getInputStream().read(rxBytesBuffer, 0, rxBytesBuffer.length);

                    rxBuffer.append(new String(rxBytesBuffer, 0, bytesRead));
                    String nextToken = nextTMCPToken(rxBuffer);
                    if (nextToken != null) {
                        processMessage(nextToken);
                        log.debug("SingleRequest server response received");
                        return;
                    }
                }
            } catch (Exception e) {
                log.error("SingleRequest", e);
                handler.handleTmcp(null, null);
            } finally {
                closeSSocket();
            }
        }

        /**
         * Hides the outer processMessage: the reply is not routed to the session handlers, only
         * split and given to this request's handler.
         */
        protected void processMessage(String fullMessage){
                String splitByRows[] = fullMessage.split("\n");
                String msgType = splitByRows[0];

                handler.handleTmcp(msgType, splitByRows);
        }

        /**
         * The local connected shadows the session flag, so the session state is not touched.
         * Servers are tried in order until the message is written to one of them, and only
         * UnknownHostException and IOException move on to the next server.
         */
        private void connectOnly() throws ApeCommException {
            boolean connected = false;
            String apeCommExceptionMessage = "";
            for (int i = 0; i < serverAddressesArr.length && !connected; i++) {
                try {
                    log.debug("SRESOLVE " + serverAddressesArr[i]);
                    InetSocketAddress addr = new InetSocketAddress(serverAddressesArr[i], serverPort);
                    log.debug("SCONNECT " + serverAddressesArr[i]);
                    Socket rawSocket = new Socket();
                    rawSocket.connect(addr, CONNECT_TIMEOUT);

                    log.debug("STARTTLS");
                    this.ssocket = sslFactory.createSocket(
                            rawSocket, serverAddressesArr[i], serverPort, true);
                    this.ssocket.getOutputStream().write(message.getTmcpBytes());
                    this.ssocket.getOutputStream().flush();
                    connected = true;
                }
                catch (UnknownHostException e) {
                    apeCommExceptionMessage = "apecomm_unknownhost";
                    log.error("UNKNOWN HOST: " + e.getMessage());
                } catch (IOException e) {
                    apeCommExceptionMessage = "apecomm_socketerr";
                    log.error("CONNECT I/O: " + e.getMessage());
                }
            }
            if (!connected) throw new ApeCommException(apeCommExceptionMessage);
        }

        /**
         * Mirrors closeSocket for this request's socket and leaves the session flags alone.
         */
        private void closeSSocket() {
            if (ssocket != null) {
                log.debug("closing SSocket");
                try {
                    ssocket.shutdownInput();
                    ssocket.shutdownOutput();
                } catch (Exception e) { }
                try { ssocket.close(); }          catch (Exception e) { }
                log.debug("closed SSocket");
            }
            ssocket = null;
        }

    }

    /**
     * When lastUpdate is exactly "2000-01-01 00:00:00", customer_companies2 is emptied before the
     * request; any other value, even the same date in another format, keeps the table.
     */
    public void getSQLiteUpdate(String lastUpdate) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("A_SQLiteUpdateRequest");
        if(lastUpdate.equals("2000-01-01 00:00:00")) {
            AppGlobals.Database.getDatabase().execSQL("DELETE FROM customer_companies2");
        }
        acm.addParam(lastUpdate);
        sendQueued(acm);
    }
    public void getSQLiteUpdate() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("A_SQLiteUpdateRequest");
        sendQueued(acm);
    }

    /**
     * The destination goes as a plain parameter, while subject and body go through addParamBase64.
     */
    public void sendEmail(String dest, String subj, String body) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("SEND_EMAIL");
        acm.addParam(dest);
        acm.addParamBase64(subj);
        acm.addParamBase64(body);
        sendQueued(acm);
    }

    public void verifyVCard(String vcardId) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("VCARD_VERIFY");
        acm.addParam(vcardId);
        sendQueued(acm);
    }

    /**
     * Written as a queue file with the "misc_" prefix and the order id, so the persistent queue
     * thread delivers it even after a disconnect. Failures are only logged.
     */
    public void sendOrderStateInfoToServer(String orderid, String statenumber) {
        String orderState = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<OrderStateInfo>";

        orderState += "<order_id>" + orderid + "</order_id>";
        orderState += "<status>" + statenumber + "</status>";

        orderState += "</OrderStateInfo>";

        Log.wtf("statesend", " Oid : " + orderid + " ----> status : " + statenumber);
        try {
            StringBuilder content = new StringBuilder();
            content.append("SEND_OrderStateInfo").append("\n");
            content.append(orderState);
            queueSaveFile_QSEND("misc_", orderid, content.toString());

            Log.wtf("statesend xml :", "orderID" + orderid + " " + content);
        } catch (Exception e) {
            log.error("sendOrderStateInfoToServer: " + e.getMessage());
        }
    }

    /**
     * Reports status 2 with the actual start, end and kilometres, queues it as a file, and then
     * sets the local reservation row to state '2'.
     */
    public void sendReservationFinishedToServer(String reservationID, Date dateStart, Date dateEnd, float travelLengthInKm) {
        SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String reservationXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<ReservationUpdate>";
        reservationXML += "<export_system_id>" + reservationID + "</export_system_id>";
        reservationXML += "<status>" + "2" + "</status>";
        reservationXML += "<reservations_actual_starttime>" + sdf_date.format(dateStart) + "</reservations_actual_starttime>";
        reservationXML += "<reservations_actual_endtime>" + sdf_date.format(dateEnd) + "</reservations_actual_endtime>";
        reservationXML += "<reservations_actual_kms>" + String.valueOf(travelLengthInKm) + "</reservations_actual_kms>";
        reservationXML += "</ReservationUpdate>";

        StringBuilder content = new StringBuilder();
        content.append("SEND_ReservationUpdate").append("\n");
        content.append(reservationXML);

        queueSaveFile_QSEND("misc_", reservationID, content.toString());

        AppGlobals.Database.getDatabase().execSQL("UPDATE vehicle_reservations SET reservations_state='2' WHERE reservations_export_system_id='" + reservationID + "'");
    }

    /**
     * Unlike the order and reservation documents, which are embedded as text, this XML is
     * Base64-encoded after the "RoutePointStateInfo2" line; queueSaveFile_QSEND then encodes the
     * whole content once more.
     */
    public void sendRoutePointStateInfoStart(String routesPointId, String routepoint_state, String lat, String lon, String routepoint_actual_time, String startTime, String brief) {
        String result = "";
        result = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<SendRoutepointStateInfo routepoints_id=\""+
                routesPointId+"\">";
        result += "<routepoints_actual_time>" + routepoint_actual_time + "</routepoints_actual_time>";
        result += "<routepoints_point_state>" + routepoint_state + "</routepoints_point_state>";
        result += "<routepoints_actual_lat>" + lat + "</routepoints_actual_lat>";
        result += "<routepoints_actual_lon>" + lon + "</routepoints_actual_lon>";
        result += "<routepoints_actual_brief>" + brief + "</routepoints_actual_brief>";
        result += "<routepoints_actual_starttime>" + startTime + "</routepoints_actual_starttime>";
        result += "</SendRoutepointStateInfo>";

        StringBuilder content = new StringBuilder();
        content.append("RoutePointStateInfo2").append("\n");
        try
        {
            String encodedXml = Base64.encodeToString(result.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            content.append(encodedXml);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        queueSaveFile_QSEND("misc_", routesPointId, content.toString());
    }

    public void sendAccept02Taksi(boolean acceptingTaksi) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("setAccepting02Taksi");
        acm.addParam(String.valueOf(acceptingTaksi));
        sendQueued(acm);
    }

    /**
     * The stop variant reports destination coordinates, stop time and an amount whose unit is
     * fixed to "km".
     */
    public void sendRoutePointStateInfoStop(String routesPointId, String routepoint_state, String lat, String lon, String routepoint_stoptime, String routepoint_amount, String brief) {
        String result = "";
        result = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<SendRoutepointStateInfo routepoints_id=\"" + routesPointId + "\">";

        result += "<routepoints_point_state>" + routepoint_state + "</routepoints_point_state>";
        result += "<routepoints_destination_actual_lat>" + lat + "</routepoints_destination_actual_lat>";
        result += "<routepoints_destination_actual_lon>" + lon + "</routepoints_destination_actual_lon>";
        result += "<routepoints_actual_brief>" + brief + "</routepoints_actual_brief>";
        result += "<routepoints_actual_stoptime>" + routepoint_stoptime + "</routepoints_actual_stoptime>";
        result += "<routepoints_point_amount>" + routepoint_amount + "</routepoints_point_amount>";
        result += "<routepoints_point_amount_unit>" + "km" + "</routepoints_point_amount_unit>";
        result += "</SendRoutepointStateInfo>";

        StringBuilder content = new StringBuilder();
        content.append("RoutePointStateInfo2").append("\n");
        try
        {
            String encodedXml = Base64.encodeToString(result.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            content.append(encodedXml);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        queueSaveFile_QSEND("misc_", routesPointId, content.toString());
    }

    /**
     * This variant carries the actual time together with both start and stop times in one
     * document.
     */
    public void sendRoutePointStateInfoSchool(String routesPointId, String routepoint_state, String lat, String lon, String routepoint_actual_time, String startTime, String stopTime, String brief) {
        String result = "";
        result = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<SendRoutepointStateInfo routepoints_id=\"" + routesPointId + "\">";

        result += "<routepoints_point_state>" + routepoint_state + "</routepoints_point_state>";
        result += "<routepoints_actual_lat>" + lat + "</routepoints_actual_lat>";
        result += "<routepoints_actual_lon>" + lon + "</routepoints_actual_lon>";
        result += "<routepoints_actual_brief>" + brief + "</routepoints_actual_brief>";
        result += "<routepoints_actual_time>" + routepoint_actual_time + "</routepoints_actual_time>";
        result += "<routepoints_actual_starttime>" + startTime + "</routepoints_actual_starttime>";
        result += "<routepoints_actual_stoptime>" + stopTime + "</routepoints_actual_stoptime>";
        result += "</SendRoutepointStateInfo>";

        StringBuilder content = new StringBuilder();
        content.append("RoutePointStateInfo2").append("\n");
        try
        {
            String encodedXml = Base64.encodeToString(result.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            content.append(encodedXml);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        queueSaveFile_QSEND("misc_", routesPointId, content.toString());
    }

    /**
     * Queued under the "misc_" prefix with the reservation id, like the other reservation and
     * order state reports.
     */
    public void sendReservationStateInfoToServer(String reserv_id, String statenumber) {
        String reservationState = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<ReservationStateInfo>";

        reservationState += "<export_system_id>" + reserv_id + "</export_system_id>";
        reservationState += "<status>" + statenumber + "</status>";

        reservationState += "</ReservationStateInfo>";

        StringBuilder content = new StringBuilder();
        content.append("SEND_ReservationStateInfo").append("\n");
        content.append(reservationState);

        queueSaveFile_QSEND("misc_", reserv_id, content.toString());
    }

    /**
     * Queued as a file, so the finished-travel notice is delivered after a disconnect too.
     */
    public void setUnfinishedTravelToFinished(String travelID){
        String unfinishedTravels = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<FinishedTravel>";
        unfinishedTravels += "<generated_id>"+travelID+"</generated_id>";
        unfinishedTravels += "</FinishedTravel>";

        StringBuilder content = new StringBuilder();
        content.append("RemoveUnfinishedTravel").append("\n");
        content.append(unfinishedTravels);
        queueSaveFile_QSEND("misc_", travelID, content.toString());
    }

    /**
     * Example: prefix "misc_", suffix "42" and counter 7 give "misc_42_007.que", and the counter
     * becomes 8 and is saved; after _999 it wraps to 0. The file holds "QSEND", the Base64 data,
     * "0" and its own name on separate lines, so the server's QSENDREP can name it. The counter
     * advances even if the write fails.
     */
    public void queueSaveFile_QSEND(String queuePrefix, String queueSuffix, String data) {
        String queuePath = context.getFilesDir().toString() + "/" + commName + "/";
        String queueFileName = queuePrefix + queueSuffix + "_" + String.format("%03d", queueCounter) + ".que";
        if (++queueCounter == 1000)
            queueCounter = 0;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("sendQueueCounter", queueCounter);
        prefsEditor.commit();

        String queueFileWithPath = queuePath + queueFileName;
        try {
            log.debug(".que save: " + queueFileWithPath);
            Log.d("offline", ".que save: " + queueFileWithPath);

            String base64Data = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
            FileOutputStream fos = new FileOutputStream(queueFileWithPath);
            try {
                fos.write(("QSEND" + "\n" + base64Data + "\n" + "0" + "\n" + queueFileName).getBytes("UTF-8"));
            } finally {
                fos.close();
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("offlineLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            // travel_ and payment_ files raise the offline add counters in the "offlineLogin"
            // preferences; the next online AREP resets both to 0.
            if(queuePrefix.equals("travel_")) {
                int addedTravelBaseId = sharedPreferences.getInt("travelBaseIdAdd", 0) + 1;
                preferencesEditor.putInt("travelBaseIdAdd", addedTravelBaseId);
                preferencesEditor.commit();
            }
            if(queuePrefix.equals("payment_")) {
                int addedReceiptBaseId = sharedPreferences.getInt("receiptBaseIdAdd", 0) + 1;
                preferencesEditor.putInt("receiptBaseIdAdd", addedReceiptBaseId);
                preferencesEditor.commit();
            }
            Log.d("offline","trAdd: " + sharedPreferences.getInt("travelBaseIdAdd", 0));
            Log.d("offline","recAdd: " + sharedPreferences.getInt("receiptBaseIdAdd", 0));
        }
        catch (Exception e) {
            log.error("queueSaveFile_QSEND: " + e.getMessage());
        }
    }

    /**
     * Instance initializers run at construction regardless of where they appear, so sendWaypoint
     * can use this field.
     */
    private final DateFormat SERVER_DATETIME_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The reply is handled in the RECEIPT branch of processMessage.
     */
    public void GetReceipt(String _type, String _reference) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GETRECEIPT2");
        acm.addParam(_type);
        acm.addParam(_reference);
        sendQueued(acm);
    }

    /**
     * The reply comes back under the same type name and goes to kalustoFeaturesHandler.
     */
    public void GetKalustoFeatures() throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GetKalustoFeatures");
        sendQueued(acm);
    }

    public void sendKalustoQueryResult(String resultLine) throws Exception {
        ApeCommMsg acm = new ApeCommMsg("KalustoQueryReport");
        acm.addParam(Base64.encodeToString(resultLine.getBytes("UTF-8"), Base64.NO_WRAP));
        sendQueued(acm);
    }

    /**
     * Shares queueCounter with queueSaveFile_QSEND and stores the message without its end marker,
     * in the default charset. A file whose text does not start with QSEND is sent once by the
     * persistent queue thread and then deleted without waiting for a reply.
     */
    public void queueSaveFile(String queuePrefix, ApeCommMsg amsg) {
        String queuePath = context.getFilesDir().toString() + "/" + commName + "/";
        String queueFileName = queuePrefix + "_" + String.format("%03d", queueCounter) + ".que";
        if (++queueCounter == 1000)
            queueCounter = 0;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("sendQueueCounter", queueCounter);
        prefsEditor.commit();

        String queueFileWithPath = queuePath + queueFileName;
        try {
            log.debug(".que save: " + queueFileWithPath);
            FileOutputStream fos = new FileOutputStream(queueFileWithPath);
            try {
                fos.write(amsg.getTmcpMsgNoEOF().getBytes());
            } finally {
                fos.close();
            }
        }
        catch (Exception e) {
            log.error("queueSaveFile: " + e.getMessage());
        }
    }


    /**
     * Delivers the files in queueSubPath over the session socket. QSEND files stay until
     * acknowledged; other files are deleted after one send.
     */
    class PersistentSendQueueHandler implements Runnable {
        private Context context = null;
        public PersistentSendQueueHandler(Context context){
            this.context = context;
        }

        int getQueueSize() {
            return listPullableQueueFiles().length;
        }

        private File[] listPullableQueueFiles() {
            File[] flist = queueSubPath.listFiles();
            return flist;
        }

        /**
         * Returns null on a read error; that file is skipped on this pass and tried again on the
         * next.
         */
        private String pullQueueFileData(File fo) {
            String filedata = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fo);
                filedata = ApeUtil.streamReadToEnd(fis);
            } catch (Exception e) {
                log.error("pullQueueFileData: " + e.getMessage());
            } finally {
                try { if (fis != null) fis.close(); } catch (Exception e) { }
            }
            return filedata;
        }

        /**
         * Removes the in-flight entry and deletes the file; the log shows whether the delete
         * succeeded.
         */
        public void ackReceivedFile(File path, String filename) {
            File path_file = new File(path, filename);
            synchronized (persistentSendsInFlight) {
                persistentSendsInFlight.remove(path_file.getName());
            }
            Log.d("ApeComm","del " + path_file.delete());
        }

        @Override
        public void run() {
            // The in-flight map is created here, when the thread starts.
            persistentSendsInFlight = new HashMap<String, Long>();
            log.debug("PersistentSendQueueThread started for " + queueSubPath);

            while (connectionStayActive) {
                try {
                    Thread.sleep(10 * 1000);

                    if (!connectionStayActive) continue;
                    // Only the connected flag is checked, so files may be sent while AUTH is still
                    // in progress.
                    if (!connected) continue;

                    File[] filesArr = listPullableQueueFiles();
                    for (int i = 0; i < filesArr.length; i++) {
                        String fn = filesArr[i].getName();
                        Long sentAt;
                        synchronized (persistentSendsInFlight) {
                            sentAt = persistentSendsInFlight.get(fn);
                        }

                        if (sentAt == null) {
                            Log.d("ApeComm", "QSEND:" + fn);
                            String fileData = pullQueueFileData(filesArr[i]);
                            if (fileData != null) {
                                Log.d("ApeComm", fileData);
                                // Sent with sendDirect, bypassing sendQueue. An exception here
                                // ends the current pass at the outer catch, and the remaining
                                // files wait for the next pass.
                                sendDirect(new ApeCommMsg(fileData));

                                if (fileData.startsWith("QSEND")) {
                                    // success; now wait until response received
                                    synchronized (persistentSendsInFlight) {
                                        persistentSendsInFlight.put(fn, new Long(System.currentTimeMillis()));
                                    }
                                } else {
                                    Log.d("ApeComm", "deleting non-QSEND:" + filesArr[i]);
                                    boolean res = filesArr[i].delete();
                                    Log.d("ApeComm", "result: " + res);
                                }
                            }

                        } else {
                            // Example: a file sent at 0 s is skipped at checks of 10 to 60 s, its
                            // entry expires at about 70 s because the age exceeds 60, and it is
                            // sent again about 10 s later.
                            long ageSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - sentAt);
                            if (ageSeconds > 60) {
                                log.error("Persistent send response expired: " + fn);
                                synchronized (persistentSendsInFlight) {
                                    persistentSendsInFlight.remove(fn);
                                }
                            }
                        }
                    }
                } catch (InterruptedException ie) {
                    log.debug("Interrupted.");
                } catch (Exception e) {
                    log.error("PersistentSendQueueThread error: " + e.getMessage(), e);
                }
            }
            log.debug("PersistentSendQueueThread stopped.");
        }
    }

    /**
     * The reply is handled in the PolttoaineInfo branch of processMessage.
     */
    public void getFuelCard(String headline) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("GetPolttoaineInfo");
        acm.addParam(headline);
        sendQueued(acm);
    }

    /**
     * Returns only the first two characters: a 10-character address gives its first 2 characters,
     * while an address of 2 characters or fewer gives "".
     */
    public String getConnectedServerAddress() {
        if (connectedServer.length() > 2)
            return connectedServer.substring(0, 2);
        else
            return "";
    }

    public boolean isOfflineLogin() {
        return offlineLogin;
    }

    /**
     * Car id comes from the instance registered as "apecomm0", and the price uses String.valueOf,
     * so 12.5 is sent as "12.5".
     */
    public void sendPaymentRequestToServer(String paymentGuid, double price) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("MOBILEPAYMENT_REQUESTPAYMENT");
        acm.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId));
        acm.addParam(paymentGuid);
        acm.addParam(String.valueOf(price));
        sendQueued(acm);
    }

    /**
     * Same parameters and car id source as the payment request.
     */
    public void sendTripStartedEventNotification(String paymentGuid, double price) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("MOBILEPAYMENT_TRIP_STARTED");
        acm.addParam(String.valueOf(AppGlobals.Comm.get("apecomm0").getSessionInfo().CarId));
        acm.addParam(paymentGuid);
        acm.addParam(String.valueOf(price));
        sendQueued(acm);
    }

    /**
     * Uses this instance's CarId and two decimals in Locale.US, so 7.5f is sent as "7.50".
     */
    public void sendPaymentCompleteEventToServer(String referenceId, float paidAmount) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("MOBILEPAYMENT_PAYMENT_COMPLETE");
        acm.addParam(String.valueOf(si.CarId));
        acm.addParam(referenceId);
        acm.addParam(String.format(Locale.US, "%.2f", paidAmount));
        sendQueued(acm);
    }
    
    /**
     * Same parameter layout as the completion event, under the cancellation message type.
     */
    public void sendPaymentCancellEventToServer(String referenceId, float paidAmount) throws ApeCommException {
        ApeCommMsg acm = new ApeCommMsg("MOBILEPAYMENT_CARCANCELLED_RESPONSE");
        acm.addParam(String.valueOf(si.CarId));
        acm.addParam(referenceId);
        acm.addParam(String.format(Locale.US, "%.2f", paidAmount));
        sendQueued(acm);
    }
}

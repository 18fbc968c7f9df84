package fi.dallatra.ape.standin;

/*
 * Stand-in for the dispatch server that comm/ApeComm talks to: TMCP over TLS on port 6662. Its
 * certificate chains to the CA of res/raw/sha256.
 *
 * - AUTH gives AREP for the drivers and cars of data/fleet.json, FAIL otherwise; ACAR gives
 *   ACARREP. It sends PING when it has been quiet for a while, answers every QSEND with QSENDREP
 *   and keeps what it received (received(), queued()).
 * - It answers the requests of the app's jobs from the files of stubs/servers/data and from what
 *   it was sent (DispatchData).
 * - A test (or the start command) pushes to the connected app: an order offer, ORDER_REMOVE, a
 *   message (TALK), a reservation change, CHCONF_SET/CHCONF_GET/FILE_GET.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class DispatchServer {

    private static final byte[] EOF = "<EOF>".getBytes(StandardCharsets.US_ASCII);

    /** Time after AREP in which nothing else is sent: ApeComm drops what follows AREP in one read. */
    private static final long QUIET_AFTER_AREP_MS = 1200;

    /** A message the server received (params without the command). */
    public static class Received {
        public final String driverId;
        public final String carReg;
        public final String command;
        public final List<String> params;
        public final long time = System.currentTimeMillis();

        Received(String driverId, String carReg, String command, List<String> params) {
            this.driverId = driverId;
            this.carReg = carReg;
            this.command = command;
            this.params = Collections.unmodifiableList(params);
        }

        public String param(int i) {
            return i < params.size() ? params.get(i) : null;
        }

        @Override
        public String toString() {
            return command + params + " from " + driverId + "/" + carReg;
        }
    }

    /** The content of a QSEND (a queue file of the app, or the live waypoint wp.xml). */
    public static class Queued {
        public final String fileName;
        public final String data;
        public final String driverId;
        public final String carReg;

        Queued(String fileName, String data, String driverId, String carReg) {
            this.fileName = fileName;
            this.data = data;
            this.driverId = driverId;
            this.carReg = carReg;
        }

        /** First line of the data, e.g. SEND_PaymentEvent, SEND_OrderStateInfo. */
        public String kind() {
            int nl = data.indexOf('\n');
            return nl < 0 ? data : data.substring(0, nl);
        }

        /** Leaf element name to text of the XML in the data (empty when there is none). */
        public Map<String, String> fields() {
            int start = data.indexOf('<');
            if (start < 0)
                return Collections.emptyMap();
            try {
                return StandInUtil.leafTexts(StandInUtil.parseXml(data.substring(start)).getDocumentElement());
            } catch (IllegalArgumentException e) {
                return Collections.emptyMap();
            }
        }

        @Override
        public String toString() {
            return fileName + ": " + data;
        }
    }

    private final SSLContext sslContext;
    private final int port;
    final DispatchData data;
    private SSLServerSocket serverSocket;
    private Thread acceptThread;
    private ScheduledExecutorService timer;
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final List<Received> received = new ArrayList<Received>();
    private final List<Queued> queued = new ArrayList<Queued>();
    private final List<String> confResults = new ArrayList<String>();
    private final List<String[]> undelivered = new ArrayList<String[]>();

    /** PING after this long without sending (ApeComm drops a link quiet for 120 s). */
    public volatile long pingIntervalMs = 60000;
    /** Whether a mobile payment request is paid, and how long the customer takes. */
    public volatile boolean mobilePaymentSucceeds = true;
    public volatile long mobilePaymentDelayMs = 2000;

    DispatchServer(SSLContext sslContext, int port) throws IOException {
        this.sslContext = sslContext;
        this.port = port;
        this.data = new DispatchData();
    }

    synchronized void start() throws IOException {
        serverSocket = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket.setSoTimeout(500);
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-dispatch-timer");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(this::pingQuietSessions, 5, 5, TimeUnit.SECONDS);
        final SSLServerSocket listening = serverSocket;
        acceptThread = new Thread(() -> acceptLoop(listening), StandIns.DISPATCH_THREAD);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void acceptLoop(SSLServerSocket listening) {
        try {
            while (!Thread.currentThread().isInterrupted() && !listening.isClosed()) {
                try {
                    SSLSocket socket = (SSLSocket) listening.accept();
                    Session session = new Session(socket);
                    sessions.add(session);
                    session.start();
                } catch (SocketTimeoutException e) {
                    // check for interruption
                }
            }
        } catch (IOException e) {
            // closed
        } finally {
            closeAll(listening);
        }
    }

    synchronized void stop() {
        if (acceptThread != null) {
            acceptThread.interrupt();
            try {
                acceptThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            acceptThread = null;
        }
        if (timer != null)
            timer.shutdownNow();
    }

    private void closeAll(SSLServerSocket listening) {
        try {
            listening.close();
        } catch (IOException e) {
            // already closed
        }
        for (Session s : sessions)
            s.close();
        sessions.clear();
        if (timer != null)
            timer.shutdownNow();
    }

    private void pingQuietSessions() {
        long now = System.currentTimeMillis();
        for (Session s : sessions) {
            if (s.authed && now - s.lastQueued > pingIntervalMs)
                s.send("PING");
        }
    }

    // ---------------------------------------------------------------- test API

    /** The sessions that passed AUTH and are still open. */
    public List<Session> sessions() {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions)
            if (s.authed)
                list.add(s);
        return list;
    }

    /** Waits until the driver (null: anyone) is logged in; null on timeout. */
    public Session awaitSession(String driverId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Session s : sessions())
                if (driverId == null || driverId.equals(s.driverId()))
                    return s;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public synchronized List<Received> received() {
        return new ArrayList<Received>(received);
    }

    public synchronized List<Received> received(String command) {
        List<Received> list = new ArrayList<Received>();
        for (Received r : received)
            if (r.command.equals(command))
                list.add(r);
        return list;
    }

    /** Waits for a message with this command that arrives (or arrived) and passes the test. */
    public synchronized Received awaitReceived(String command, Predicate<Received> test, long timeoutMs) throws InterruptedException {
        return awaitFirst(received, r -> r.command.equals(command) && (test == null || test.test(r)), timeoutMs);
    }

    /** Waits for the first item of the list that passes the test (record… notify as it grows); null on timeout. */
    private synchronized <T> T awaitFirst(List<T> list, Predicate<T> test, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (T item : list)
                if (test.test(item))
                    return item;
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return null;
            wait(left);
        }
    }

    public Received awaitReceived(String command, long timeoutMs) throws InterruptedException {
        return awaitReceived(command, null, timeoutMs);
    }

    /** Every QSEND received, in order (a resent file only once). */
    public synchronized List<Queued> queued() {
        return new ArrayList<Queued>(queued);
    }

    /** Waits for a QSEND whose file name starts with the prefix (travel_, payment_, misc_, wp.xml…). */
    public synchronized Queued awaitQueued(String fileNamePrefix, long timeoutMs) throws InterruptedException {
        return awaitFirst(queued, q -> q.fileName.startsWith(fileNamePrefix), timeoutMs);
    }

    /** Travel and payment events held: data/history.xml and what the app queued. */
    public List<DispatchData.Event> events() {
        return data.events();
    }

    /** The texts of CHCONF_RESULT / CHCONF_RESULT_DEFLATE received, decoded. */
    public synchronized List<String> confResults() {
        return new ArrayList<String>(confResults);
    }

    /** The reservation lists sent as A_SQLiteUpdateRequest / A_SQLiteChangeUpdate (CSV text). */
    public String reservationsCsv() {
        return data.reservationsCsv();
    }

    public void setReservationsCsv(String csv) {
        data.setReservationsCsv(csv);
    }

    /** Adds an order (XML of one ORDER element, as in data/orders.xml) to the open orders. */
    public String addOrder(String orderXml) {
        return data.addOrder(orderXml, null);
    }

    /**
     * Offers an open order (GETORDERMANUALLY with the order XML) to the logged-in app(s) of the
     * driver (null: every session). Returns the number of sessions it went to.
     */
    public int pushOrderOffer(String orderId, String driverId) {
        int n = 0;
        for (Session s : sessions()) {
            if (driverId != null && !driverId.equals(s.driverId()))
                continue;
            String xml = data.offer(orderId, s.car);
            if (xml == null)
                throw new IllegalStateException("order " + orderId + " is not open");
            s.send("GETORDERMANUALLY", StandInUtil.b64(xml));
            n++;
        }
        return n;
    }

    public int pushOrderOffer(String orderId) {
        return pushOrderOffer(orderId, null);
    }

    /** Cancels an order: ORDER_REMOVE to every session, and the order is gone. */
    public int pushOrderRemove(String orderId) {
        data.removeOrder(orderId);
        return push("ORDER_REMOVE", StandInUtil.b64(orderId));
    }

    /** A message from the dispatch office (TALK, sender id 0) to every session. */
    public int pushMessage(String fromName, String text) {
        return push("TALK", "0", "0", StandInUtil.b64(fromName + "\n" + text));
    }

    /** A message to one driver (short user id); kept until that driver logs in. */
    public void pushMessage(int toShortUserId, String fromName, String text, boolean requireAck) {
        talk(toShortUserId, new String[]{requireAck ? "1" : "0", "0", StandInUtil.b64(fromName + "\n" + text)});
    }

    /**
     * A changed reservation (export id): CHANGE_UPDATE_SQLITE <id> 1; the app then asks for its
     * rows (A_SQLiteChangeUpdateRequest) and gets them from reservationsCsv(). Change that first
     * with setReservationsCsv.
     */
    public int pushReservationChange(String exportId) {
        return push("CHANGE_UPDATE_SQLITE", exportId, "1");
    }

    /** A cancelled reservation: CHANGE_UPDATE_SQLITE <id> 0. */
    public int pushReservationRemoved(String exportId) {
        return push("CHANGE_UPDATE_SQLITE", exportId, "0");
    }

    public int pushConfSet(String key, String value) {
        return push("CHCONF_SET", StandInUtil.b64(key + "=" + value));
    }

    public int pushConfGet() {
        return push("CHCONF_GET");
    }

    /** FILE_GET of a file of the app (or "ls"); the answer arrives in confResults(). */
    public int pushFileGet(String path) {
        return push("FILE_GET", path);
    }

    /** Any message to every session. */
    public int push(String command, String... params) {
        List<Session> list = sessions();
        for (Session s : list)
            s.send(command, params);
        return list.size();
    }

    // ---------------------------------------------------------------- protocol

    private synchronized void record(Received r) {
        received.add(r);
        notifyAll();
    }

    private synchronized boolean recordQueued(Queued q) {
        for (Queued old : queued)
            if (old.fileName.equals(q.fileName) && old.data.equals(q.data))
                return false;
        queued.add(q);
        notifyAll();
        return true;
    }

    private synchronized void recordConfResult(String text) {
        confResults.add(text);
        notifyAll();
    }

    /** TALK to the driver's sessions, or kept for the next login. */
    private void talk(int shortId, String[] talk) {
        boolean sent = false;
        for (Session s : sessions()) {
            if (s.driver.shortId == shortId) {
                s.send("TALK", talk);
                sent = true;
            }
        }
        if (!sent) {
            synchronized (undelivered) {
                undelivered.add(new String[]{String.valueOf(shortId), talk[0], talk[1], talk[2]});
            }
        }
    }

    private String phoneBook() {
        StringBuilder sb = new StringBuilder();
        for (DispatchData.Driver d : data.drivers) {
            Session online = null;
            for (Session s : sessions())
                if (s.driver == d)
                    online = s;
            // Fixed columns: the app reads the status from character 0 ("0" red: offline), the
            // short id from characters 2-5 and the name from character 7 of a line.
            sb.append(String.format(Locale.ROOT, "%-2s%-5d%s", online != null ? "1" : "0", d.shortId, d.name));
            if (online != null)
                sb.append(" (").append(online.car.reg).append(')');
            sb.append('\n');
        }
        return sb.toString();
    }

    /** One connection of the app: a TMCP session after AUTH, or a one-shot ACAR. */
    public class Session {
        private final SSLSocket socket;
        private final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<byte[]>();
        private final List<String[]> early = new ArrayList<String[]>();
        private volatile boolean open = true;
        volatile boolean authed;
        volatile DispatchData.Driver driver;
        volatile DispatchData.Car car;
        volatile long quietUntil;
        volatile long lastQueued = System.currentTimeMillis();
        volatile int poiId;
        volatile int areaId;

        Session(SSLSocket socket) {
            this.socket = socket;
        }

        public String driverId() {
            return driver == null ? null : driver.id;
        }

        public String carReg() {
            return car == null ? null : car.reg;
        }

        void start() {
            Thread reader = new Thread(this::readLoop, "standin-dispatch-session");
            reader.setDaemon(true);
            reader.start();
            Thread writer = new Thread(this::writeLoop, "standin-dispatch-writer");
            writer.setDaemon(true);
            writer.start();
        }

        /** Queues a message: the command and its params, joined by \n, then <EOF>. */
        public void send(String command, String... params) {
            lastQueued = System.currentTimeMillis();
            outbox.add(frame(command, params));
        }

        /** Writes a message at once, before anything queued. */
        private void sendNow(String command, String... params) {
            lastQueued = System.currentTimeMillis();
            try {
                synchronized (socket) {
                    socket.getOutputStream().write(frame(command, params));
                    socket.getOutputStream().flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        private byte[] frame(String command, String... params) {
            StringBuilder sb = new StringBuilder(command);
            for (String p : params)
                sb.append('\n').append(p);
            sb.append("<EOF>");
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        }

        void close() {
            open = false;
            sessions.remove(this);
            outbox.add(new byte[0]);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }

        private void writeLoop() {
            try {
                OutputStream out = socket.getOutputStream();
                while (open) {
                    byte[] msg = outbox.take();
                    if (msg.length == 0)
                        break;
                    long wait = quietUntil - System.currentTimeMillis();
                    if (wait > 0)
                        Thread.sleep(wait);
                    synchronized (socket) {
                        out.write(msg);
                        out.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the reader notices the closed link
            }
        }

        private void readLoop() {
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                    byte[] bytes = buffer.toByteArray();
                    int from = 0;
                    for (int at; (at = indexOf(bytes, EOF, from)) >= 0; from = at + EOF.length) {
                        String message = new String(bytes, from, at - from, StandardCharsets.UTF_8);
                        handle(message.split("\n", -1));
                    }
                    buffer.reset();
                    buffer.write(bytes, from, bytes.length - from);
                }
            } catch (IOException e) {
                // link closed or broken
            } catch (RuntimeException e) {
                System.err.println("standin dispatch: " + e);
                e.printStackTrace();
            } finally {
                close();
            }
        }

        private void handle(String[] tokens) {
            String command = tokens[0];
            List<String> params = Arrays.asList(tokens).subList(1, tokens.length);
            Received received = new Received(driverId(), carReg(), command, new ArrayList<String>(params));
            try {
                handle(command, params, tokens);
            } finally {
                // recorded once its answer is queued: what a test pushes after awaiting it comes after the answer
                record(received);
            }
        }

        private void handle(String command, List<String> params, String[] tokens) {
            if (command.equals("AUTH")) {
                auth(params);
            } else if (command.equals("ACAR")) {
                DispatchData.Car c = params.size() >= 2 ? data.car(params.get(0)) : null;
                if (c != null && c.pin.equals(params.get(1)))
                    send("ACARREP", "1", c.pin, String.valueOf(c.carId), c.reg, c.yid);
                else
                    send("ACARREP", "0");
            } else if (!authed) {
                // ApeComm's queue thread may send before AUTH: answered after a good AUTH
                early.add(tokens);
            } else {
                request(command, params);
            }
        }

        private void auth(List<String> p) {
            DispatchData.Driver d = p.size() > 1 ? data.driver(p.get(1)) : null;
            DispatchData.Car c = p.size() > 3 ? data.car(p.get(3)) : null;
            String pins = p.size() > 5 ? p.get(5) : "";
            if (d == null) {
                send("FAIL", "Tuntematon kuljettaja");
            } else if (c == null) {
                send("FAIL", "Tuntematon auto");
            } else if (!pins.equals(c.pin + ":" + d.pin)) {
                send("FAIL", "Väärä PIN-koodi");
            } else {
                driver = d;
                car = c;
                quietUntil = System.currentTimeMillis() + QUIET_AFTER_AREP_MS;
                sendNow("AREP", StandInUtil.datetime(new Date()), "OK", String.valueOf(d.shortId),
                        "T/" + data.nextBase(c, false), "R/" + data.nextBase(c, true), c.yid,
                        String.valueOf(c.carId), c.hidePrices ? "1" : "0");
                authed = true;
                synchronized (undelivered) {
                    for (java.util.Iterator<String[]> it = undelivered.iterator(); it.hasNext(); ) {
                        String[] t = it.next();
                        if (t[0].equals(String.valueOf(d.shortId))) {
                            send("TALK", t[1], t[2], t[3]);
                            it.remove();
                        }
                    }
                }
                for (String[] tokens : early)
                    request(tokens[0], Arrays.asList(tokens).subList(1, tokens.length));
                early.clear();
            }
        }

        private String p(List<String> params, int i) {
            return i < params.size() ? params.get(i) : "";
        }

        private void request(String command, List<String> params) {
            switch (command) {
                case "QSEND": {
                    String name = p(params, 2);
                    String content = StandInUtil.unb64(p(params, 0));
                    if (recordQueued(new Queued(name, content, driverId(), carReg())))
                        data.addEvent(content);
                    send("QSENDREP", name);
                    break;
                }
                case "QUIT":
                    close();
                    break;
                case "SETLOCATION":
                    poiId = (int) StandInUtil.number(p(params, 0));
                    areaId = (int) StandInUtil.number(p(params, 1));
                    break;
                case "GETMYSTATUS": {
                    String name = data.locationName(poiId, areaId);
                    int slot = 1;
                    for (Session s : sessions())
                        if (s != this && (poiId != 0 || areaId != 0) && s.poiId == poiId && s.areaId == areaId)
                            slot++;
                    send("MYSTATUS", StandInUtil.b64("<MyStatus><locationName>" + StandInUtil.escapeXml(name)
                            + "</locationName><aqslot>" + (name.isEmpty() ? "-" : String.valueOf(slot)) + "</aqslot></MyStatus>"));
                    break;
                }
                case "GETLOCATIONS_NODTD":
                    if (data.locationsXml != null && !data.locationsVersion.equals(p(params, 0))) {
                        send("LOCATIONS", StandInUtil.b64(StandInUtil.gzip(new String(data.locationsXml, StandardCharsets.UTF_8))));
                    }
                    break;
                case "GET_FEETABLE_VALID":
                    send("FEETABLE", StandInUtil.b64(data.feeTable));
                    break;
                case "GET_APP_VERSION_UPDATE":
                    if (data.latestVersionCode > (int) StandInUtil.number(p(params, 0)))
                        send("APP_VERSION_UPDATE", String.valueOf(data.latestVersionCode), data.latestVersionUrl);
                    break;
                case "A_SQLiteUpdateRequest":
                    send("A_SQLiteUpdateRequest", StandInUtil.b64(StandInUtil.gzip(data.reservationsCsv(car))));
                    break;
                case "A_SQLiteChangeUpdateRequest": {
                    String csv = data.reservationCsv(p(params, 0), car);
                    // the app reads the reservation's name right after the import: only a known one
                    if (csv != null)
                        send("A_SQLiteChangeUpdate", p(params, 0), StandInUtil.b64(StandInUtil.gzip(csv)));
                    break;
                }
                case "TDS_GET_ORDERS_DIGEST":
                    send("TDS_GET_ORDERS_DIGEST", StandInUtil.b64(data.digestXml(car)));
                    break;
                case "TDS_GETOPENORDERS":
                    send("TDS_OPENORDERS", StandInUtil.b64(data.openOrdersXml(car)));
                    break;
                case "GETORDERMANUALLY": {
                    String xml = data.offer(p(params, 0), car);
                    send("GETORDERMANUALLY", StandInUtil.b64(xml == null ? "FAIL" : xml));
                    break;
                }
                case "ORDER_ACCEPT":
                    data.accepted(p(params, 0), car);
                    break;
                case "ORDER_DECLINE":
                    data.declined(p(params, 0), car);
                    break;
                case "ORDER_RELEASE":
                    if (data.released(p(params, 0), car))
                        send("ORDER_RELEASE", p(params, 0));
                    break;
                case "GETENNAKOT": {
                    String text = data.preOrders(car);
                    if (text.isEmpty())
                        send("ENNAKOT");
                    else
                        send("ENNAKOT", StandInUtil.b64(text));
                    break;
                }
                case "GETSTATIONINFO_JSON":
                    send("STATIONINFO_JSON", StandInUtil.b64(data.stationInfo()));
                    break;
                case "GET_STATUS_BULLETINS":
                    send("BULLETINS", StandInUtil.b64(data.bulletins()));
                    break;
                case "GETP":
                    send("PHBK", StandInUtil.b64(phoneBook()));
                    break;
                case "MTLK": {
                    // YID, count, recipients…, message
                    int count = (int) StandInUtil.number(p(params, 1));
                    String text = StandInUtil.unb64(p(params, 2 + count));
                    String[] talk = {"0", String.valueOf(driver.shortId), StandInUtil.b64(driver.name + "\n" + text)};
                    for (int i = 0; i < count; i++)
                        talk((int) StandInUtil.number(p(params, 2 + i)), talk);
                    break;
                }
                case "BTLK": {
                    String text = StandInUtil.unb64(p(params, 0));
                    push("TALK", "0", String.valueOf(driver.shortId), StandInUtil.b64(driver.name + "\n" + text));
                    break;
                }
                case "GETA": {
                    // start, end, account (short user id), PIN, YID
                    DispatchData.Driver d = data.driverByShortId(p(params, 2));
                    if (d == null || !d.pin.equals(p(params, 3)))
                        send("FAIL", "Väärä PIN-koodi");
                    else
                        send("ACCT", StandInUtil.b64(data.accountXml(d, car, p(params, 0), p(params, 1))));
                    break;
                }
                case "GETLATESTRECEIPTS":
                case "GETLATESTRAVELS": {
                    // car id, user id, PIN
                    DispatchData.Driver d = data.driver(p(params, 1));
                    DispatchData.Car c = data.carById((int) StandInUtil.number(p(params, 0)));
                    if (d == null || !d.pin.equals(p(params, 2)) || c == null)
                        send("FAIL", "Väärä PIN-koodi");
                    else if (command.equals("GETLATESTRECEIPTS"))
                        send("LatestReceipts", StandInUtil.b64(data.latestReceiptsXml(c)));
                    else
                        send("LatestTravels", StandInUtil.b64(data.latestTravelsXml(c)));
                    break;
                }
                case "GETRECEIPT2": {
                    String found = data.receipt(p(params, 0), p(params, 1));
                    if (found == null)
                        send("RECEIPT", "NOTFOUND");
                    else
                        send("RECEIPT", found.split("\n", -1));
                    break;
                }
                case "GetPolttoaineInfo":
                    send("PolttoaineInfo", StandInUtil.b64(driver.pin.equals(p(params, 0)) ? data.fuelInfo(car) : "Väärä PIN-koodi."));
                    break;
                case "VCARD_VERIFY":
                    send("VCARD_RESULT", StandInUtil.b64(data.vipCard(p(params, 0))));
                    break;
                case "GetKalustoFeatures":
                    send("GetKalustoFeatures", StandInUtil.b64(data.kalustoFeatures()));
                    break;
                case "MOBILEPAYMENT_REQUESTPAYMENT": {
                    // car id, reference, price
                    final String reference = p(params, 1);
                    final String amount = String.format(Locale.US, "%.2f", StandInUtil.number(p(params, 2)));
                    final boolean success = mobilePaymentSucceeds;
                    timer.schedule(() -> {
                        if (success)
                            send("MOBILEPAYMENT_REQUESTPAYMENT_RESPONSE", reference, "SUCCESS", amount, String.valueOf(car.carId),
                                    "0", "1", "0", StandInUtil.b64("OK"), "mobile");
                        else
                            send("MOBILEPAYMENT_REQUESTPAYMENT_RESPONSE", reference, "FAIL", "0.00", String.valueOf(car.carId),
                                    "0", "1", "0", StandInUtil.b64("Maksu hylätty"), "mobile");
                    }, mobilePaymentDelayMs, TimeUnit.MILLISECONDS);
                    break;
                }
                case "CHCONF_RESULT":
                    recordConfResult(StandInUtil.unb64(p(params, 0)));
                    break;
                case "CHCONF_RESULT_DEFLATE":
                    try {
                        recordConfResult(StandInUtil.inflate(Base64.getDecoder().decode(p(params, 0))));
                    } catch (IOException e) {
                        recordConfResult("");
                    }
                    break;
                default:
                    // PONG, IPOSG, VALUES, setAccepting02Taksi, KalustoQueryReport, SEND_EMAIL,
                    // ORDER_NO_SHOW, SQLiteChangeUpdateRequestAck, MOBILEPAYMENT_* events: kept only
                    break;
            }
        }
    }

    private static int indexOf(byte[] bytes, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= bytes.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (bytes[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}

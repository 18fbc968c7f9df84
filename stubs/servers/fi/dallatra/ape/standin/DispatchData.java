/*
 * Loads a fixed fleet, order set, reservation lists, answer texts and past events once, at
 * construction, and then answers the dispatch server's questions from them while keeping the
 * changing order and event state in memory. An order is open (holder and offeredTo both null),
 * offered to one car, held by one car, or held by every car ("*"). offer, accepted, declined and
 * released move orders between these states, and digestXml and openOrdersXml render them. Events
 * kept by addEvent feed nextBase, the receipt and travel lists, the refund-aware receipt lookup
 * and the account report, each matched to a car by comparing car_id as text. Methods that read or
 * change orders, reservation lists or events are synchronized on the instance.
 */
package fi.dallatra.ape.standin;

/*
 * What the dispatch-server stand-in knows and remembers (stand-in for the data of the real
 * dispatch server): the drivers and cars of data/fleet.json, the orders of data/orders.xml and
 * where each one is, the reservation lists of data/reservations.csv, the small answer files of
 * stubs/servers/data, and the travel and payment events it holds (data/history.xml plus what the
 * app queued). Used by DispatchServer; see StandIns.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DispatchData {

    /**
     * Filled only from the drivers array of the fleet file. driverByShortId compares shortId as
     * its decimal text.
     */
    public static class Driver {
        public String id;
        public String pin;
        public String name;
        public int shortId;
    }

    /**
     * car() matches reg ignoring case, but digestXml, offer, declined and released compare it
     * exactly. travelBase and receiptBase are the numbers nextBase counts up from. carId is
     * matched as text against each event's car_id.
     */
    public static class Car {
        public String reg;
        public String pin;
        public String yid;
        public int carId;
        public int travelBase;
        public int receiptBase;
        public boolean hidePrices;
    }

    /** One order and where it is: with every car ("*"), with one car, offered to one, or open. */
    static class Order {
        String id;
        String xml;
        /**
         * "*" for every car, a car's reg for that car, null for an open order.
         */
        String holder;
        /**
         * The reg of the car the order is offered to; an order with it set is left out of the open
         * list.
         */
        String offeredTo;

        /**
         * Re-parses the stored text on each call, passing the car's reg and ID to
         * StandInUtil.fill, or "" and 0 when car is null, so the same order can render differently
         * per car.
         */
        Element element(Car car) {
            return StandInUtil.parseXml(StandInUtil.fill(xml, car == null ? "" : car.reg, car == null ? 0 : car.carId)).getDocumentElement();
        }
    }

    /** A travel or payment event, by the element names of res/raw/travel and res/raw/payment. */
    public static class Event {
        public final boolean payment;
        public final Map<String, String> fields;

        Event(boolean payment, Map<String, String> fields) {
            this.payment = payment;
            // Read-only view of the map, so callers of fields cannot change a kept event.
            this.fields = Collections.unmodifiableMap(fields);
        }

        public String get(String name) {
            // A missing field reads as "", so callers can call equals or isEmpty on the result
            // without a null check.
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    /**
     * Package-visible and filled only by the constructor.
     */
    final List<Driver> drivers = new ArrayList<Driver>();
    final List<Car> cars = new ArrayList<Car>();
    int latestVersionCode;
    String latestVersionUrl;

    /**
     * Keyed by order ID. LinkedHashMap keeps first-insertion order, so both order lists come out
     * in file order. Putting an existing ID again replaces the Order but keeps its place.
     */
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /**
     * In arrival order: history.xml first, then what addEvent gets later.
     */
    private final List<Event> events = new ArrayList<Event>();
    private String reservationsCsv;
    private final String preOrders;
    private final String stationInfo;
    private final String bulletins;
    private final String kalustoFeatures;
    private final String fuelInfo;
    private final Document vipCards;
    final String feeTable;
    /**
     * Raw bytes of locations.xml, or null when that file is absent.
     */
    final byte[] locationsXml;
    final String locationsVersion;
    private final Map<Integer, String> poiNames = new LinkedHashMap<Integer, String>();
    private final Map<Integer, String> areaNames = new LinkedHashMap<Integer, String>();

    /**
     * Gson returns null for a missing key, so a fleet entry without one of the read fields makes
     * construction fail with a NullPointerException.
     */
    DispatchData() throws IOException {
        JsonObject fleet = JsonParser.parseString(StandInUtil.readData("fleet.json")).getAsJsonObject();
        for (JsonElement e : fleet.getAsJsonArray("drivers")) {
            JsonObject o = e.getAsJsonObject();
            Driver d = new Driver();
            d.id = o.get("id").getAsString();
            d.pin = o.get("pin").getAsString();
            d.name = o.get("name").getAsString();
            d.shortId = o.get("shortId").getAsInt();
            drivers.add(d);
        }
        for (JsonElement e : fleet.getAsJsonArray("cars")) {
            JsonObject o = e.getAsJsonObject();
            Car c = new Car();
            c.reg = o.get("reg").getAsString();
            c.pin = o.get("pin").getAsString();
            c.yid = o.get("yid").getAsString();
            c.carId = o.get("carId").getAsInt();
            c.travelBase = o.get("travelBase").getAsInt();
            c.receiptBase = o.get("receiptBase").getAsInt();
            c.hidePrices = o.get("hidePrices").getAsBoolean();
            cars.add(c);
        }
        JsonObject version = fleet.getAsJsonObject("latestVersion");
        latestVersionCode = version.get("code").getAsInt();
        latestVersionUrl = version.get("url").getAsString();

        Element root = StandInUtil.parseXml(StandInUtil.readData("orders.xml")).getDocumentElement();
        NodeList groups = root.getChildNodes();
        for (int g = 0; g < groups.getLength(); g++) {
            if (!(groups.item(g) instanceof Element))
                continue;
            Element group = (Element) groups.item(g);
            // Only Digest groups give their orders a holder (the car attribute, which may be "*").
            // Any other group gives open orders. A Digest with no car attribute gives holder "",
            // which is neither null nor "*", so those orders show in neither list unless some
            // car's reg is empty.
            String holder = group.getTagName().equals("Digest") ? group.getAttribute("car") : null;
            // getElementsByTagName searches at any depth, so ORDER elements nested deeper in a
            // group are also taken.
            NodeList list = group.getElementsByTagName("ORDER");
            for (int i = 0; i < list.getLength(); i++)
                addOrder(StandInUtil.toXml(list.item(i)), holder);
        }

        reservationsCsv = StandInUtil.readData("reservations.csv");
        StringBuilder pre = new StringBuilder();
        for (String line : StandInUtil.readData("preorders.txt").split("\n")) {
            // Blank lines and lines starting with "#" are dropped. The "#" test runs on the
            // untrimmed line, so "  #x" is kept as "#x".
            if (!line.trim().isEmpty() && !line.startsWith("#"))
                pre.append(line.trim()).append('\n');
        }
        preOrders = pre.toString();
        stationInfo = StandInUtil.readData("stationinfo.json");
        bulletins = StandInUtil.readData("bulletins.xml");
        kalustoFeatures = StandInUtil.readData("kalusto.xml");
        fuelInfo = StandInUtil.readData("fuelinfo.txt");
        vipCards = StandInUtil.parseXml(StandInUtil.readData("vipcards.xml"));
        feeTable = StandInUtil.readData("feetable.xml");

        Element history = StandInUtil.parseXml(StandInUtil.readData("history.xml")).getDocumentElement();
        NodeList historyEvents = history.getChildNodes();
        for (int i = 0; i < historyEvents.getLength(); i++) {
            // Each history element is filled with no car ("" and 0) and goes through addEvent,
            // which drops anything that is not a TravelEvent or PaymentEvent.
            if (historyEvents.item(i) instanceof Element)
                addEvent(StandInUtil.fill(StandInUtil.toXml(historyEvents.item(i)), "", 0));
        }

        // The locations file is optional; without it, locationName falls back to generated names.
        if (StandInUtil.dataFile("locations.xml").isFile()) {
            locationsXml = Files.readAllBytes(StandInUtil.dataFile("locations.xml").toPath());
            Element locations = StandInUtil.parseXml(new String(locationsXml, "UTF-8")).getDocumentElement();
            locationsVersion = locations.getAttribute("version");
            NodeList pois = locations.getElementsByTagName("Poi");
            for (int i = 0; i < pois.getLength(); i++)
                poiNames.put(Integer.valueOf(((Element) pois.item(i)).getAttribute("id")), ((Element) pois.item(i)).getAttribute("name"));
            NodeList areas = locations.getElementsByTagName("Area");
            for (int i = 0; i < areas.getLength(); i++)
                areaNames.put(Integer.valueOf(((Element) areas.item(i)).getAttribute("id")), ((Element) areas.item(i)).getAttribute("name"));
        } else {
            locationsXml = null;
            locationsVersion = "";
        }
    }

    /**
     * Linear scans like this one return the first match, so with duplicate IDs the earlier entry
     * wins.
     */
    synchronized Driver driver(String id) {
        for (Driver d : drivers)
            if (d.id.equals(id))
                return d;
        return null;
    }

    synchronized Driver driverByShortId(String shortId) {
        for (Driver d : drivers)
            if (String.valueOf(d.shortId).equals(shortId))
                return d;
        return null;
    }

    synchronized Car car(String reg) {
        for (Car c : cars)
            if (c.reg.equalsIgnoreCase(reg))
                return c;
        return null;
    }

    synchronized Car carById(int carId) {
        for (Car c : cars)
            if (c.carId == carId)
                return c;
        return null;
    }

    // ---- orders

    /** Adds an order (the XML of one ORDER element); holder null = open. Returns its ID. */
    synchronized String addOrder(String orderXml, String holder) {
        Order order = new Order();
        order.xml = orderXml;
        order.id = StandInUtil.childText(StandInUtil.parseXml(orderXml).getDocumentElement(), "ID");
        order.holder = holder;
        orders.put(order.id, order);
        return order.id;
    }

    /** The orders the car has: TDS_GET_ORDERS_DIGEST. */
    synchronized String digestXml(Car car) {
        StringBuilder sb = new StringBuilder("<Orders>");
        for (Order o : orders.values()) {
            // car must be non-null. Shared "*" orders appear in every car's digest, filled for
            // that car.
            if ("*".equals(o.holder) || car.reg.equals(o.holder))
                sb.append(StandInUtil.toXml(o.element(car)));
        }
        return sb.append("</Orders>").toString();
    }

    /** The orders no car has: TDS_OPENORDERS. */
    synchronized String openOrdersXml(Car car) {
        StringBuilder sb = new StringBuilder("<Orders>");
        for (Order o : orders.values()) {
            // Skips orders that are held or offered to any car.
            if (o.holder != null || o.offeredTo != null)
                continue;
            Element e = o.element(car);
            String due = StandInUtil.childText(e, "DUEDATE");
            sb.append("<Order id=\"").append(StandInUtil.escapeXml(o.id))
                    .append("\" duedate=\"").append(StandInUtil.escapeXml(due.length() > 16 ? due.substring(0, 16) : due))
                    .append("\" area=\"").append(StandInUtil.escapeXml(StandInUtil.childText(e, "ALUE")))
                    .append("\" osoite=\"").append(StandInUtil.escapeXml(StandInUtil.childText(e, "OSOITE")))
                    .append("\" selite=\"").append(StandInUtil.escapeXml(StandInUtil.childText(e, "SELITE")))
                    .append("\" count=\"").append(StandInUtil.escapeXml(StandInUtil.childText(e, "CUSTOMERCOUNT")))
                    .append("\" tokens=\"").append(StandInUtil.escapeXml(StandInUtil.childText(e, "TOKENS")))
                    .append("\"/>");
        }
        return sb.append("</Orders>").toString();
    }

    /** Offers the order to the car when it is open: its XML, else null. */
    synchronized String offer(String id, Car car) {
        Order o = orders.get(id);
        // Refused when the order is unknown, held (also "*"), or offered to another car. Offering
        // again to the same car succeeds and returns its XML again.
        if (o == null || o.holder != null || (o.offeredTo != null && !o.offeredTo.equals(car.reg)))
            return null;
        o.offeredTo = car.reg;
        return StandInUtil.toXml(o.element(car));
    }

    synchronized void accepted(String id, Car car) {
        Order o = orders.get(id);
        // Takes an open or shared order; one held by another car is left alone. offeredTo is not
        // checked, so the car can accept an open order even if it was offered elsewhere.
        if (o != null && (o.holder == null || "*".equals(o.holder))) {
            o.holder = car.reg;
            o.offeredTo = null;
        }
    }

    synchronized void declined(String id, Car car) {
        Order o = orders.get(id);
        // Only the car it was offered to can withdraw the offer.
        if (o != null && car.reg.equals(o.offeredTo))
            o.offeredTo = null;
    }

    /** Back to the open orders; false when the car did not have it. */
    synchronized boolean released(String id, Car car) {
        Order o = orders.get(id);
        // A shared "*" order also counts as the car's, so releasing it makes it open for every
        // car, not just for this one.
        if (o == null || !("*".equals(o.holder) || car.reg.equals(o.holder)))
            return false;
        o.holder = null;
        o.offeredTo = null;
        return true;
    }

    synchronized boolean removeOrder(String id) {
        return orders.remove(id) != null;
    }

    synchronized Map<String, String> orderFields(String id) {
        Order o = orders.get(id);
        // Rendered with no car. An unknown ID gives an empty map, which latestTravelsXml uses to
        // fall back to defaults.
        return o == null ? Collections.<String, String>emptyMap() : StandInUtil.leafTexts(o.element(null));
    }

    // ---- reservation lists

    synchronized String reservationsCsv() {
        return reservationsCsv;
    }

    synchronized void setReservationsCsv(String csv) {
        // Replaces every list at once. Later reservationsCsv(car) and reservationCsv calls read
        // the new text.
        reservationsCsv = csv;
    }

    /** All reservation lists, filled for the car: A_SQLiteUpdateRequest. */
    synchronized String reservationsCsv(Car car) {
        return StandInUtil.fill(reservationsCsv, car.reg, car.carId);
    }

    /**
     * The rows of one reservation (export id), every other table block left out:
     * A_SQLiteChangeUpdate. Null when the lists have no such reservation.
     */
    synchronized String reservationCsv(String exportId, Car car) {
        StringBuilder sb = new StringBuilder();
        String[] lines = reservationsCsv(car).split("\n");
        boolean found = false;
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("BEG_CSV_TABLE:"))
                continue;
            // 14 is the length of "BEG_CSV_TABLE:".
            String table = lines[i].substring(14).trim();
            if (!table.startsWith("vehicle_reservations") || i + 1 >= lines.length)
                continue;
            // With limit -1, trailing empty fields are kept, so "a;b;" splits into 3 fields and
            // column indexes stay aligned.
            String[] header = lines[i + 1].split(";", -1);
            int column = java.util.Arrays.asList(header).indexOf("reservations_export_system_id");
            sb.append(lines[i]).append('\n').append(lines[i + 1]).append('\n');
            // This advances the outer i to the END line, and the outer loop's i++ then steps past
            // it. A block with no END line runs to the end of the text and still gets an END line
            // appended.
            for (i = i + 2; i < lines.length && !lines[i].startsWith("END_CSV_TABLE:"); i++) {
                String[] row = lines[i].split(";", -1);
                if (column >= 0 && column < row.length && row[column].equals(exportId)) {
                    sb.append(lines[i]).append('\n');
                    found |= table.equals("vehicle_reservations");
                }
            }
            sb.append("END_CSV_TABLE:\n");
        }
        return found ? sb.toString() : null;
    }

    // ---- answer files

    String preOrders(Car car) {
        // Not synchronized: the fields these answer methods read are final and set only in the
        // constructor.
        return StandInUtil.fill(preOrders, car.reg, car.carId);
    }

    String stationInfo() {
        return stationInfo;
    }

    String bulletins() {
        return StandInUtil.fill(bulletins, "", 0);
    }

    String kalustoFeatures() {
        return kalustoFeatures;
    }

    String fuelInfo(Car car) {
        return StandInUtil.fill(fuelInfo, car.reg, car.carId);
    }

    /**
     * The number is trimmed before matching. Any unknown number gives a card with Valid 0 instead
     * of null.
     */
    synchronized String vipCard(String number) {
        NodeList list = vipCards.getElementsByTagName("Card");
        for (int i = 0; i < list.getLength(); i++) {
            Element card = (Element) list.item(i);
            if (card.getAttribute("number").equals(number.trim()))
                return StandInUtil.toXml(card);
        }
        return "<Card><Valid>0</Valid></Card>";
    }

    /**
     * A non-zero POI wins over the area. Unknown IDs get a generated name, such as "Asema 5" for
     * POI 5. Both IDs 0 give "".
     */
    String locationName(int poiId, int areaId) {
        if (poiId != 0)
            return poiNames.containsKey(poiId) ? poiNames.get(poiId) : "Asema " + poiId;
        if (areaId != 0)
            return areaNames.containsKey(areaId) ? areaNames.get(areaId) : "Alue " + areaId;
        return "";
    }

    // ---- travel and payment events

    /** Keeps a travel or payment event (the app's SEND_TravelEvent / SEND_PaymentEvent data). */
    synchronized Event addEvent(String data) {
        // Any text before the first '<' is skipped, so the payload may carry a prefix. Data with
        // no '<' is dropped.
        int start = data.indexOf('<');
        if (start < 0)
            return null;
        Element root;
        try {
            root = StandInUtil.parseXml(data.substring(start)).getDocumentElement();
        } catch (IllegalArgumentException e) {
            return null;
        }
        boolean payment = root.getTagName().equals("PaymentEvent");
        // Only TravelEvent and PaymentEvent roots are kept; anything else gives null.
        if (!payment && !root.getTagName().equals("TravelEvent"))
            return null;
        Event event = new Event(payment, StandInUtil.leafTexts(root));
        events.add(event);
        return event;
    }

    synchronized List<Event> events() {
        // A copy, so callers can iterate while new events are being added.
        return new ArrayList<Event>(events);
    }

    /**
     * Parses what follows the first '/'. With no slash, indexOf gives -1 and the whole string is
     * parsed. "12/305" gives 305, "305" gives 305, and "12/x" gives -1.
     */
    private static int numberAfterSlash(String fullId) {
        String n = fullId.substring(fullId.indexOf('/') + 1);
        try {
            return Integer.parseInt(n);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The first free travel (or payment) number of the car, after the events it has sent. */
    synchronized int nextBase(Car car, boolean payment) {
        int next = payment ? car.receiptBase : car.travelBase;
        for (Event e : events) {
            if (e.payment == payment && e.get("car_id").equals(String.valueOf(car.carId)))
                next = Math.max(next, numberAfterSlash(e.get(payment ? "payment_id" : "travel_id")) + 1);
        }
        return next;
    }

    /**
     * A new SimpleDateFormat on each call, since instances must not be shared across threads.
     * Unparsable text becomes the epoch, so such events sort last and fall before any later
     * account range.
     */
    private static Date time(String s) {
        try {
            return new SimpleDateFormat(StandInUtil.DATETIME).parse(s);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    private List<Event> newestFirst(boolean payment, Car car) {
        List<Event> list = new ArrayList<Event>();
        for (Event e : events) {
            if (e.payment == payment && e.get("car_id").equals(String.valueOf(car.carId)))
                list.add(e);
        }
        final String timeField = payment ? "payment_time" : "start_time";
        // Newest first. List.sort is stable, so events with equal times keep their arrival order.
        list.sort((a, b) -> time(b.get(timeField)).compareTo(time(a.get(timeField))));
        return list;
    }

    /** LatestReceipts: the car's payments that have a receipt, newest first. */
    synchronized String latestReceiptsXml(Car car) {
        StringBuilder sb = new StringBuilder("<Receipts>");
        int n = 0;
        for (Event e : newestFirst(true, car)) {
            // Because of the short-circuit, n counts only payments with a receipt, and at most 20
            // are listed. After that the loop continues but appends nothing.
            if (e.get("receipt").isEmpty() || n++ >= 20)
                continue;
            sb.append("<Receipt><kuitti_id>").append(StandInUtil.escapeXml(e.get("payment_id")))
                    .append("</kuitti_id><paivamaara>").append(StandInUtil.escapeXml(e.get("payment_time")))
                    .append("</paivamaara><summa>").append(String.format(Locale.US, "%.2f", StandInUtil.number(e.get("sum"))))
                    .append("</summa><kuitti_teksti>").append(StandInUtil.escapeXml(StandInUtil.unb64(e.get("receipt"))))
                    .append("</kuitti_teksti><rekisterinumero>").append(StandInUtil.escapeXml(car.reg))
                    .append("</rekisterinumero></Receipt>");
        }
        return sb.append("</Receipts>").toString();
    }

    /** LatestTravels: the car's travels, newest first, with their order and what was paid. */
    synchronized String latestTravelsXml(Car car) {
        StringBuilder sb = new StringBuilder("<Travels>");
        int n = 0;
        for (Event t : newestFirst(false, car)) {
            if (n++ >= 10)
                break;
            double paid = 0;
            // Payments are matched by travel_id alone, across all cars' events, and every match is
            // summed into paid.
            for (Event p : events) {
                if (p.payment && p.get("travel_id").equals(t.get("travel_id")))
                    paid += StandInUtil.number(p.get("sum"));
            }
            Map<String, String> order = orderFields(t.get("order_id"));
            // Without a stored order, the due date falls back to the travel's start time and the
            // count to "1". An empty CUSTOMERCOUNT also gives "1".
            String due = order.containsKey("DUEDATE") ? order.get("DUEDATE") : t.get("start_time");
            String count = order.containsKey("CUSTOMERCOUNT") ? order.get("CUSTOMERCOUNT") : "1";
            sb.append("<Travel>")
                    .append(tag("travel_id", t.get("travel_id")))
                    .append(tag("lahtoaika", t.get("start_time")))
                    .append(tag("saapumisaika", t.get("end_time")))
                    .append(tag("duedate", due))
                    .append(tag("ajomatka", String.format(Locale.US, "%.1f", StandInUtil.number(t.get("distance_km")))))
                    .append(tag("ajoneuvo", car.reg))
                    .append(tag("tyyppi", t.get("travel_type")))
                    .append(tag("cust_name", value(order, "CUST_NAME")))
                    .append(tag("osoite", value(order, "OSOITE")))
                    .append(tag("order_id", t.get("order_id")))
                    .append(tag("selite", value(order, "SELITE")))
                    .append(tag("summa", String.format(Locale.US, "%.2f", paid)))
                    .append(tag("customercount", count.isEmpty() ? "1" : count))
                    .append(tag("cust_phone", value(order, "CUST_PHONE")))
                    .append(tag("tunniste", value(order, "TUNNISTE")))
                    .append("</Travel>");
        }
        return sb.append("</Travels>").toString();
    }

    /**
     * GETRECEIPT2: the sum and travel of a payment of this kind (paid by) that is not refunded yet,
     * as "sum\ntravel id"; null when there is none.
     */
    synchronized String receipt(String paymentId, String paidBy) {
        // A payment whose ID has "H" appended marks a refund, so "305" is refused once "305H"
        // exists.
        for (Event e : events) {
            if (e.payment && e.get("payment_id").equals(paymentId + "H"))
                return null;
        }
        for (Event e : events) {
            // paidBy is a substring match against paid_by. Zero and negative sums are skipped.
            if (e.payment && e.get("payment_id").equals(paymentId) && e.get("paid_by").contains(paidBy)
                    && StandInUtil.number(e.get("sum")) > 0)
                return String.format(Locale.US, "%.2f", StandInUtil.number(e.get("sum"))) + "\n" + e.get("travel_id");
        }
        return null;
    }

    /** ACCT: the driver's account report of the car over the days (yyyy-MM-dd HH:mm). */
    synchronized String accountXml(Driver driver, Car car, String start, String end) {
        // Seconds are added so whole minutes count. Both bounds are inclusive, because before and
        // after exclude equal times.
        Date from = time(start + ":00");
        Date to = time(end + ":59");
        double cash = 0, card = 0, billing = 0, prepaid = 0, gross = 0, net = 0;
        double productive = 0, unproductive = 0, own = 0;
        for (Event e : events) {
            // Counts every event of the car, whoever drove. The driver supplies only the name.
            if (!e.get("car_id").equals(String.valueOf(car.carId)))
                continue;
            Date at = time(e.get(e.payment ? "payment_time" : "start_time"));
            if (at.before(from) || at.after(to))
                continue;
            if (e.payment) {
                double sum = StandInUtil.number(e.get("sum"));
                String by = e.get("paid_by");
                if (by.contains("kateinen"))
                    cash += sum;
                else if (by.contains("laskutus"))
                    billing += sum;
                else if (by.contains("ennakkomaksu"))
                    prepaid += sum;
                else
                    card += sum;
                gross += sum;
                // Net removes VAT from the gross sum: 12.40 at vat_percent 24 gives 12.40 / 1.24 =
                // 10.00.
                net += sum / (1 + StandInUtil.number(e.get("vat_percent")) / 100);
            } else {
                double km = StandInUtil.number(e.get("distance_km"));
                String type = e.get("travel_type");
                if (type.equals("oma"))
                    own += km;
                else if (type.equals("tuottamaton"))
                    unproductive += km;
                else
                    productive += km;
            }
        }
        return "<Tilitys>" + tag("kuljettaja_nimi", driver.name)
                + tag("tuottamattomat", String.format(Locale.US, "%.1f", unproductive))
                + tag("tuottavat", String.format(Locale.US, "%.1f", productive))
                + tag("omaajo", String.format(Locale.US, "%.1f", own))
                + tag("kateiset", String.format(Locale.US, "%.2f", cash))
                + tag("korttimaksut", String.format(Locale.US, "%.2f", card))
                + tag("laskutukset", String.format(Locale.US, "%.2f", billing))
                + tag("ennakkomaksut", String.format(Locale.US, "%.2f", prepaid))
                + tag("brutto", String.format(Locale.US, "%.2f", gross))
                + tag("netto", String.format(Locale.US, "%.2f", net))
                + "</Tilitys>";
    }

    private static String value(Map<String, String> map, String key) {
        return map.containsKey(key) ? map.get(key) : "";
    }

    private static String tag(String name, String value) {
        // The value is escaped, but the name is inserted as given, so callers pass fixed tag names
        // only.
        return "<" + name + ">" + StandInUtil.escapeXml(value) + "</" + name + ">";
    }
}

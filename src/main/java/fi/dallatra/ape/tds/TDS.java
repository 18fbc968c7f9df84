package fi.dallatra.ape.tds;

import android.content.Context;
import android.util.Log;

import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;

import java.io.InputStream;
import java.io.StringReader;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TDS {
	private static final String TAG = "TDS"; // Used for logging functionality
	private Logger log = LogManager.getLogger(TAG); // Log4j logger

	/** Order status numbers received from the server. */
	public static final String
		ORDER_STATUS_WAITING = "2",
		ORDER_STATUS_TRIPSTARTED = "5",
		ORDER_STATUS_FINISHED = "6",
		ORDER_STATUS_CANCELED = "9",
		ORDER_STATUS_NO_SHOW = "11",
		ORDER_STATUS_MOBILE_PAYMENT = "10"; // Mobile pay

	/** Limousine/VIP order status numbers received from the server. */
	public static final String
		ORDER_STATUS_LIMO_STARTED = "7", 	// Lähtenyt
		ORDER_STATUS_LIMO_AT_CUSTOMER = "8"; // Asiakkaan luona

	public static final String
		ORDER_STATUS_DEPARTING_TO_CUSTOMER = "7",
		ORDER_STATUS_AT_CUSTOMER = "8";

	/** Customer delivery statuses. */
	public static final String
		CUSTOMER_TOIMITETTU="1",    // delivered
		CUSTOMER_POIKKEAMA="2",     // deviation
		CUSTOMER_TOIMITTAMATTA="0", // not delivered
		CUSTOMER_PERUTTU="-1",      // canceled
		CUSTOMER_NOUDETTU="3",      // picked up
		CUSTOMER_VIRHE="-2";        // error in delivery

	public static final String // Reservation statuses
		RESERVATION_STATUS_WAITING = "0",
		RESERVATION_STATUS_TRIPSTARTED = "1",
		RESERVATION_STATUS_FINISHED = "2",
		RESERVATION_STATUS_NO_SHOW = "11";

	public static final int
		CAR_KEEP_CURRENT = -1,
		CAR_AVAILABLE = 0,
		CAR_OCCUPIED = 1,
		CAR_ON_BREAK = 2,
		CAR_IN_STATION = 3,
		CAR_ON_WAY_TO_CUSTOMER = 7;

	public static final int
		LOCATION_AREA = 0,
		LOCATION_POI = 1;

	static final String LOCATIONS_XML_FILE = "locations.xml"; // Filename of the locations database.

	private int carState = CAR_AVAILABLE;
	private volatile Thread locatorThread = null;
	private volatile boolean running = false;
	private boolean enteringStation = false;
	private Area currentArea = null;
	private Poi currentPoi = null;
	private String currentAreaSlot = null; // Current zone/area queue number.
	private boolean acceptingOrders = false;
	private LocationsContainer locationsManager;
	private Context context = null;
	private ApeComm comm = null;

	// Used for parsing XML returned by the server
	private XmlPullParserFactory xppfactory = null;
	private XmlPullParser xpp = null;

	// Status for 02Taksi
	private boolean accepting02TaksiOrders = false;

	// Handler for some events that needs to be shown to the user.
	// In other words this class is like a component that communicates
	// with the GUI.
	private ITdsHandler tdsEventHandler = null;


	public TDS(Context context, ApeComm comm) {
		this.comm = comm;
		this.context = context;
		locationsManager = new LocationsContainer();

		try {
			xppfactory = XmlPullParserFactory.newInstance();
			xppfactory.setNamespaceAware(false);
			xppfactory.setValidating(false);
			// If this fails, xpp stays null and every MyStatus message ends in the logged error.
			xpp = xppfactory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public void setTdsEventHandler(ITdsHandler tdsEventHandler) {
		this.tdsEventHandler = tdsEventHandler;
	}

	public void start() {
		// running must be true before the locator thread starts, or its loop exits at once.
		running = true;
		// Locations load before the thread starts polling POIs and areas.
		loadLocations();
		tdsOrderHandler();
		myStatusHandler();
		log.debug("TDS initialized.");
		runLocatorThread();
	}

	public void fetchLocations() {
		// The handler is set before the request so the update reply reloads the file.
		comm.setLocationsUpdateHandler(new IApeCommHandler() {
			@Override
			public void handleLocationsUpdate(String msg) {
				log.debug("Locations update received: " + msg);
				loadLocations();
			}
		});
		try {
			comm.getLocationsXml(this.getLocationsVersion());
		} catch (Exception e) {
			log.error("getLocationsXml", e);
		}
	}

	public void loadLocations() {
		InputStream fis = null;
		try {
			log.info("** TDS loading locations db: " + LOCATIONS_XML_FILE);
			fis = context.openFileInput(LOCATIONS_XML_FILE);
			locationsManager.loadLocationsXml(fis);
			log.info("Total POIs loaded: " + locationsManager.getNumPOIs());
			log.info("Total areas loaded: " + locationsManager.getNumAreas());
		} catch(Exception e) {
			log.error("Loading locations", e);
		} finally {
			try {
				// fis is null when opening failed; the empty catch also absorbs that case.
				fis.close();
			} catch(Exception e) {}
		}
	}

	public void setAccepting02Taksi(boolean accepting) throws ApeCommException {
		// The flag changes only when the send succeeds; if it throws, the old value stays.
		AppGlobals.Comm.get("apecomm0").sendAccept02Taksi(accepting);
		accepting02TaksiOrders = accepting;
	}

	public boolean isAccepting02TaksiOrders() {
		return accepting02TaksiOrders;
	}

	private void runLocatorThread() {
		locatorThread = new Thread(new Runnable() {
			int cnt = 0;

			public void run() {
				log.debug("LocatorThread started");
				// A thread replaced by a later start() ends too, so a quick stop()+start()
				// never leaves two threads polling.
				while (running && locatorThread == Thread.currentThread()) {
					try {
						// Polls every 5 s; the check after the sleep keeps a stop() or a restart
						// during the sleep from running one more pass.
						Thread.sleep(5000);
						cnt++;
						if (!running || locatorThread != Thread.currentThread()) break;

						// Get latest location into coordinate object.
						Coordinate coordinate = new Coordinate(ApeLocationService.latitude, ApeLocationService.longitude);

						// ***** PART 1: Handle possible POI instructing a car to report availability. *****
						Poi poi = locationsManager.runPoiTest(coordinate);
						if (poi != null && acceptingOrders) {
							// currentPoi is set only by setEnterStation, so a POI counts as
							// entered only after the user confirms it.
							if (currentPoi == null || currentPoi.id != poi.id) {
							    log.debug(String.format("Enter POI: %s at range %.3f", poi.name, poi.resultRange));
								// enteringStation marks a prompt awaiting the user's answer, so
								// the same POI is not offered again each tick. setEnterStation or
								// leaving clears it.
								if (!enteringStation) {
									enterStation(poi);
									enteringStation = true;
								}
							}
						} else {
							// This branch also runs while orders are not accepted, so turning
							// acceptance off leaves the current POI.
							if (currentPoi != null) {
								leaveStation();
							}
							// Tells the GUI to close a prompt that is still open for a POI the car
							// has left.
							if (enteringStation && tdsEventHandler != null)
								tdsEventHandler.tds_handleLeaveStation();
							enteringStation = false;
						}

						// ***** PART 2: Handle possible zone/area instructing a car to report availability. *****
						Area area = locationsManager.runAreaTest(coordinate);
						// A null area result leaves currentArea unchanged, so the last area is
						// kept outside all areas.
						if (area != null) {
							if (currentArea == null || currentArea.getId() != area.getId()) {
								enterArea(area);
							}
						}

						// Every fourth tick, so MyStatus is requested about every 20 s (4 × 5 s).
						if (cnt % 4 == 0)
							AppGlobals.Comm.get("apecomm0").getMyStatus();

					} catch (ApeCommException e) {
					    Log.d(TAG, "runLocatorThread: " + e.getMessage());
					} catch (Exception e) {
					    log.error("runLocatorThread: ", e);
					}
				}

				Log.d(TAG, "LocatorThread ends.");
			}
		});

		locatorThread.start();
	}

	// Enter a POI (point of interest) and show it.
	protected void enterStation(final Poi passedPoi) {
	    Log.d(TAG, "enterStation? " + passedPoi);
	    ITdsHandler handler = tdsEventHandler;
	    if(handler != null)
		    handler.tds_handleEnterStation(passedPoi);
	}

	// Leave a POI (point of interest).
	protected void leaveStation() {
		log.debug("Leave POI: " + currentPoi);
		currentPoi = null;
		enteringStation = false;

		// Keep an occupied or en-route state, otherwise reflect order acceptance.
		if (getCarState() != CAR_OCCUPIED && getCarState() != CAR_ON_WAY_TO_CUSTOMER)
            setCarState(isAcceptingOrders() ? CAR_AVAILABLE : CAR_ON_BREAK);

		try {
			// Every connection gets the new state at once; a failed send is logged and the other
			// connections and the area update still run.
			for (ApeComm comm : AppGlobals.Comm.values()) {
				try {
					comm.sendWaypoint(ApeLocationService.latitude, ApeLocationService.longitude,
							AppGlobals.TDS != null ? AppGlobals.TDS.getCarState() : TDS.CAR_AVAILABLE,
							ApeLocationService.currentSpeed, ApeLocationService.bearing);
					comm.sendRtIPOSG(ApeLocationService.latitude, ApeLocationService.longitude, ApeLocationService.currentSpeed, ApeLocationService.bearing);
				} catch(Exception e) {
					log.warn("leaveStation waypoint: " + e.getMessage());
				}
			}
			Log.d("waypoint", "waypoint sent. speed: " + ApeLocationService.currentSpeed + ", state: " + AppGlobals.TDS.getCarState());
		} catch(Exception e) {}

		try {
			sendAreaUpdateToServer();
		} catch (Exception e) {
			log.warn("leaveStation: " + e.getMessage());
		}
	}

	protected void enterArea(Area a) throws ApeCommException {
		currentArea = a;
		if (acceptingOrders) {
			log.debug("Enter Area: " + currentArea.getId() + " " + currentArea.getName());
			sendAreaUpdateToServer();
		}
	}

	// Process a tds order received from server.
	private void tdsOrderHandler() {
		comm.setTdsOrderHandler(new IApeCommHandler() {
			@Override
			public void handleTdsOrder(String msg) {
				// Accepting an order stops order acceptance, which also reports (0, 0) to the
				// server, before the GUI is told.
				log.debug(msg);
				setAcceptingOrders(false);
				if(tdsEventHandler != null)
					tdsEventHandler.tds_handleOrderAccept(msg);
			}
		});
	}

	/** Parses MyStatus messages from the server. */
	private void myStatusHandler() {
		comm.setMyStatusHandler(new IApeCommHandler() {
			private void handleAreaQueueItem(String s) {
				currentAreaSlot = s;
				Log.d(TAG, "aq slot: " + currentAreaSlot);
			}

			private void handleReservationItem(String s) {
				Log.d(TAG, "locname: " + s);
			}

			public void handleMyStatus(String s) {
				try {
					StringReader sr = new StringReader(s);
					// The one parser is reused for each message; setInput(null) below drops the
					// reader.
					xpp.setInput(sr);
					int eventType = xpp.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("aqslot")) {
							// nextText returns the element's text and moves the parser to its end
							// tag.
							handleAreaQueueItem(xpp.nextText());
						} else if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("locationName")) {
							handleReservationItem(xpp.nextText());
						}
						eventType = xpp.next();
					}

					xpp.setInput(null);
					sr.close();
				} catch (Exception e) {
					Log.e(TAG, "myStatusHandler error", e);
				}
			}
		});
	}

	public void stop() {
		comm.setTdsOrderHandler(null);
		// The locator thread sees this after its current sleep and ends.
		running = false;
		tdsEventHandler = null;
		log.debug("TDS stopped.");
	}

	public boolean isLocationsReady() {
		return locationsManager.isLocationsReady();
	}

	public String getCurrentLocationName() {
		String loc = null;
		if (currentPoi != null) {
			Coordinate c1 = new Coordinate(ApeLocationService.latitude, ApeLocationService.longitude);
			// rangeTo gives kilometres, e.g. 0.25 km is shown as "250 m".
			int dist = (int)(currentPoi.rangeTo(c1) * 1000.0f); // km -> m
			loc = String.format("%s (%d m)", currentPoi.name, dist);
		} else if (currentArea != null) {
			loc = currentArea.name;
		} else {
			loc = "Ei alueella";
		}

		// The queue slot is shown only while accepting orders, since it is cleared whenever
		// acceptance changes.
		if (acceptingOrders && currentAreaSlot != null)
			loc = String.format("%s, %s.", loc, currentAreaSlot);

		return loc;
	}

	public boolean isAcceptingOrders() {
		return acceptingOrders;
	}

	public void setAcceptingOrders(boolean status) {
		try {
			acceptingOrders = status;
			sendAreaUpdateToServer();
		} catch (Exception e) {
			log.error("setAcceptingOrders", e);
		}
	}

	/**
	 * Order of choice: not accepting sends (0, 0), then a POI wins over an area. With neither,
	 * nothing is sent.
	 */
	public void sendAreaUpdateToServer() throws ApeCommException {
		// The queue number belongs to the old registration; a new one arrives in an aqslot element
		// of MyStatus.
		currentAreaSlot = null; // Reset slot

		if (acceptingOrders == false) {
			AppGlobals.Comm.get("apecomm0").sendAcceptTds(0, 0);
		}
		else if (currentPoi != null) {
			AppGlobals.Comm.get("apecomm0").sendAcceptTds(currentPoi.id, 0);
		} else if (currentArea != null) {
			AppGlobals.Comm.get("apecomm0").sendAcceptTds(0, currentArea.getId());
		}
	}

	public String getLocationsVersion() {
		return locationsManager.getVersionString();
	}

	public void setEnterStation(Poi passedPoi) {
		// Clears the pending prompt; the passed POI becomes current and is reported to the server.
		enteringStation = false;
		log.debug("enterStation? answer: " + passedPoi);
		this.currentPoi = passedPoi;
		try {
			sendAreaUpdateToServer();
		} catch (Exception e) {
			log.error("setEnterStation: " + e.getMessage());
		}
	}

	public int getCarState() {
		return carState;
	}

	public void setCarState(int carState) {
		Log.wtf(TAG, "VEHICLE STATE " + carState);
		this.carState = carState;
	}
}

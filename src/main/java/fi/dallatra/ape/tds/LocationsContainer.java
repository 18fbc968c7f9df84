package fi.dallatra.ape.tds;

/*
 * The locations database: the stations (POIs) and areas of the dispatch server.
 *
 * The server sends it as LOCATIONS (base64 of the gzipped file), ApeComm writes it to the private
 * file locations.xml and TDS loads it from there. Its version goes back to the server in
 * GETLOCATIONS_NODTD, so the server sends the file again only when it has a newer one.
 *
 * Format (UTF-8; coordinates are WGS84 decimal degrees with a dot):
 *
 *   <?xml version="1.0" encoding="UTF-8"?>
 *   <Locations version="2024-05-01-1">
 *     <Poi id="101" name="Asema Keskusta" lat="60.98270" lon="25.66120" radius="150"/>
 *     <Area id="1" name="Keskusta">
 *       <Point lat="60.9900" lon="25.6400"/>
 *       <Point lat="60.9900" lon="25.6850"/>
 *       <Point lat="60.9750" lon="25.6850"/>
 *       <Point lat="60.9750" lon="25.6400"/>
 *     </Area>
 *   </Locations>
 *
 * - Locations: version is any text without a line break; it is sent back as it is.
 * - Poi: a station; id is an int (sent in SETLOCATION), radius is in metres.
 * - Area: a polygon of at least three Point elements in drawing order; the last point joins the
 *   first. id is an int (sent in SETLOCATION).
 * Other elements and attributes are ignored. A file that breaks these rules is refused as a whole
 * and the locations loaded before stay in use.
 */

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LocationsContainer {
	// Replaced as a whole by loadLocationsXml, so the locator thread always sees one complete file.
	private volatile List<Poi> pois = Collections.emptyList();
	private volatile List<Area> areas = Collections.emptyList();
	private volatile String versionString = "0";
	private volatile boolean locationsReady = false;

	public LocationsContainer() {
	}

	/**
	 * Reads a locations file in the format described at the top of this file. Throws when the
	 * file is malformed; the earlier locations then stay.
	 */
	public void loadLocationsXml(InputStream in) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(in, "UTF-8");

		List<Poi> newPois = new ArrayList<Poi>();
		List<Area> newAreas = new ArrayList<Area>();
		String newVersion = null;

		ArrayList<Coordinate> areaPoints = null;
		int areaId = 0;
		String areaName = null;

		int event = xpp.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String tag = xpp.getName();
				if (tag.equals("Locations")) {
					newVersion = xpp.getAttributeValue(null, "version");
				} else if (tag.equals("Poi")) {
					Coordinate centre = new Coordinate(
							Double.parseDouble(requiredAttribute(xpp, "lat")),
							Double.parseDouble(requiredAttribute(xpp, "lon")));
					newPois.add(new Poi(
							Integer.parseInt(requiredAttribute(xpp, "id")),
							requiredAttribute(xpp, "name"),
							centre,
							Double.parseDouble(requiredAttribute(xpp, "radius")) / 1000.0));
				} else if (tag.equals("Area")) {
					areaId = Integer.parseInt(requiredAttribute(xpp, "id"));
					areaName = requiredAttribute(xpp, "name");
					areaPoints = new ArrayList<Coordinate>();
				} else if (tag.equals("Point") && areaPoints != null) {
					areaPoints.add(new Coordinate(
							Double.parseDouble(requiredAttribute(xpp, "lat")),
							Double.parseDouble(requiredAttribute(xpp, "lon"))));
				}
			} else if (event == XmlPullParser.END_TAG && xpp.getName().equals("Area")) {
				if (areaPoints == null || areaPoints.size() < 3)
					throw new Exception("Area " + areaId + " has fewer than 3 points");
				newAreas.add(new Area(areaPoints, areaId, areaName));
				areaPoints = null;
			}
			event = xpp.next();
		}

		if (newVersion == null || newVersion.isEmpty())
			newVersion = "0";

		pois = Collections.unmodifiableList(newPois);
		areas = Collections.unmodifiableList(newAreas);
		versionString = newVersion;
		locationsReady = true;
	}

	private static String requiredAttribute(XmlPullParser xpp, String name) throws Exception {
		String value = xpp.getAttributeValue(null, name);
		if (value == null)
			throw new Exception("Locations: <" + xpp.getName() + "> without " + name + " (line " + xpp.getLineNumber() + ")");
		return value;
	}

	public int getNumPOIs() {
		return pois.size();
	}

	public int getNumAreas() {
		return areas.size();
	}

	/**
	 * The nearest station whose radius holds the position, with resultRange set to its distance
	 * in km; null when the position is at no station.
	 */
	public Poi runPoiTest(Coordinate position) {
		Poi nearest = null;
		double nearestRange = Double.MAX_VALUE;
		for (Poi poi : pois) {
			double range = poi.rangeTo(position);
			if (range <= poi.radius && range < nearestRange) {
				nearest = poi;
				nearestRange = range;
			}
		}
		if (nearest != null)
			nearest.resultRange = nearestRange;
		return nearest;
	}

	/**
	 * The first area (in file order) that holds the position; null when it is in none.
	 */
	public Area runAreaTest(Coordinate position) {
		for (Area area : areas) {
			if (area.IsInArea(position))
				return area;
		}
		return null;
	}

	public boolean isLocationsReady() {
		return locationsReady;
	}

	/**
	 * The version of the loaded file, "0" before any file has loaded.
	 */
	public String getVersionString() {
		return versionString;
	}
}

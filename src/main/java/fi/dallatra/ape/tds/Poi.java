package fi.dallatra.ape.tds;

/**
 * A station (point of interest): the car may check in to it while it is within radius of the
 * centre. The id is the one the server knows and is sent back in SETLOCATION.
 */
public class Poi {
	private static final double EARTH_RADIUS_KM = 6371.0;

	public int id;
	public String name;
	public Coordinate centre;
	// Kilometres, like rangeTo. The locations file gives it in metres.
	public double radius;
	// Distance in km from the position of the last runPoiTest that returned this station.
	public double resultRange;

	public Poi(int id, String name, Coordinate centre, double radius) {
		this.id = id;
		this.name = name;
		this.centre = centre;
		this.radius = radius;
	}

	/**
	 * Great-circle (haversine) distance in kilometres from the centre to the given position.
	 */
	public double rangeTo(Coordinate c) {
		double lat1 = Math.toRadians(centre.N);
		double lat2 = Math.toRadians(c.N);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(c.E - centre.E);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@Override
	public String toString() {
		return "Poi " + id + " " + name + " " + centre + " r=" + Math.round(radius * 1000) + " m";
	}
}

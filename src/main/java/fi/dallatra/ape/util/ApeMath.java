package fi.dallatra.ape.util;

public class ApeMath {

	/**
	 * Mean radius of the Earth in kilometres.
	 */
	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * Great-circle distance between two points given in decimal degrees (haversine formula).
	 * @return the distance in kilometres
	 */
	public static float getGpsDistance(float lat1, float lon1, float lat2, float lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return (float) (EARTH_RADIUS_KM * c);
	}
}

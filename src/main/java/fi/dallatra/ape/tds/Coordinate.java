package fi.dallatra.ape.tds;

/**
 * A WGS84 position in decimal degrees: N is the latitude and E the longitude.
 * Area writes the fields directly, also with infinities for its bounding box.
 */
public class Coordinate {
	public double N;
	public double E;

	public Coordinate() {
	}

	public Coordinate(double N, double E) {
		this.N = N;
		this.E = E;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "(%.6f, %.6f)", N, E);
	}
}

package fi.dallatra.ape;

import java.io.Serializable;

/**
 * Number of a travel or payment event. Id is the running number of this car; FullId is the form
 * printed on receipts and sent to the server, "carId/Id" plus an optional suffix ("H" for a
 * refund), e.g. "12/345" or "12/345H".
 */
public class ID implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Id;
	public String FullId;

	public ID(int carId, int id) {
		this(carId, id, "");
	}

	public ID(int carId, int id, String suffix) {
		Id = id;
		FullId = carId + "/" + id + suffix;
	}

	@Override
	public String toString() {
		return FullId;
	}
}

package fi.dallatra.ape.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * A length of time in seconds. FeeCounter keeps the trip time in one, so it is Serializable.
 */
public class TimeSpan implements Serializable {

	private static final long serialVersionUID = 1L;

	private float seconds;

	/**
	 * A zero length of time.
	 */
	public TimeSpan() {
		seconds = 0f;
	}

	public static TimeSpan FromHours(float hours) {
		TimeSpan ts = new TimeSpan();
		ts.seconds = hours * 3600f;
		return ts;
	}

	public static TimeSpan FromSeconds(float seconds) {
		TimeSpan ts = new TimeSpan();
		ts.seconds = seconds;
		return ts;
	}

	public void addSeconds(float seconds) {
		this.seconds += seconds;
	}

	public float TotalSeconds() {
		return seconds;
	}

	/**
	 * Whole seconds; a started second is not counted.
	 */
	private long wholeSeconds() {
		return (long) Math.floor(seconds);
	}

	/**
	 * Clock form for the meter screen, e.g. 1 h 5 min 7 s gives "1:05:07".
	 */
	public String toStringDisplay() {
		long s = wholeSeconds();
		return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	/**
	 * Written form for receipts, e.g. "1 h 05 min 07 s", or "5 min 07 s" below an hour.
	 */
	public String toStringDisplayLong() {
		long s = wholeSeconds();
		if (s >= 3600)
			return String.format(Locale.ROOT, "%d h %02d min %02d s", s / 3600, (s / 60) % 60, s % 60);
		return String.format(Locale.ROOT, "%d min %02d s", s / 60, s % 60);
	}

	@Override
	public String toString() {
		return toStringDisplay();
	}
}

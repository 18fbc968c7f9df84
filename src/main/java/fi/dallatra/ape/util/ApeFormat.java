/*
 * Factory methods that build number and date formatters with fixed patterns for money, distances,
 * minutes, dates and clock times, plus two small string helpers for durations and XML text. Each
 * call returns a new formatter, so callers never share one instance's formatting or parsing state.
 */
package fi.dallatra.ape.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class ApeFormat {

	public static NumberFormat moneyFormat() {
		// DecimalFormat rounds half-even by default, so 3.125 prints as 3.12, and the decimal
		// separator follows the default locale.
		return new DecimalFormat("0.00");
	}
	
	public static NumberFormat kilometerFormat() {
		return new DecimalFormat("0.0 'km'");
	}
	
	public static NumberFormat kilometerFormatNoSpace2dec() {
		return new DecimalFormat("0.00'km'");
	}
	
	public static NumberFormat minutesFormatNoSpace2dec() {
		return new DecimalFormat("0.00'min'");
	}
	
	public static SimpleDateFormat dateTimeFormat() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm");
	}
	
	public static SimpleDateFormat dateTimeNoYearFormat() {
		return new SimpleDateFormat("dd.MM. HH:mm");
	}
	
	public static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("dd.MM.yyyy");
	}
	
	public static SimpleDateFormat sqlDateTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	public static SimpleDateFormat sqlDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}
	
	public static SimpleDateFormat clockFormat() {
		return new SimpleDateFormat("HH:mm");
	}

	public static String secondsToMMSS(float seconds) {
		// The cast truncates toward zero: 125.7 becomes 125, which gives "2 min 5 s".
		int s = (int)seconds;
		int m = s / 60;
		int rs = s % 60;
		return String.format("%d min %d s", m, rs);
	}
	
	public static String escapeXml(String in) {
		return "<![CDATA["+in+"]]>";
	}
	
}

/*
 * Supplies VAT percentages as BigDecimal: 24 for fees, 10 for extras and 0 for the zero rate.
 */
package fi.dallatra.ape;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

public class Alv {

	static final GregorianCalendar TaxChangeDate = new GregorianCalendar(2012, 12, 31);

	/**
	 * Get current fee VAT
	 * @return percentage as BigDecimal
	 */
	public static BigDecimal getAlv2() {
		Date current = new Date();
		// Both branches return 24, so the comparison with TaxChangeDate does not change the
		// result; getAlv1 behaves the same way with 10.
		if(current.after(TaxChangeDate.getTime()))
			return BigDecimal.valueOf(24.0);
		
		else return BigDecimal.valueOf(24.0);
	}
	
	/**
	 * Get current extras VAT
	 *@return percentage as BigDecimal
	 */
	public static BigDecimal getAlv1() {
		GregorianCalendar date = new GregorianCalendar(2012, 12, 31);
		Date current = new Date();
		if(current.after(TaxChangeDate.getTime()))
			return BigDecimal.valueOf(10.0);
		else return BigDecimal.valueOf(10.0);
		
	}
	
	public static BigDecimal getAlv0() {
		return BigDecimal.valueOf(0.0);
	}
}

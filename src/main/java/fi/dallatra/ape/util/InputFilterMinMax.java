package fi.dallatra.ape.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only edits after which the field holds a whole number from min to max. Deleting is
 * always allowed, so the field can be emptied and retyped.
 */
public class InputFilterMinMax implements InputFilter {

	private int min, max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// A deletion inserts nothing and is always let through.
		if (end == start)
			return null;
		// The text the field would hold after this edit.
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		try {
			int value = Integer.parseInt(result);
			if (value >= min && value <= max)
				return null;
		} catch (NumberFormatException e) {
			// not a whole number: rejected below
		}
		// Rejected: the edit inserts nothing and the old text stays.
		return dest.subSequence(dstart, dend);
	}
}

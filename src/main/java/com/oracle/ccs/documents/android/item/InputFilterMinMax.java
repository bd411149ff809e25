/*
 * Rejects edits to a text field that would leave a number outside the range between min and max.
 */
package com.oracle.ccs.documents.android.item;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

	private int min, max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}


	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// Builds the text the edit would produce, e.g. dest "12" with "3" typed at the end
			// gives 123; clearing the field gives "", which fails to parse and is rejected.
			int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length()));
			if (isInRange(min, max, input))
				return null;
		} catch (NumberFormatException nfe) {}
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// Both bounds are inclusive and may be given in either order, e.g. (10, 1) accepts 5.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}

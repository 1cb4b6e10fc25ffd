/*
 * Static rounding helper for displayed values.
 */
package com.quarivel.lightmeter.utils;

/**
 * Number formatting for display
 */
public class Formatting {

	/**
	 * Round to one decimal place, e.g. 12.345 to 12.3. NaN and infinities are returned as they are.
	 */
	public static double roundOneDecimal(double d) {
		// Math.round would turn NaN into 0 and infinities into the long limits, so they skip it.
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		return Math.round(d * 10) / 10.0;
	}
}

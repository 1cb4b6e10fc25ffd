/*
 * Pairs a shutter speed's display text with its length in seconds: value parses the text, toString
 * gives the text back unchanged, and compareTo orders and matches speeds by seconds alone, so
 * "1/2" and "0.5" count as the same speed.
 */
package com.quarivel.lightmeter.model;

/**
 * A shutter speed, kept as the text it was given in ("1/125", "0.5", "2") and its length in
 * seconds.
 */
public class Shutter implements Comparable<Shutter> {
	private String text;
	private double seconds;

	/**
	 * For Gson.
	 */
	public Shutter() {
	}

	/**
	 * @param text a fraction such as "1/125" or a number of seconds such as "0.5" or "2"
	 * @throws NumberFormatException when the text is neither
	 */
	public Shutter(String text) {
		this.text = text;
		// Seconds are parsed once, here; an object built by Gson keeps whatever seconds its JSON
		// holds, since the text is not parsed again.
		this.seconds = value(text);
	}

	/**
	 * @return the length of the exposure in seconds
	 */
	public double getSeconds() {
		return seconds;
	}

	/**
	 * Parse a fraction "a/b" or a plain number.
	 *
	 * @param s the text to parse
	 * @return its value
	 * @throws NumberFormatException when the text is neither
	 */
	public static Double value(String s) {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		// The limit -1 keeps empty trailing parts, so "1/" gives two parts and fails in
		// parseDouble rather than passing as "1"; "1/2/3" gives three parts and is rejected below.
		String[] parts = s.trim().split("/", -1);
		if (parts.length == 1) {
			return Double.parseDouble(parts[0]);
		}
		if (parts.length == 2) {
			// Division follows double rules: a zero divisor gives Infinity or NaN, not an
			// exception.
			return Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
		}
		throw new NumberFormatException(s);
	}

	@Override
	public int compareTo(Shutter another) {
		return Double.compare(seconds, another.seconds);
	}

	@Override
	public String toString() {
		return text;
	}
}

/*
 * Converts between lux, exposure settings and EV at ISO 100, taking base-2 logarithms as ratios of
 * natural logs.
 */
package com.quarivel.lightmeter.model;

/**
 * Exposure value arithmetic. EVs are given at ISO 100.
 */
public class EV {

	/**
	 * Convert a light level to an exposure value: 2.5 lux is 0 EV, and each doubling adds 1 EV.
	 *
	 * @param lux illuminance in lux
	 * @return the EV at ISO 100
	 */
	public static double luxToEV(double lux) {
		// For example, 10 lux gives log2(4) = 2 EV, and 0 lux gives negative infinity.
		return Math.log(lux / 2.5) / Math.log(2);
	}

	/**
	 * Convert an exposure value back to a light level, the reverse of luxToEV.
	 *
	 * @param ev the EV at ISO 100
	 * @return illuminance in lux
	 */
	public static double EVtoLux(double ev) {
		return 2.5 * Math.pow(2, ev);
	}

	/**
	 * Work out the EV (at ISO 100) of a scene exposed at the given settings.
	 *
	 * @param fstop the f-number, e.g. 16
	 * @param iso the ISO speed the exposure was made at
	 * @param shutter the exposure time
	 * @return the scene's EV at ISO 100
	 */
	public static double calc(double fstop, int iso, Shutter shutter) {
		// For example, f/8 at 1/125 s and ISO 400: log2(64·125) ≈ 12.97, minus log2(4) = 2, gives
		// about 10.97.
		return Math.log(fstop * fstop / shutter.getSeconds()) / Math.log(2) - Math.log(iso / 100.0) / Math.log(2);
	}
}

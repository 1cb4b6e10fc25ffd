/*
 * Builds the pick lists for the meter's settings: each getter starts from a fixed table, adds the
 * saved custom values not already present, and sorts ascending. getSavedCustomValues reads and
 * parses the JSON afresh on every call, so a saved change shows in the next list built, and each
 * call returns a new list.
 */
package com.quarivel.lightmeter.utils;

import com.google.gson.Gson;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.model.SavedCustomValues;
import com.quarivel.lightmeter.model.Shutter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The lists of ISOs, f-stops and shutter speeds to choose from: the standard third stops with the
 * user's saved custom values (the "savedCustomValues" preference) joined in, each sorted ascending.
 */
public class ValueListManager {

	private static final int[] ISOS = {25, 32, 40, 50, 64, 80, 100, 125, 160, 200, 250, 320, 400,
			500, 640, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6400};

	private static final double[] FSTOPS = {1.0, 1.1, 1.2, 1.4, 1.6, 1.8, 2.0, 2.2, 2.5, 2.8, 3.2,
			3.5, 4.0, 4.5, 5.0, 5.6, 6.3, 7.1, 8.0, 9.0, 10, 11, 13, 14, 16, 18, 20, 22, 25, 29, 32,
			36, 40, 45, 51, 57, 64};

	/**
	 * Kept as text so each Shutter shows the form written here; from 1/4 up the speeds are written
	 * as decimals.
	 */
	private static final String[] SHUTTERS = {"1/8000", "1/6400", "1/5000", "1/4000", "1/3200",
			"1/2500", "1/2000", "1/1600", "1/1250", "1/1000", "1/800", "1/640", "1/500", "1/400",
			"1/320", "1/250", "1/200", "1/160", "1/125", "1/100", "1/80", "1/60", "1/50", "1/40",
			"1/30", "1/25", "1/20", "1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "0.3", "0.4",
			"0.5", "0.6", "0.8", "1", "1.3", "1.6", "2", "2.5", "3.2", "4", "5", "6", "8", "10", "13",
			"15", "20", "25", "30"};

	/**
	 * @return the ISO speeds, 25 to 6400 in third stops plus the custom ISOs
	 */
	public static ArrayList<Integer> getISOList() {
		ArrayList<Integer> list = new ArrayList<>();
		for (int iso : ISOS) {
			list.add(iso);
		}
		for (Integer iso : getSavedCustomValues().isos) {
			// Integer equality, so a custom 100 already in the table is not added twice.
			if (!list.contains(iso)) {
				list.add(iso);
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * @return the f-numbers, f/1 to f/64 in third stops plus the custom f-stops
	 */
	public static ArrayList<Double> getFStopList() {
		ArrayList<Double> list = new ArrayList<>();
		for (double fstop : FSTOPS) {
			list.add(fstop);
		}
		for (Double fstop : getSavedCustomValues().fstops) {
			// Double equality: a custom 5.6 matches the table's 5.6, while a value differing in
			// any digit, such as 5.7, is added.
			if (!list.contains(fstop)) {
				list.add(fstop);
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * @return the shutter speeds, 1/8000 to 30 seconds in third stops plus the custom speeds
	 */
	public static ArrayList<Shutter> getShutterList() {
		ArrayList<Shutter> list = new ArrayList<>();
		for (String shutter : SHUTTERS) {
			list.add(new Shutter(shutter));
		}
		for (Shutter custom : getSavedCustomValues().shutters) {
			boolean found = false;
			for (Shutter shutter : list) {
				// Matched by seconds, not text: a custom "1/2" equals the table's "0.5" and is
				// dropped, while "1/3" (0.333 s) differs from "0.3" and is added.
				if (shutter.compareTo(custom) == 0) {
					found = true;
					break;
				}
			}
			if (!found) {
				list.add(custom);
			}
		}
		Collections.sort(list);
		return list;
	}

	private static SavedCustomValues getSavedCustomValues() {
		String saved = LightMeterTools.preferences.getString("savedCustomValues", null);
		// With no preference saved, or when Gson yields null, an empty set is used so the getters
		// always have lists to loop over.
		SavedCustomValues values = saved == null ? null : new Gson().fromJson(saved, SavedCustomValues.class);
		if (values == null) {
			values = new SavedCustomValues();
		}
		return values;
	}
}

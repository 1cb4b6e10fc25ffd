/*
 * Plain holder that Gson fills from JSON; a list missing from the JSON stays empty, since Gson
 * builds the object through its default constructor.
 */
package com.quarivel.lightmeter.model;

import java.util.ArrayList;

/**
 * The user's own values, kept as JSON (Gson) in the "savedCustomValues" preference
 */
public class SavedCustomValues {
	public ArrayList<Double> fstops = new ArrayList<>();
	public ArrayList<Integer> isos = new ArrayList<>();
	public ArrayList<Shutter> shutters = new ArrayList<>();
	public ArrayList<Double> nds = new ArrayList<>();
}

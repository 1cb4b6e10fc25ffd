/*
 * Keeps one exposure in step with the EV that a meter reports. The meter's callback stores ev and
 * calls updateExposure. updateExposure shifts the EV to the chosen ISO, derives the free setting
 * from the picked one, and redraws all four views. The lifecycle sets things up in order:
 * onCreateView binds the views and the pickers, onActivityCreated loads the value lists before the
 * first update, and onStart (or setMeter once resumed) puts the meter fragment into meterFrame.
 * While the fragment is resumed it takes the volume keys from ActivityMain and uses them to step
 * the picked value.
 */
package com.quarivel.lightmeter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivel.lightmeter.model.Shutter;
import com.quarivel.lightmeter.utils.Dialog;
import com.quarivel.lightmeter.utils.Formatting;
import com.quarivel.lightmeter.utils.ValueListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>FragmentLightMeter</h2>
 * <p/>
 * The light meter screen: shows a meter (a FragmentMeter) in its frame and, for the last EV the
 * meter reported, the exposure: EV, shutter speed, f-stop and ISO.
 * <p/>
 * Mode 1: the user picks the f-stop and the shutter speed is computed. Mode 2: the user picks the
 * shutter speed and the f-stop is computed. The ISO is picked in both. A computed value snaps to
 * the nearest entry of its list. A bare FragmentLightMeter meters with the light sensor;
 * subclasses set their own meter after onActivityCreated.
 */
public class FragmentLightMeter extends Fragment implements VolumeCallbackInterface {

	/**
	 * This is set from getActivity in onCreateView, and the pickers use it, so they depend on the
	 * view having been created.
	 */
	protected Context context;
	protected String METER;

	View rootView;
	TextView evView;
	TextView shutterView;
	TextView fView;
	TextView isoView;

	//the meter shown in our frame
	FragmentMeter meter;

	//last EV the meter reported (at ISO 100)
	double ev = 0;
	/**
	 * The mode starts at 1, so at first the f-stop 8 is the picked value and the shutter speed is
	 * computed.
	 */
	int mode = 1;
	double fstop = 8;
	/**
	 * These are starting picks. onActivityCreated snaps iso to its list and, in mode 1, snaps the
	 * shutter through updateExposure.
	 */
	Shutter shutter = new Shutter("1/125");
	int iso = 100;

	//values to choose from, each sorted ascending
	ArrayList<Double> fstops = new ArrayList<>();
	/**
	 * These empty lists are replaced in loadLists. While they are empty, nearest returns -1 and
	 * updateExposure keeps the current values.
	 */
	ArrayList<Shutter> shutters = new ArrayList<>();
	ArrayList<Integer> isos = new ArrayList<>();

	/**
	 * Takes each EV from the meter and recomputes the shown exposure
	 */
	protected FragmentMeter.LightMeterCallback defaultCallback = new FragmentMeter.LightMeterCallback() {
		@Override
		public void EVChanged(double ev) {
			// The value is stored before updateExposure runs, because updateExposure reads the
			// field, not this argument.
			FragmentLightMeter.this.ev = ev;
			updateExposure();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		// This is reset on every view creation. Subclasses overwrite it in onActivityCreated,
		// which comes later.
		METER = "Sensor";
		rootView = inflater.inflate(R.layout.fragment_light_meter, container, false);

		evView = (TextView) rootView.findViewById(R.id.evView);
		shutterView = (TextView) rootView.findViewById(R.id.shutterView);
		fView = (TextView) rootView.findViewById(R.id.fView);
		isoView = (TextView) rootView.findViewById(R.id.isoView);

		fView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFStop();
			}
		});
		shutterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickShutter();
			}
		});
		isoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickISO();
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lists are loaded first, so that updateExposure below snaps to real entries rather
		// than finding empty lists.
		loadLists();
		updateExposure();

		//a bare light meter uses the light sensor; subclasses set their own meter
		if (getClass() == FragmentLightMeter.class) {
			// A meter already made for this fragment instance is reused rather than replaced.
			if (meter == null) {
				meter = new FragmentMeterSensor();
				meter.setCallback(defaultCallback);
			}
			setMeter(meter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//take the volume keys while shown
		if (getActivity() instanceof ActivityMain) {
			((ActivityMain) getActivity()).setVolumeCallbackInterface(this);
		}
	}

	@Override
	public void onPause() {
		// The listener is cleared before super.onPause, so no key press reaches a screen that is
		// no longer resumed.
		if (getActivity() instanceof ActivityMain) {
			((ActivityMain) getActivity()).setVolumeCallbackInterface(null);
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// This puts into the frame a meter that was set before the fragment started, because
		// setMeter adds it right away only when the fragment is resumed.
		showMeter();
	}

	@Override
	public void onDestroyView() {
		// The meter lives in the activity's FragmentManager but shows inside our view, so when this
		// fragment is taken away its meter goes with it (and stops metering).
		FragmentManager fragmentManager = getFragmentManager();
		// isRemoving limits this to the fragment being taken away. A destroyed FragmentManager is
		// skipped, and commitAllowingStateLoss lets the removal run after state has been saved.
		if (isRemoving() && fragmentManager != null && !fragmentManager.isDestroyed()) {
			// Whatever fragment sits in meterFrame is removed, not only this.meter.
			Fragment inFrame = fragmentManager.findFragmentById(R.id.meterFrame);
			if (inFrame != null) {
				fragmentManager.beginTransaction().remove(inFrame).commitAllowingStateLoss();
			}
		}
		super.onDestroyView();
	}

	/**
	 * Show a meter in this screen's frame. It is added to the activity's FragmentManager, so
	 * activity results handed to the activity's fragments reach it. It goes in once this fragment
	 * has started, so a screen taken away before then (as on a restore) leaves no meter without
	 * its frame.
	 *
	 * @param meter the meter, whose callback should be defaultCallback
	 */
	public void setMeter(FragmentMeter meter) {
		this.meter = meter;
		if (isResumed()) {
			showMeter();
		}
	}

	private void showMeter() {
		// isAdded prevents a second transaction for a meter that is already placed, for example
		// when onStart runs again after a stop.
		if (meter != null && !meter.isAdded()) {
			// replace swaps out any fragment already in the frame, so only one meter is shown at a
			// time.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.meterFrame, meter).commit();
		}
	}

	/**
	 * @return the last EV the meter reported
	 */
	public double getEV() {
		return ev;
	}

	/**
	 * @return 1 when the f-stop is picked and the shutter speed computed, 2 when the shutter speed
	 * is picked and the f-stop computed
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode 1 to pick the f-stop and compute the shutter speed, 2 to pick the shutter speed
	 * and compute the f-stop
	 */
	public void setMode(int mode) {
		this.mode = mode;
		// Recomputes at once, so the computed value follows the new mode.
		updateExposure();
	}

	@Override
	public void volumeUp() {
		step(1);
	}

	@Override
	public void volumeDown() {
		step(-1);
	}

	/**
	 * Move the picked value (f-stop in mode 1, shutter speed in mode 2) along its list
	 */
	private void step(int direction) {
		if (mode == 1) {
			// nearest finds the position of the current value, even if that value is between
			// entries, and direction moves it one entry. A step past either end is ignored and the
			// value stays.
			int i = nearest(fstops, fstop) + direction;
			if (i >= 0 && i < fstops.size()) {
				fstop = fstops.get(i);
			}
		} else {
			// Shutters are compared by their seconds because nearest works on doubles.
			int i = nearest(seconds(shutters), shutter.getSeconds()) + direction;
			if (i >= 0 && i < shutters.size()) {
				shutter = shutters.get(i);
			}
		}
		// This runs even when nothing moved, so the computed value and the display are always
		// refreshed.
		updateExposure();
	}

	/**
	 * Load the values to choose from, the ISOs within the iso_min and iso_max preferences
	 */
	private void loadLists() {
		SharedPreferences prefs = LightMeterTools.preferences;
		// The preferences hold strings, so they are parsed here. The defaults apply when a key is
		// missing.
		int isoMin = Integer.parseInt(prefs.getString("iso_min", "25"));
		int isoMax = Integer.parseInt(prefs.getString("iso_max", "6400"));

		fstops = ValueListManager.getFStopList();
		shutters = ValueListManager.getShutterList();
		isos = new ArrayList<>();
		for (Integer i : ValueListManager.getISOList()) {
			// Both ends are inclusive: with the defaults, 25 and 6400 stay in the list when
			// present.
			if (i >= isoMin && i <= isoMax) {
				isos.add(i);
			}
		}

		// The current ISO snaps to the nearest kept entry, or to the end of the range it lies
		// beyond. When no ISO is in range, i is -1 and iso is left as it was.
		int i = nearest(isoValues(), iso);
		if (i >= 0) {
			iso = isos.get(i);
		}
	}

	/**
	 * Compute the value not picked from the EV, ISO and picked value, and show them all
	 */
	void updateExposure() {
		//the EV at our ISO
		double es = ev + Math.log(iso / 100.0) / Math.log(2);
		// Mode 1 solves t = N²/2^es. For example, ev 12 at ISO 400 gives es = 14, and f/8 then
		// gives 64/16384 ≈ 0.0039 s, which snaps to the nearest listed speed.
		if (mode == 1) {
			int i = nearest(seconds(shutters), fstop * fstop / Math.pow(2, es));
			// A result of -1 means an empty list or a NaN target, and the previous shutter is
			// kept.
			if (i >= 0) {
				shutter = shutters.get(i);
			}
		} else {
			// Mode 2 solves N = √(t·2^es). For example, 1/125 s at es 13 gives √65.5 ≈ 8.1, which
			// snaps to the nearest listed f-stop.
			int i = nearest(fstops, Math.sqrt(shutter.getSeconds() * Math.pow(2, es)));
			if (i >= 0) {
				fstop = fstops.get(i);
			}
		}

		evView.setText(Formatting.roundOneDecimal(ev) + " EV");
		shutterView.setText(shutter + " s");
		fView.setText(formatFStop(fstop));
		isoView.setText("ISO " + iso);
		//the picked value is bold
		fView.setTypeface(null, mode == 1 ? Typeface.BOLD : Typeface.NORMAL);
		shutterView.setTypeface(null, mode == 2 ? Typeface.BOLD : Typeface.NORMAL);
	}

	private void pickFStop() {
		ArrayList<String> items = new ArrayList<>();
		for (Double f : fstops) {
			items.add(formatFStop(f));
		}
		// The list opens at the entry nearest the current f-stop, which may itself be a snapped,
		// computed value.
		Dialog.SpinnerSelect(context, context.getString(R.string.fstop), items, nearest(fstops, fstop), new Dialog.SetValueCallback() {
			@Override
			public void setValue(int position) {
				fstop = fstops.get(position);
				// setMode also recomputes, so the shutter follows the new f-stop at once.
				setMode(1);
			}
		});
	}

	private void pickShutter() {
		ArrayList<String> items = new ArrayList<>();
		for (Shutter s : shutters) {
			items.add(s + " s");
		}
		Dialog.SpinnerSelect(context, context.getString(R.string.dialog_shutter_speed), items, nearest(seconds(shutters), shutter.getSeconds()), new Dialog.SetValueCallback() {
			@Override
			public void setValue(int position) {
				shutter = shutters.get(position);
				// From here on the mode is 2, and the f-stop is recomputed from this shutter.
				setMode(2);
			}
		});
	}

	private void pickISO() {
		ArrayList<String> items = new ArrayList<>();
		for (Integer i : isos) {
			items.add("ISO " + i);
		}
		Dialog.SpinnerSelect(context, context.getString(R.string.dialog_iso_speed), items, nearest(isoValues(), iso), new Dialog.SetValueCallback() {
			@Override
			public void setValue(int position) {
				iso = isos.get(position);
				// The mode stays as it was, and only the computed value moves for the new ISO.
				updateExposure();
			}
		});
	}

	/**
	 * @return an f-stop as shown, e.g. "f/16" or "f/5.6"
	 */
	static String formatFStop(double f) {
		// The equality with Math.rint holds only for whole numbers, so 11.0 drops its ".0". Any
		// other value prints as Double's own text.
		if (f == Math.rint(f)) {
			return "f/" + (long) f;
		}
		return "f/" + f;
	}

	/**
	 * Returns the seconds in list order, so positions returned by nearest index the shutter list
	 * directly.
	 */
	private static ArrayList<Double> seconds(List<Shutter> list) {
		ArrayList<Double> values = new ArrayList<>();
		for (Shutter s : list) {
			values.add(s.getSeconds());
		}
		return values;
	}

	/**
	 * Returns the ISOs as doubles in the same order as isos, so positions returned by nearest
	 * index isos directly.
	 */
	private ArrayList<Double> isoValues() {
		ArrayList<Double> values = new ArrayList<>();
		for (Integer i : isos) {
			values.add(i.doubleValue());
		}
		return values;
	}

	/**
	 * Find the entry nearest a value, measured in stops; beyond either end of the list, that end.
	 *
	 * @param values ascending list
	 * @param target the value to match
	 * @return the entry's position, or -1 when the list is empty or the target is NaN
	 */
	private static int nearest(List<Double> values, double target) {
		if (values.isEmpty() || Double.isNaN(target)) {
			return -1;
		}
		int last = values.size() - 1;
		// The end checks are needed for infinite targets, because in the loop every log distance
		// would be infinite and the result would always be 0.
		if (target <= values.get(0)) {
			return 0;
		}
		if (target >= values.get(last)) {
			return last;
		}
		int best = 0;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i <= last; i++) {
			// The distance is |ln(v/target)|, so equal ratios count as equal distances. For
			// example, a target of 6 against f/5.6 and f/8 gives 0.069 and 0.288, so f/5.6 is
			// chosen.
			double distance = Math.abs(Math.log(values.get(i) / target));
			// The strict less-than keeps the earlier, smaller entry when two are equally near.
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}
}

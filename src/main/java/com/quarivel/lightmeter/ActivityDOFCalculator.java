/*
 * Works out depth of field from four typed entries: focal length and circle of confusion in mm,
 * the f-number, and subject distance in metres. The Calculate button runs calculate. calculate
 * parses all four entries, stops with a toast at the first one it can't parse, and otherwise
 * writes the hyperfocal, near and far results into three text views.
 */
package com.quarivel.lightmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Depth of field calculator: hyperfocal distance and the near and far limits of sharpness
 */
public class ActivityDOFCalculator extends ActivityMain {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only on a fresh start. After a restore the FragmentManager puts the fragment
		// back itself, and adding it again here would stack a second copy.
		if (savedInstanceState == null) {
			FragmentDOFCalculator details = new FragmentDOFCalculator();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_frame, details).commit();
		}
	}

	public static class FragmentDOFCalculator extends Fragment {

		View rootView;

		EditText focalLength;
		EditText fstop;
		EditText distance;
		EditText circleOfConfusion;

		TextView hyperfocal;
		TextView near;
		TextView far;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_dof, container, false);

			focalLength = (EditText) rootView.findViewById(R.id.dof_focal_length);
			fstop = (EditText) rootView.findViewById(R.id.dof_fstop);
			distance = (EditText) rootView.findViewById(R.id.dof_distance);
			circleOfConfusion = (EditText) rootView.findViewById(R.id.dof_coc);

			hyperfocal = (TextView) rootView.findViewById(R.id.dof_hyperfocal);
			near = (TextView) rootView.findViewById(R.id.dof_near);
			far = (TextView) rootView.findViewById(R.id.dof_far);

			rootView.findViewById(R.id.dof_calculate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					calculate();
				}
			});

			return rootView;
		}

		/**
		 * Read the entries and show the hyperfocal distance and the near and far limits.
		 * Everything is worked in mm; the distances are shown in metres.
		 */
		void calculate() {
			// The order matters: values[0..3] are read below as focal length, f-number, distance
			// and circle of confusion.
			EditText[] entries = {focalLength, fstop, distance, circleOfConfusion};
			double[] values = new double[entries.length];
			for (int i = 0; i < entries.length; i++) {
				String s = entries[i].getText().toString();
				try {
					values[i] = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "'" + s + "' " + getString(R.string.dialog_error_invalid_entry), Toast.LENGTH_LONG).show();
					// If any entry fails to parse, nothing is calculated and the three results
					// keep their old text.
					return;
				}
			}

			double f = values[0];
			double n = values[1];
			//subject distance is entered in metres
			double s = values[2] * 1000;
			double c = values[3];

			// H = f²/(N·c) + f. For example, f = 50, N = 8 and c = 0.03 give 2500/0.24 + 50 ≈
			// 10467 mm.
			double h = f * f / (n * c) + f;
			// With those values and s = 3000 mm: 3000·10416.7/(10466.7 + 3000 − 100) ≈ 2338 mm,
			// which is shown as 2.34 m.
			double nearLimit = s * (h - f) / (h + s - 2 * f);

			hyperfocal.setText(getString(R.string.dof_hyperfocal_result, metres(h)));
			near.setText(getString(R.string.dof_near_result, metres(nearLimit)));
			//at or past the hyperfocal distance everything to infinity is sharp
			if (s >= h) {
				far.setText(getString(R.string.dof_far_result, getString(R.string.dof_infinity)));
			} else {
				// For the same example: 3000·10416.7/(10466.7 − 3000) ≈ 4185 mm. The s >= h test
				// above keeps the divisor positive here.
				far.setText(getString(R.string.dof_far_result, metres(s * (h - f) / (h - s))));
			}
		}

		private static String metres(double mm) {
			// For example, 2337.9 gives "2.34 m". The format follows the default locale, so the
			// decimal sign can differ.
			return String.format("%.2f m", mm / 1000);
		}
	}
}

/*
 * Manual meter that lists exposure values read from a string array resource and applies the one
 * tapped. Rows whose EV column reads "EV" or "LX" instead prompt for a whole number, converting
 * lux to EV for "LX". startMeter and stopMeter do nothing, as there is no sensor to drive.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.lightmeter.model.EV;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manual light meter 
 * @category Light Meter
 *
 */
public class FragmentMeterManual extends FragmentMeter {

	View rootView;
	Context context;
	
	String METER;
	
	/**
	 * Static, so it is shared by all instances; populateList clears and refills it each time the
	 * activity is created.
	 */
	final static ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		context  = getActivity();
		
		METER = "MANUAL";
		rootView = inflater.inflate(R.layout.evslayout, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		
		
		//load list of all EV's
		ListView lv = (ListView) getActivity().findViewById(R.id.myEVs);
		
		SimpleAdapter adapter = new SimpleAdapter(context, //Context
                list,//Data source
                R.layout.layout_meter_ev,//Layout resource
                new String[]{"ev","title","description"},//The field of the adapter to map from
                new int[]{R.id.ev,R.id.title, R.id.description});//The corresponding XML id elements
		


		// The adapter holds this same list, so filling it before binding shows the rows on first
		// draw.
		populateList(R.array.evall);
		lv.setAdapter(adapter);//Binding data
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The row's displayed EV text decides whether to prompt or to apply directly.
				String s = ((TextView)v.findViewById(R.id.ev)).getText().toString();
				if(s.equals("EV")||s.equals("LX")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setMessage("Enter value:");
					
					final EditText input = new EditText(context);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					alert.setView(input);
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					  try {
						  // Read with parseInt, so decimals fail; a NumberFormatException is only
						  // logged and no EV is set.
						  double num = Integer.parseInt(input.getText().toString());
						  Toast.makeText(context, num+" ", Toast.LENGTH_LONG).show();
						  // Lux input is converted to EV; "EV" input is used as is.
						  if(s.equals("LX"))
							  num = EV.luxToEV(num);
						  setEV(num);
					  }catch(NumberFormatException nfe) {
					    System.out.println("Could not parse " + nfe);
					    
					  }
					  }
					});
					
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					  }
					});
					
					alert.show();
				}else {
					// Fixed rows carry a numeric EV text that is applied directly.
					setEV(Double.parseDouble(s));
				}
			}
		});
			
			
	}
	
	/**
	 * 
	 * Populate the intial list
	 * 
	 * @param array
	 */
	private void populateList(int array) {
		// Clearing first keeps the static list from gaining duplicate rows when the fragment is
		// recreated.
		list.clear();
		
		String evTable[] = getResources().
                getStringArray(array);
		// Entries come in groups of three: title, description, then EV, so 9 entries make 3 rows;
		// a length that is not a multiple of 3 overruns the array.
		for(int i = 0; i < evTable.length; i+=3) {
	        HashMap<String,String> temp = new HashMap<String,String>();
	        temp.put("ev", evTable[i+2]);
	        temp.put("title", evTable[i]);
	        temp.put("description", evTable[i+1]);
	        list.add(temp);
		}
	}

	public void startMeter() {
		
	}


	public void stopMeter() {
		
	}
	
}

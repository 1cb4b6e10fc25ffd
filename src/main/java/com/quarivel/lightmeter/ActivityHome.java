/*
 * Shows the home screen as a fragment whose grid lists the app's tools as tiles, each tile
 * carrying an action constant that ActivityMain handles. The tile list is built each time the
 * fragment's activity is created. Some tiles appear only when a companion package is installed or
 * when the app is unpaid. Before the grid is filled, the fragment applies per-device preference
 * defaults once and may launch the first-run compatibility test. It also adds notice headers whose
 * dismissal is saved in shared preferences, so they stay hidden afterwards. In the unpaid version
 * it reports the remaining trial days.
 */
package com.quarivel.lightmeter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.lightmeter.adapter.HomeViewAdapter;
import com.quarivel.lightmeter.model.NavDrawerItem;
import com.quarivel.lightmeter.utils.PackageData;
import com.quarivel.lightmeter.view.HeaderGridView;

import java.util.ArrayList;

public class ActivityHome extends ActivityMain {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start: after recreation the fragment manager restores the existing
		// fragment, and replacing it here would discard the restored one.
		if (savedInstanceState == null) {
			FragmentHome details = new FragmentHome();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, details).commit();
		}
	}

	public static class FragmentHome extends Fragment{

		HeaderGridView gridView;
		Context context;
		View rootView;
		HomeViewAdapter homeViewAdapter;
		
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate( R.layout.fragment_home, container, false);
			// context holds the activity for later calls and is cast to ActivityMain in the header
			// callbacks.
			this.context = getActivity();
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			gridView = (HeaderGridView) rootView.findViewById(R.id.grid);

			// The order of adds is the order of tiles in the grid. Optional tiles are inserted in
			// place, so the others keep their relative order.
			ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();


			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_camera_meter), R.drawable.buttoncamera, ActivityMain.ACTION_CAMERA_METER));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_sensor_meter), R.drawable.buttonsensor, ActivityMain.ACTION_SENSOR_METER));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_manual_calculator), R.drawable.buttonsixteen, ActivityMain.ACTION_MANUAL_METER));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_exposure_average), R.drawable.buttonmultiple, ActivityMain.ACTION_AVERAGE_EXPOSURE));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_dof_calc), R.drawable.buttondof, ActivityMain.ACTION_DOF_CALC));
			

			// This tile appears only when the package named in the call is installed on the
			// device.
			if(PackageData.isPackageInstalled("com.quarivel.lmt_exifreader", context)) {
				navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_exif_reader), R.drawable.buttonexifreader, ActivityMain.ACTION_EXIF_READER));
			}

			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_grey_card), R.drawable.buttongreycard, ActivityMain.ACTION_GREY_CARD));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_custom_values), R.drawable.buttoncustomvalues, ActivityMain.ACTION_CUSTOM_VALUES));

			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_preferences), R.drawable.buttonpreferences, ActivityMain.ACTION_PREFERENCES));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_email), R.drawable.buttonemail, ActivityMain.ACTION_EMAIL));

			if(!LightMeterTools.isPaid()){
				navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_purchase), R.drawable.buttonpurchase, ActivityMain.ACTION_PURCHASE));
			}

			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_rate_app), R.drawable.buttonrate, ActivityMain.ACTION_RATE));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_tutorial), R.drawable.buttonhelp, ActivityMain.ACTION_TUTORIAL));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_video), R.drawable.buttonhelp, ActivityMain.ACTION_HELP));

			setDefaults();


			//on the first run of the paid app, launch the compatibility test
			if(LightMeterTools.isPaid() && LightMeterTools.FIRSTRUN){
				Intent myIntent = new Intent();
				myIntent.setClass(context, ActivityFirstRun.class);
				startActivity(myIntent);

				LightMeterTools.setFirstRun(true);
			}

			//show the tutorial notice as a header until it is dismissed
			boolean newTutorial = LightMeterTools.preferences.getBoolean("newtutorial",false);
			if(!newTutorial){
				addAction("newtutorial", context.getString(R.string.action_tutorial), context.getString(R.string.dialog_new_tutorial), new ActionInterface() {
					@Override
					public void onClick() {
						((ActivityMain) context).displayView(ActivityMain.ACTION_TUTORIAL);
					}
				});
			}

			// Same pattern as the tutorial notice: the key passed to addAction is the preference
			// key the close button sets to true, so the notice stays hidden once closed.
			boolean addTranslation = LightMeterTools.preferences.getBoolean("addtranslation",false);
			if(!addTranslation){
				addAction("addtranslation", context.getString(R.string.dialog_add_translation_title), context.getString(R.string.dialog_add_translation_desc),  new ActionInterface() {
					@Override
					public void onClick() {
						((ActivityMain) context).displayView(ActivityMain.ACTION_EMAIL);
					}
				});
			}


			if(!LightMeterTools.isPaid()){
				//this displays how many days are left in the trial, we're checking again here to make sure we will have a correct value
				LightMeterTools.checkTrial();
				int daysLeft =LightMeterTools.trialLeft();
				// The toast appears each time this fragment's activity is created, not once per
				// session.
				Toast.makeText(context, context.getString(R.string.dialog_days_remaining) +" "+daysLeft,Toast.LENGTH_LONG).show();  
			}


			homeViewAdapter = new HomeViewAdapter(navDrawerItems, context);

			gridView.setAdapter(homeViewAdapter);
			
			setColumns();
			
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			setColumns();
		}
		
		/**
		 * Reads grid_columns from resources on each call, so setColumns after setAdapter and after
		 * a configuration change picks up whatever value the current configuration selects.
		 */
		private void setColumns(){
			int columns = context.getResources().getInteger(R.integer.grid_columns);
			gridView.setNumColumns(columns);
		}

		private interface ActionInterface{
			public void onClick();
		}

		/**
		 * Inflates a notice view and adds it as a grid header. The close button stores true under
		 * id and commits it, then removes the header. On versions newer than Jelly Bean it first
		 * fades the view to transparent and removes it in the end action. The action button only
		 * runs the callback and leaves the notice in place.
		 */
		private void addAction(final String id, String title, String description, final ActionInterface actionInterface){
			final RelativeLayout actionView = (RelativeLayout) getActivity().getLayoutInflater().inflate( R.layout.part_action, null);


			((TextView) actionView.findViewById( R.id.action_title)).setText(title);

			((TextView) actionView.findViewById( R.id.action_description)).setText(description);

			actionView.findViewById( R.id.close).setOnClickListener( new View.OnClickListener() {
				@Override
				@TargetApi( Build.VERSION_CODES.JELLY_BEAN)
				public void onClick(View v) {
					LightMeterTools.editor.putBoolean(id, true);
					LightMeterTools.editor.commit();

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
						actionView.animate().alpha(0).withEndAction(new Runnable() {
							@Override
							public void run() {
								removeHeader(actionView);
							}
						});
					} else {
						removeHeader(actionView);
					}
				}
			});

			actionView.findViewById( R.id.action).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionInterface.onClick();
				}
			});

			gridView.addHeaderView(actionView);
		}

		/**
		 * Notifying the adapter after removal makes the grid refresh without the header.
		 */
		private void removeHeader(View header){
			gridView.removeHeaderView(header);
			homeViewAdapter.notifyDataSetChanged();
		}
		

		/**
		 * Applies per-device preference defaults once: the flag under stringToShowUpdates is
		 * stored true after the first pass, so later launches skip this. Only the listed models
		 * get sensordelay set to "1"; some are matched by prefix through contains and others
		 * exactly. Other devices keep their preferences, and only the flag is written.
		 */
		private void setDefaults(){

			final String MODEL = android.os.Build.MODEL;
			String stringToShowUpdates =  "defaultsSept2014-2";
			boolean showUpdates = LightMeterTools.preferences.getBoolean(stringToShowUpdates,false);
			if(!showUpdates){

				if(MODEL.contains("GT-I950") | MODEL.equals("SGH-I337") | MODEL.equals("SGH-M919") | MODEL.equals("SCH-I545")
						| MODEL.equals("SPH-L720") | MODEL.equals("SCH-R970") | MODEL.equals("SCH-I959") | MODEL.equals("SGH-N045")
						| MODEL.contains("GT-N710") | MODEL.equals("SCH-i605") | MODEL.equals("SCH-R950") | MODEL.equals("SGH-i317")
						| MODEL.equals("SGH-i317M") | MODEL.equals("SGH-T889") | MODEL.equals("")| MODEL.contains("SM-N900")| MODEL.equals("N9006")| MODEL.equals("N9005")){

					LightMeterTools.editor.putString("sensordelay", "1");
				}

				LightMeterTools.editor.putBoolean(stringToShowUpdates, true);
				LightMeterTools.editor.commit();
			}

		}



	}

}

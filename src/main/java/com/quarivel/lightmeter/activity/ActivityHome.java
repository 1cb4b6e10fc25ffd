/*
 * Hosts the home screen: a grid of tool tiles, topped by notice cards that can be dismissed.
 * FragmentHome fills a list of NavDrawerItem entries and hands it to MenuIntermediary, which the
 * header/footer adapter asks for counts, views and bindings. Notice cards are added as adapter
 * headers and removed when closed. Tapping a tile or a card calls displayView on the host with an
 * action constant, so the fragment must sit inside an ActivityMain. Shared preferences record
 * which cards were dismissed and whether the one-time sensor defaults were applied.
 */
package com.quarivel.lightmeter.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivel.android.headerfooterrecyclerview.IRecyclerViewIntermediary;
import com.quarivel.android.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.quarivel.lightmeter.ActivityFirstRun;
import com.quarivel.lightmeter.ActivityMain;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.model.NavDrawerItem;
import com.quarivel.lightmeter.utils.PackageData;

import java.util.ArrayList;
import java.util.List;

import lightmeter.hardware.lightsensor.R;

public class ActivityHome extends ActivityMain {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start; after recreation the fragment manager restores the existing
		// FragmentHome, and replacing it would build a second one.
		if (savedInstanceState == null) {
			FragmentHome details = new FragmentHome();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_frame, details).commit();
		}
	}

	
	
	/**
	 * State is split across lifecycle calls: onCreateView sets rootView and context, and
	 * onActivityCreated builds the grid from both, so they are null before onCreateView runs.
	 */
	public static class FragmentHome extends Fragment {

		RecyclerView grid;
		Context context;
		View rootView;
		private RecyclerViewHeaderFooterAdapter mAdapter;
		private IRecyclerViewIntermediary mIntermediary;
		private RecyclerView.LayoutManager mLayoutManager;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_home_recycler, container,
					false);
			// Kept for the later callbacks, which cast it to ActivityMain to navigate.
			this.context = getActivity();
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);
			grid = (RecyclerView) rootView.findViewById(R.id.grid);
			
			// The list is given to the intermediary while still empty; MenuIntermediary keeps this
			// same reference, so the tiles added below appear once notifyDataSetChanged runs at
			// the end.
			final ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
			
			mIntermediary = new MenuIntermediary(navDrawerItems);
			// The column count comes from a resource integer, so it can differ by configuration;
			// onConfigurationChanged reapplies it.
			mLayoutManager = new GridLayoutManager(context, getColumns());
			mAdapter = new RecyclerViewHeaderFooterAdapter(mLayoutManager, mIntermediary);
			
			grid.setLayoutManager(mLayoutManager);
			grid.setAdapter(mAdapter);
			
			// adding nav drawer items to array
			// Camera meter
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_camera_meter), R.drawable.buttoncamera, ActivityMain.ACTION_CAMERA_METER));
			// Device Sensor
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_sensor_meter), R.drawable.buttonsensor, ActivityMain.ACTION_SENSOR_METER));
			// Manual Calculator
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_manual_calculator), R.drawable.buttonsixteen, ActivityMain.ACTION_MANUAL_METER));
			// Exposure average
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_exposure_average),
					R.drawable.buttonmultiple, ActivityMain.ACTION_AVERAGE_EXPOSURE));
			// Depth of field calculator
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_dof_calc), R.drawable.buttondof, ActivityMain.ACTION_DOF_CALC));
			// Exif reader, only when its app is installed
			if(PackageData.isPackageInstalled("com.quarivel.lmt_exifreader",context)){
			// Added only when that package is installed, so the position of every later tile
			// shifts by one depending on the device.
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_exif_reader), R.drawable.buttonexifreader, ActivityMain.ACTION_EXIF_READER));
			}
			// Grey Card
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_grey_card), R.drawable.buttongreycard, ActivityMain.ACTION_GREY_CARD));
			// Custom values
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_custom_values),
					R.drawable.buttoncustomvalues, ActivityMain.ACTION_CUSTOM_VALUES));
			// Preferences
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_preferences),R.drawable.buttonpreferences,
					ActivityMain.ACTION_PREFERENCES));
			// Send Email
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_email), R.drawable.buttonemail, ActivityMain.ACTION_EMAIL));
	
			// Purchase
			if (!LightMeterTools.isPaid()) {
				// The purchase tile is shown only while the app is unpaid.
				navDrawerItems
						.add(new NavDrawerItem(getResources().getString(
								R.string.action_purchase),
								R.drawable.buttonpurchase, ActivityMain.ACTION_PURCHASE));
			}
			// Rate App
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_rate_app), R.drawable.buttonrate, ActivityMain.ACTION_RATE));
			// Tutorial
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_tutorial), R.drawable.buttonhelp, ActivityMain.ACTION_TUTORIAL));
			// The video help tile reuses the tutorial icon but opens ACTION_HELP.
			navDrawerItems.add(new NavDrawerItem(getResources().getString(
					R.string.action_video), R.drawable.buttonhelp, ActivityMain.ACTION_HELP));
	
			// Applies the one-time sensor defaults before the first-run check and the notice
			// cards.
			this.setDefaults();
			// The first-run screen opens only when the app is paid and FIRSTRUN is set;
			// setFirstRun is called right after it is started.
			if (LightMeterTools.isPaid() && LightMeterTools.FIRSTRUN) {
				Intent myIntent = new Intent();
				myIntent.setClass(context, ActivityFirstRun.class);
				startActivity(myIntent);
				LightMeterTools.setFirstRun(true);
			}
			
			

			// Each card below stays until its close button stores true under the card's id, which
			// is the same key read here; so freeforlife, newtutorial and addtranslation stay
			// hidden once dismissed.
			boolean freeForLife = LightMeterTools.preferences.getBoolean(
					"freeforlife", false);
			if (!freeForLife) {
				// Tapping this card opens purchase only while unpaid; in a paid app the tap does
				// nothing.
				addAction("freeforlife", context.getString(R.string.free_for_life),context.getString(R.string.free_for_life_description),new ActionInterface() {
					@Override
					public void onClick() {
						if (!LightMeterTools
								.isPaid()) {
							((ActivityMain) context)
									.displayView(ActivityMain.ACTION_PURCHASE);
						}
					}
				});
			}
			
			boolean newTutorial = LightMeterTools.preferences.getBoolean(
					"newtutorial", false);
			if (!newTutorial) {
				addAction("newtutorial", context.getString(R.string.action_tutorial), context.getString(R.string.dialog_new_tutorial), new ActionInterface() {
					@Override
					public void onClick() {
						((ActivityMain) context)
						.displayView(ActivityMain.ACTION_TUTORIAL);
					}
				});
			}
			
			boolean addTranslation = LightMeterTools.preferences.getBoolean(
					"addtranslation", false);
			if (!addTranslation) {
				// The translation card sends the user to the email action.
				addAction("addtranslation", context.getString(R.string.dialog_add_translation_title), context.getString(R.string.dialog_add_translation_desc), new ActionInterface() {
					@Override
					public void onClick() {
						((ActivityMain) context)
						.displayView(ActivityMain.ACTION_EMAIL);
					}
				});
			}
			
			// Needed because the list was filled after the adapter was attached.
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// Only the span count changes; tiles and headers are not rebuilt. The cast holds
			// because mLayoutManager is always created as a GridLayoutManager.
			super.onConfigurationChanged(newConfig);
			((GridLayoutManager)mLayoutManager).setSpanCount(getColumns());
		}
		
		/**
		 * Reads the value from the current resources; for example, a value of 3 gives three tiles
		 * per row.
		 */
		private int getColumns() {
			return context.getResources().getInteger(R.integer.grid_columns);
		}


		//set default preferences
		private void setDefaults() {
			String model = Build.MODEL;
			// The defaults are applied once per key name, so a new key name makes every device
			// apply them once more.
			String currentDefault = "defaultsSept2014-2";
			boolean isSet = LightMeterTools.preferences.getBoolean(
					currentDefault, false);

			// if the defaults are not set yet, use a sensor delay of 1 on the
			// listed devices
			if (!isSet) {
				// Listed models get sensordelay "1", and every other model keeps its stored value.
				// contains matches any model name holding that text, while equals needs the exact
				// name.
				if (model.contains("GT-I950") | model.equals("SGH-I337")
						| model.equals("SGH-M919") | model.equals("SCH-I545")
						| model.equals("SPH-L720") | model.equals("SCH-R970")
						| model.equals("SCH-I959") | model.equals("SGH-N045")
						| model.contains("GT-N710") | model.equals("SCH-i605")
						| model.equals("SCH-R950") | model.equals("SGH-i317")
						| model.equals("SGH-i317M") | model.equals("SGH-T889")
						| model.equals("") | model.contains("SM-N900")
						| model.equals("N9006") | model.equals("N9005")) {
					// set sensor delay to 1
					LightMeterTools.editor.putString("sensordelay", "1");
				}
				// Marked as done for every model, so the check runs only once unless preferences
				// are cleared, even when nothing was changed.
				LightMeterTools.editor.putBoolean(currentDefault, true);
				LightMeterTools.editor.commit();
			}
		}


		/**
		 * Builds a notice card, wires its close and body buttons, and adds it as an adapter
		 * header; id is the preference key that records its dismissal.
		 */
		private void addAction(String id, String title, String description, ActionInterface actionInterface){
			// Inflated without a parent; the adapter places it in the grid as a header.
			final View actionView = getActivity().getLayoutInflater().inflate(R.layout.part_action, null);
			((TextView)actionView.findViewById(R.id.action_title)).setText(title);
			((TextView)actionView.findViewById(R.id.action_description)).setText(description);
			actionView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onClick(View v) {
					// The dismissal is saved before the fade, so the card stays hidden on the next
					// launch even if the animation never finishes.
					LightMeterTools.editor.putBoolean(id, true);
					LightMeterTools.editor.commit();
					// withEndAction needs API 16, and the test is strictly greater, so on 16 and
					// below the card is removed at once without a fade.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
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
			actionView.findViewById(R.id.action).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The callback is optional; with null the card body does nothing when tapped.
					if(actionInterface!=null){
						actionInterface.onClick();
					}
				}
			});
			mAdapter.addHeader(actionView);
			mAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Shared by the fade's end action and the immediate path, so both remove the card and
		 * refresh the grid the same way.
		 */
		private void removeHeader(View header){
			mAdapter.removeHeader(header);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Feeds the tile list to the header/footer adapter: count, item lookup, view creation and
	 * binding all read the same live list.
	 */
	private static class MenuIntermediary implements IRecyclerViewIntermediary {
		
		private List<NavDrawerItem> items;

		public MenuIntermediary(List<NavDrawerItem> items) {
			super();
			this.items = items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid_list, viewGroup, false);
			return new IconHolder(view);
		}

		
		@Override
		public int getItemViewType(int position) {
			// Every tile uses the item_grid_list layout, so a single view type covers them all.
			return 0;
		}

		@Override
		public void populateViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
			final IconHolder holder = (IconHolder)viewHolder;
			
			holder.imgIcon.setImageResource(items.get(position).getIcon());
            holder.txtTitle.setText(items.get(position).getTitle());
            // The listener looks up the item at click time through the captured position and casts
            // the view's context to ActivityMain to navigate.
            holder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 ((ActivityMain) holder.itemView.getContext()).displayView(items.get(position).getAction());
				}
            });
		}
		
	}
	
	
	/**
	 * Holds the icon and title views of one grid tile, looked up once when the holder is created.
	 */
	private static class IconHolder extends RecyclerView.ViewHolder {
		public ImageView imgIcon;
		public TextView txtTitle;
		
		public IconHolder(View itemView) {
			super(itemView);
			imgIcon = (ImageView) itemView.findViewById(R.id.icon);
            txtTitle = (TextView) itemView.findViewById(R.id.nav_item_title);
		}

	}
	
	/**
	 * Callback for a tap on a notice card's body, as opposed to its close button.
	 */
	private interface ActionInterface{
		public void onClick();
	}

	
}

package com.quarivel.lightmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarivel.lightmeter.activity.ActivityCustomValues;
import com.quarivel.lightmeter.adapter.NavDrawerListAdapter;
import com.quarivel.lightmeter.model.NavDrawerItem;
import com.quarivel.lightmeter.utils.Dialog;
import com.quarivel.lightmeter.utils.PackageData;
import com.quarivel.lightmeter.view.ActionBarView;

import java.util.ArrayList;
import java.util.Locale;

//First activity called in the program.
public class ActivityMain extends ActionBarActivity  {
	//Meter Menu Constants
	public static final int ACTION_CAMERA_METER = 2;
	public static final int ACTION_HOME = 1;
	public static final int ACTION_SENSOR_METER = 4;
	public static final int ACTION_AVERAGE_EXPOSURE = 6;
	public static final int ACTION_DOF_CALC = 7;
	public static final int ACTION_EXIF_READER = 8;
	public static final int ACTION_GREY_CARD = 9;
	
	public static final int ACTION_MANUAL_METER = 5;
	
	//Preferences/Settings Menu Constants
	public static final int ACTION_PREFERENCES = 10;
	public static final int ACTION_CUSTOM_VALUES = 11;
	public static final int ACTION_EMAIL = 12;
	public static final int ACTION_PURCHASE = 13;
	public static final int ACTION_RATE = 14;
	public static final int ACTION_HELP = 15;
	public static final int ACTION_TUTORIAL = 16;
	
	//Drawer variables
	private ListView drawerList;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	
	//Has this activity been initialized before?
	private boolean isInit = false;
	
	Context context;
	VolumeCallbackInterface volumeCallbackInterface;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     	context = this;
		// The locale is switched before setContentView and prepareMenu, so the inflated layout and
		// the drawer labels read from resources already resolve in English.
		if(LightMeterTools.forceEnglish()){
			//Switch the app/preferences locale to english when requested
			Resources res = context.getResources();
	        DisplayMetrics dm = res.getDisplayMetrics();
	        Configuration conf = res.getConfiguration();
	        conf.locale = new Locale("en");
	        res.updateConfiguration(conf, dm);
		}
        setContentView(R.layout.activity_main_twopane);
        
        //get our resources
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
		// drawerLayout is null when the inflated layout has no drawer_layout view.
		// actionBarDrawerToggle is created only when it is not null, so every toggle call below
		// checks drawerLayout first.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		//prepare our titlebar/actionbar
		prepareTitleBar();
		//prepare our navigation/slider menu
		prepareMenu();
		
		//check that this activity hasn't already been initialized, nor restored with its fragments
		if(!isInit && savedInstanceState == null){
			//open our home frgment
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// This replace has no addToBackStack, so pressing back from the home fragment leaves
			// the activity instead of showing an empty frame.
			ft.replace(R.id.fragment_frame, new ActivityHome.FragmentHome(), "HOME");
			ft.commit();

			isInit=true;
		}
		
		
    }
    
    /**
     * Brings the toggle's indicator in line with the drawer's open or closed state once any saved
     * state has been restored.
     */
    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(drawerLayout != null){
			actionBarDrawerToggle.syncState();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(drawerLayout != null){
			actionBarDrawerToggle.onConfigurationChanged(newConfig);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle nav drawer on selecting action bar app icon/title
		if(drawerLayout!= null && actionBarDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Init the slider menu
	 */
	private void prepareMenu(){
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
		 
			//Meter pane
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_camera_meter), R.drawable.buttoncamera, ACTION_CAMERA_METER));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_sensor_meter), R.drawable.buttonsensor, ACTION_SENSOR_METER));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_manual_calculator), R.drawable.buttonsixteen, ACTION_MANUAL_METER));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_exposure_average), R.drawable.buttonmultiple, ACTION_AVERAGE_EXPOSURE));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_dof_calc), R.drawable.buttondof, ACTION_DOF_CALC));
			// The EXIF entry appears only when that package is installed, and the purchase entry
			// only when isPaid() is false. Because entries are conditional, positions shift, so a
			// click uses the action stored on the item rather than its position.
			if(PackageData.isPackageInstalled("com.quarivel.lmt_exifreader", context)){
				navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_exif_reader), R.drawable.buttonexifreader, ACTION_EXIF_READER));
			}
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_grey_card), R.drawable.buttongreycard, ACTION_GREY_CARD));

			//Settings pane
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_custom_values), R.drawable.buttoncustomvalues, ACTION_CUSTOM_VALUES));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_preferences), R.drawable.buttonpreferences, ACTION_PREFERENCES));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_email), R.drawable.buttonemail, ACTION_EMAIL));
			if(!LightMeterTools.isPaid())
				navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_purchase), R.drawable.buttonpurchase, ACTION_PURCHASE));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_rate_app), R.drawable.buttonrate, ACTION_RATE));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_tutorial), R.drawable.buttonhelp, ACTION_TUTORIAL));
			navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_video), R.drawable.buttonhelp, ACTION_HELP));

		//attach our click listener
		drawerList.setOnItemClickListener(new SlideMenuClickListener());

		//attach our adapter
		NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		drawerList.setAdapter(adapter);
		
		//prepare our toggle button
		if(drawerLayout != null){
			actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name){
				public void onDrawerClosed(View view) {
					// context is this activity, so the cast holds. The options menu is rebuilt
					// whenever the drawer opens or closes.
					ActivityCompat.invalidateOptionsMenu((Activity) context);
				}
	 
				public void onDrawerOpened(View drawerView) {
					ActivityCompat.invalidateOptionsMenu((Activity) context);
				}
			};
	 
			drawerLayout.setDrawerListener(actionBarDrawerToggle);
		}
	}
	
	/**
	 * Set up the application title bar
	 */
	private void prepareTitleBar(){
		if(drawerLayout != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// Lets ShowcaseView find the home button for the tutorial's first step
			ActionBarView.wrapHomeButton(this);
		}
	}
 
	
	/**
	 * Our click manager for our menu
	 *
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Positions below getHeaderViewsCount() belong to header views, which carry no
			// NavDrawerItem, so they are ignored.
			if(drawerList.getHeaderViewsCount() <= position){
				// Get the menu item that launches this intent
				NavDrawerItem navDrawerItem = (NavDrawerItem) parent.getItemAtPosition(position);
				
				//call the method to start this intent
				displayView(navDrawerItem.getAction());
			}

		}
	}
	
	
	/**
	 * Call the correct Intent/Activity based on the passed in action
	 * @param action One of our ACTION constants
	 */
	public void displayView(int action){
		// fragment stays null for the addon launch and for values that match no case; then only
		// the drawer closes.
		Fragment fragment = null;
		//Check through the actions to find the matching one, set the fragment to the one we need,
		//set the volume callback to null to ensure it's not being used by anyone else, and break
		switch(action){
			case ACTION_HOME:
				fragment = new ActivityHome.FragmentHome();
				break;
			case ACTION_CAMERA_METER:
				fragment = new ActivityCameraMeter.FragmentCameraMeter();
				break;
			case ACTION_SENSOR_METER:
				fragment = new ActivitySensorMeter.FragmentSensorMeter();
				break;
			case ACTION_MANUAL_METER:
				fragment = new ActivityManualMeter.FragmentManualMeter();
				break;
			case ACTION_AVERAGE_EXPOSURE:
				fragment = new ActivityAverageExposure.FragmentAverageExposure();
				break;
			case ACTION_DOF_CALC:
				fragment = new ActivityDOFCalculator.FragmentDOFCalculator();
				break;
			case ACTION_EXIF_READER:
				loadAddon("com.quarivel.lmt_exifreader");
				break;
			case ACTION_CUSTOM_VALUES:
				fragment = new ActivityCustomValues.FragmentCustomValues();
				break;
			case ACTION_PREFERENCES:
				fragment = new FragmentPreferences();
				break;
			case ACTION_EMAIL:
				//setup our email intent to email the creator, take the app name as our subject
				String mySubject = context.getString(R.string.app_name);
				
				//setup our email
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
				emailIntent.setType("plain/text"); 
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.contactemail) }); 

				//set the subject
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
				//open our chooser intent
				context.startActivity(Intent.createChooser(emailIntent, null));

				// The external-intent cases return here, so the drawer stays open and the current
				// fragment and volume callback are left as they were.
				return;
			case ACTION_PURCHASE:
				String myPackage = "lightmeter.hardware.lightsensor";
                //basic purchase via play store
                String purchaseURL = "market://details?id="+myPackage;
                //if in amazon, use the amazon url
                if(LightMeterTools.isAmazon())
                    purchaseURL = "http://www.amazon.com/gp/mas/dl/android?p="+myPackage ;
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(purchaseURL));
                //start an intent to purchase the full app
                context.startActivity(goToMarket);

				return;
			case ACTION_RATE:
				String ratePackage = getApplicationContext().getPackageName();
                String rateURL  = "market://details?id="+ratePackage;
                 //if in amazon, use the amazon url
                 if(LightMeterTools.isAmazon())
                     rateURL = "http://www.amazon.com/gp/mas/dl/android?p="+ratePackage ;

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateURL)));
				return;
			case ACTION_HELP:

				String videoURL = "http://youtu.be/m7R9NemPbng";
				Intent goToVideo = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(videoURL));
				context.startActivity(goToVideo);

				return;
			case ACTION_TUTORIAL:
				fragment = new FragmentTutorial();
				break;
			case ACTION_GREY_CARD:
				fragment = new ActivityGreyCard.FragmentGreyCard();
				break;
		}
		// close the drawer
		if(drawerLayout != null)
			drawerLayout.closeDrawer(drawerList);
		if(fragment != null){
			// The outgoing fragment's volume callback is dropped. The new fragment must register
			// its own, and until it does, volume keys behave normally.
			setVolumeCallbackInterface(null);
			doFragment(fragment);
		}
	}

	private void loadAddon(String packageName){
		PackageManager manager = getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            // A package with no launcher activity yields null here. Turning that into
            // NameNotFoundException routes it to the same error dialog as a missing package.
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        	Dialog.showMessage(context, context.getString(R.string.dialog_error), getString(R.string.dialog_package_not_installed));
        }
	}

	public void doFragment(Fragment fragment){
		volumeCallbackInterface = null;
		//change out the fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment != null) {
        	//Begin the fragment commit
        	FragmentTransaction ft = fragmentManager.beginTransaction();
			//set the name BackStack so it can be clicked back to
        	String fragClass = "Frag"+fragment.getClass().toString();
        	// The same string is both the back-stack name and the fragment tag.
        	// getClass().toString() adds "class ", e.g. "Fragclass
        	// com.quarivel.lightmeter.FragmentTutorial". Every call pushes an entry, even when
        	// the same fragment is already shown.
        	ft.addToBackStack(fragClass);

			// adds the new fragment
            ft.replace(R.id.fragment_frame, fragment, fragClass);
            //commit the fragment
            ft.commit();
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
	}
	
	
	public void setVolumeCallbackInterface(VolumeCallbackInterface volumeCallbackInterface){
		this.volumeCallbackInterface = volumeCallbackInterface;
	}
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // While a callback is registered, the volume key-down is swallowed so the system volume
	    // does not change. The callback itself fires on key-up.
	    if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && volumeCallbackInterface != null){
	        // Just ignore the event
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (volumeCallbackInterface == null){
			return super.onKeyUp(keyCode, event);
		}else{
			// Only the volume keys go to the callback; any other key still reaches the default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				volumeCallbackInterface.volumeDown();
		    }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		    	volumeCallbackInterface.volumeUp();
		    }else{
				return super.onKeyUp(keyCode, event);
		    }
		}
	    return true;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results are sent to every fragment the manager holds, because fragments such as
        // FragmentMeterAverage start activities through this activity and receive GET_METER
        // results only through this forwarding. Each call is wrapped so that an exception in one
        // fragment does not stop the others.
        if(getSupportFragmentManager() != null && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                try {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

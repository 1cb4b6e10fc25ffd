/*
 * Runs a guided tour of the light meter screen in landscape, using ShowcaseView callouts. After
 * the base setup, it installs a FragmentMeterTutorial as the meter and starts step 1. Each step's
 * hide callback builds the next, so steps run in order from 1 to 10 and showcaseView holds the
 * current callout. Step 10 has no listener and ends the chain. Pausing at any step replaces the
 * listener, hides the callout, unlocks orientation, removes the fragment and sends the activity
 * home.
 */
package com.quarivel.lightmeter;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionViewTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.quarivel.lightmeter.view.CameraOverlay;

public class FragmentTutorial extends FragmentLightMeter {

	FragmentMeter fragmentMeter;
	View rootView;
	ShowcaseView showcaseView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the view; it is kept so step 9 can find the camera overlay.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The orientation stays locked to landscape for the whole tour; onPause releases the lock.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		METER = "Camera";
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reuses an existing tutorial meter when the field is already set, creating and wiring one
		// only the first time.
		if(fragmentMeter==null){
			fragmentMeter = new FragmentMeterTutorial();
			fragmentMeter.setCallback(defaultCallback);
		}
		// The meter is set before step 1, and later steps follow only from hide callbacks.
		setMeter(fragmentMeter);
		showStep1();
	}

	@Override
	public void onPause(){
		// Pausing always ends the tutorial. The fragment removes itself and the activity is sent
		// home, so there is no resume.
		super.onPause();
		// Guards against no callout having been built yet.
		if(showcaseView!=null){
			//swap in a listener that does nothing so hiding doesn't open the next step
			showcaseView.setOnShowcaseEventListener(new AbstractOnShowcaseEventListener() {
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {}
			});
			showcaseView.hide();
		}
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Removes this fragment; because the listener was replaced above, the hide cannot chain to
		// another callout.
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		((ActivityMain)getActivity()).displayView(ActivityMain.ACTION_HOME);
	}

	private void showStep1() {
		// Targets the action bar home button and, unlike the later steps, attaches the callout to
		// the decor view.
		showcaseView =  new ShowcaseView.Builder(getActivity())
		.setTarget(new ActionViewTarget(getActivity(), ActionViewTarget.Type.HOME))
		.useDecorViewAsParent()
		.setContentTitle(context.getString(R.string.dialog_tutorial_menu_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_menu_desc)) 
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep2();
			}
		})
		.build();
	}

	private void showStep2() {
		// Steps 2 to 8 share one pattern: they target a view by id, set a title and text from
		// string resources, and chain to the next step when hidden.
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.shutterView, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_exposure_values_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_exposure_values_desc)) 
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep3();
			}
		})
		.build();
	}

	private void showStep3() {
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.evView, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_ev_value_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_ev_value_desc)) 
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep4();
			}
		})
		.build();
	}	

	private void showStep4() {
		// Saves the current mode in a final local so the hide callback can restore it; the mode
		// stays at 2 only while this step's callout targets fView.
		final int mode=getMode();
		setMode(2);
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.fView, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_mode_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_mode_desc)) 
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep5();
				// The mode is restored after step 5's callout has been built.
				setMode(mode);
			}
		})
		.build();
	}
	
	private void showStep5() {
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.footerLayout_ref, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_adjust_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_adjust_desc)) 
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep6();
			}
		})
		.build();
	}	

	private void showStep6() {
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.cameraoverlay, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_camera_preview_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_camera_preview_desc)) 
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep7();
			}
		})
		.build();
	}
	
	private void showStep7() {
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.zoomseek, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_zoom_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_zoom_desc)) 
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep8();
			}
		})
		.build();
	}
	
	private void showStep8() {
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.toggle, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_meter_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_meter_desc))
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep9();
			}
		})
		.build();
	}	
	

	private void showStep9() {
		CameraOverlay img = (CameraOverlay)rootView.findViewById(R.id.cameraoverlay);
		// Puts the meter point at the top centre of the overlay, 25 px down; e.g. a width of 800
		// gives (400, 25).
		img.setPoint(img.getWidth()/2, 25);
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.cameraoverlay, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_meter_point_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_meter_point_desc))
		.setStyle(R.style.TutorialTheme)
		.setShowcaseEventListener(new AbstractOnShowcaseEventListener() {
			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView) {
				showStep10();
			}
		})
		.build();
	}
	
	private void showStep10() {
		// As the last step, it uses a separate style and has no event listener, so hiding it shows
		// nothing further.
		showcaseView = new ShowcaseView.Builder(getActivity())
		.setTarget(new ViewTarget(R.id.cameraselect, getActivity()))
		.setContentTitle(context.getString(R.string.dialog_tutorial_done_title)) 
		.setContentText(context.getString(R.string.dialog_tutorial_done_desc))
		.setStyle(R.style.TutorialTheme_Last)
		.build();
	}	


	/**
	 * Gives the other three callbacks empty bodies, so steps only override onShowcaseViewHide.
	 */
	private abstract class AbstractOnShowcaseEventListener implements OnShowcaseEventListener {
		@Override
		public void onShowcaseViewDidHide(ShowcaseView showcaseView) {}
		@Override
		public void onShowcaseViewShow(ShowcaseView showcaseView) {}
		@Override
		public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {}
	}
}

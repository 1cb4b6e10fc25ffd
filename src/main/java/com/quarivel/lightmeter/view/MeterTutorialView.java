/*
 * Demo meter for the tutorial: a fixed photo fills the preview, and each single-finger tap on the
 * overlay moves its marker and shows a random EV. No sensor is used, so startMeter and stopMeter
 * do nothing.
 */
package com.quarivel.lightmeter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Random;

import lightmeter.hardware.lightsensor.R;

public class MeterTutorialView extends MeterView{

	Random rand = new Random();
	ImageView imageView;
	View rootView;
	
	public MeterTutorialView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.part_tutorial, this);
		imageView = (ImageView) rootView.findViewById(R.id.preview_image);
		Picasso.with(getContext()).load(R.drawable.photo).fit().centerCrop().into(imageView);
		rootView.findViewById(R.id.cameraoverlay).setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int pointerCount = event.getPointerCount();
				if(pointerCount==1){
					if(event.getAction()==MotionEvent.ACTION_UP){
						((CameraOverlay)v).setPoint((int)event.getX(), (int)event.getY());
						// nextDouble returns a value from 0 up to but not including 1, so the
						// shown EV lies in [0, 16).
						setEV(rand.nextDouble()*16);
					}
				}
				// Returning true also consumes ACTION_DOWN, which Android needs before it will
				// deliver the later ACTION_UP.
				return true;
			}
		});
	}

	@Override
	public void startMeter() {
		
	}

	@Override
	public void stopMeter() {
		
	}

}

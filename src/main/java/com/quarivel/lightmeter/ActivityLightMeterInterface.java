/*
 * Lets hosting activities expose their current light meter fragment.
 */
package com.quarivel.lightmeter;

public interface ActivityLightMeterInterface{
	public FragmentLightMeter getFragment();  
}

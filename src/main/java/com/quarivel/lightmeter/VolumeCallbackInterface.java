/*
 * One method per volume key; FragmentLightMeter uses them to step its picked value.
 */
package com.quarivel.lightmeter;

/**
 * Receives the volume keys from ActivityMain while registered with setVolumeCallbackInterface
 */
public interface VolumeCallbackInterface {
	public void volumeUp();

	public void volumeDown();
}

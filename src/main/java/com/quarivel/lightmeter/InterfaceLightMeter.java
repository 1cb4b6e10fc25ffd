/*
 * A two-method contract that lets a meter's owner turn metering on and off.
 */
package com.quarivel.lightmeter;

/**
 * Methods to start and stop a light meter
 */
public interface InterfaceLightMeter {
	public void startMeter();

	public void stopMeter();
}

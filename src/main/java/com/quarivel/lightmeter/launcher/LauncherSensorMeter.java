package com.quarivel.lightmeter.launcher;

import com.quarivel.lightmeter.ActivitySensorMeter;

/**
 * The sensor meter screen as started from outside the app: the sensor widget and the
 * LaunchSensorMeter quick-launch icon open this activity.
 */
public class LauncherSensorMeter extends ActivitySensorMeter {

}

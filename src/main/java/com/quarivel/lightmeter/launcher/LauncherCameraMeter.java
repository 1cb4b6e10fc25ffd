package com.quarivel.lightmeter.launcher;

import com.quarivel.lightmeter.ActivityCameraMeter;

/**
 * The camera meter screen as started from outside the app: the camera widget and the
 * LaunchCameraMeter quick-launch icon open this activity.
 */
public class LauncherCameraMeter extends ActivityCameraMeter {

}

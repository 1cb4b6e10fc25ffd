/*
 * Asks the PackageManager whether a package name is installed on the device.
 */
package com.quarivel.lightmeter.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageData {

	/**
	 * Check whether another app (such as an add-on) is installed on the device
	 * @param packageName the package name of the app to look for
	 * @param context any context, used for its PackageManager
	 * @return true when the package is installed
	 */
	public static boolean isPackageInstalled(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Only whether the lookup throws matters; the returned info is discarded, and
			// NameNotFoundException is read as not installed.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

/*
 * Constants for the preferences file name and the external-storage data directory, which ends in a
 * slash so file names append directly.
 */
package com.prilevex.usedcar.bean;

import android.os.Environment;

public class AppConstances {
	public static final String PACKAGE_NAME = "com.prilevex.user.car";
	public static final String SD_PATH = Environment.getExternalStorageDirectory()+"/";
	public static final String APP_DATA = SD_PATH + PACKAGE_NAME + "/data/";
	
	public static final String FIRST_RUN = "first_run";
}

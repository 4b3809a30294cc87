/*
 * Folder names that FileUtils joins under external storage.
 */
package com.brirotor.health.common;

public final class Constants {

	public static final String IN_SDCARD_NAME = "brirotor_health";
	public static final String IN_SDCARD_PICTURES_DIRECTORY = "pictures";
	
}

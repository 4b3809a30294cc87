/*
 * Small helpers that read from a Context: whether the app runs in the foreground, and the app's
 * display label taken from the package manager.
 */
package com.brirotor.health.common;

import android.content.Context;

import com.dallelio.easy.core.utils.SystemUtils;

public class ContextUtils {

	public static boolean isAppOnForeground(Context context) {
		return SystemUtils.getAppRunningStatus(context) == SystemUtils.AppRunningStatus.Foreground;
	}

	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}

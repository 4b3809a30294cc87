/*
 * Adds an email format check to the library's string helpers. A null address counts as invalid.
 */
package com.brirotor.health.common;

import android.util.Patterns;

import com.dallelio.easy.commons.utils.StringUtils;

public class StringUtil extends StringUtils {

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}

/*
 * Turns a string into a fixed-length hex digest for comparing or storing.
 */
package com.brirotor.health.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MathUtils {

	/** Lower-case hex MD5 of the string's UTF-8 bytes. */
	public static String getMD5String(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")))) {
				// %02x pads each byte to two digits, and Formatter prints a negative Byte as
				// unsigned. So -1 gives "ff", and 16 digest bytes always give 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Rethrown unchecked so that callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}

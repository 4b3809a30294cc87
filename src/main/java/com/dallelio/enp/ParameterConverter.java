/*
 * Declares a two-way conversion between a value and a message's byte parameters, with a nested
 * converter that packs a Date into five bytes and back.
 */
package com.dallelio.enp;

import java.util.Calendar;
import java.util.Date;

public interface ParameterConverter<T> {
	public byte[] toBytes(T params);

	public T parseBytes(byte[] bytes);

	public static class DateParameterConverter implements
			ParameterConverter<Date> {

		@Override
		public byte[] toBytes(Date date) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Five bytes: year mod 100, month 1 to 12, day, hour and minute. The year 2024
			// becomes 24.
			return new byte[] { (byte) (c.get(Calendar.YEAR) % 100),
					(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DATE),
					(byte) c.get(Calendar.HOUR_OF_DAY),
					(byte) c.get(Calendar.MINUTE) };
		}

		@Override
		public Date parseBytes(byte[] bytes) {
			Calendar c = Calendar.getInstance();
			// Reverses toBytes: a year byte of 24 gives 2024, and a month byte of 3 becomes
			// Calendar index 2.
			int y = 2000 + bytes[0];
			int m = bytes[1] - 1;
			int d = bytes[2];
			int h = bytes[3];
			int min = bytes[4];
			c.set(y, m, d, h, min);
			return c.getTime();
		}
	}
}

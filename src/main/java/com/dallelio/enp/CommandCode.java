/*
 * Lists the one-byte command codes; ControllerFragment compares a parsed reply's code against
 * VERIFY, LATEST_RECORD and ALL_RECORDS to pick a handler.
 */
package com.dallelio.enp;

public interface CommandCode {
	public static final byte VERIFY = 0x01;
	public static final byte SET_TIME = 0x02;
	public static final byte GET_TIME = 0x03;
	public static final byte LATEST_RECORD = 0x04;
	public static final byte ALL_RECORDS = 0x05;
	public static final byte DELETE_RECORD = 0x06;
	public static final byte ERROR_INFO = 0x07;
	public static final byte CLOSE_BLUETOOTH = 0x08;
}

/*
 * Builds and reads framed command messages. A frame is two header bytes, a length byte equal to
 * the parameter count plus 4, two machine-code bytes, the command byte, the parameters and a
 * one-byte checksum. The static create methods fill in the command code and parameters for each
 * supported request.
 */
package com.dallelio.bluetooh;

import com.dallelio.easy.bluetooth.view.ByteStream;
import com.dallelio.easy.core.utils.ByteUtils;
import com.dallelio.enp.CommandCode;
import com.dallelio.enp.ParameterConverter;

import java.util.Date;

public class UAMessage implements ByteStream {

	private static byte[] headers = new byte[] {(byte)0x93, (byte)0x8E};
	private static byte[] machineCode = new byte[]{0x00, 0x08};
	private byte commandCode;

	private byte[] params;

	public UAMessage(byte command) {
		this.commandCode = command;
	}

	public byte getCommandCode() {
		return commandCode;
	}

	/**
	 * Counts the two machine-code bytes, the command byte and the checksum along with the
	 * parameters.
	 */
	protected byte getLength() {
		return (byte) (getParams().length + 4);
	}
	
	@Override
	public byte[] toBytes() {
		// The frame size is the length plus the two headers and the length byte itself, so with no
		// parameters it is 4 + 3 = 7 bytes.
		byte[] results = new byte[getLength() + 3];

		int index = 0;
		System.arraycopy(headers, 0, results, index, headers.length);
		index += headers.length;

		results[index] = getLength();
		index++;

		System.arraycopy(machineCode, 0, results, index, machineCode.length);
		index += machineCode.length;

		results[index] = this.commandCode;
		index += 1;

		System.arraycopy(getParams(), 0, results, index, getParams().length);
		index += getParams().length;

		// Sums every byte after the headers up to, but not including, the last slot, and keeps the
		// low 8 bits.
		int checksum = 0;
		for (int i = 2; i < results.length -1; i++) {
			checksum += results[i];
		}
		results[index] = (byte)checksum;

		return results;
	}
	
	public byte[] getParams() {
		return params != null ? params: new byte[0];
	}

	public void setParams(byte[] params) {
		this.params = params;
	}

	@Override
	public String toString() {
		return ByteUtils.toString(toBytes());
	}

	public static UAMessage parse(byte[] bytes) {
		if (bytes == null || bytes.length < 7) {
			return null;
		}
		// Reads the command at index 5 and treats everything between it and the final checksum
		// byte as parameters; frames shorter than 7 bytes give null.
		UAMessage msg = new UAMessage(bytes[5]);

		byte[] params = new byte[bytes.length - 7];
		if (params.length > 0) {
			System.arraycopy(bytes, 6, params, 0, params.length);
		}
		msg.setParams(params);
		return msg;
	}

	public static UAMessage createVerifyCommand() {
		UAMessage msg = new UAMessage(CommandCode.VERIFY);
		msg.setParams(new byte[]{});
		return msg;
	}
	public static UAMessage createReadLatestRecordCommand() {
		UAMessage msg = new UAMessage(CommandCode.LATEST_RECORD);
		msg.setParams(new byte[0]);
		return msg;
	}
	public static UAMessage createSyncAllCommand() {
		UAMessage msg = new UAMessage(CommandCode.ALL_RECORDS);
		msg.setParams(new byte[0]);
		return msg;
	}

	public static UAMessage createSetTimeCommand(Date date) {
		UAMessage msg = new UAMessage(CommandCode.SET_TIME);

		byte[] params = new ParameterConverter.DateParameterConverter().toBytes(date);
		msg.setParams(params);

		return msg;
	}
}

/*
 * Splits a sync-all reply into Records. Byte 0 counts the packages, and each package holds one
 * byte not read here, a record count and that many 12-byte records.
 */
package com.dallelio.enp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordListConverter implements ParameterConverter<List<Record>> {

	@Override
	public byte[] toBytes(List<Record> params) {
		return new byte[0];
	}

	@Override
	public List<Record> parseBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return Collections.emptyList();
		}
		int packageNum = bytes[0];
		if (packageNum == 0) {
			return Collections.emptyList();
		}
		List<Record> recordList = new ArrayList<Record>();
		int packageBegin = 1;
		// For bytes 2, x, 1, twelve record bytes, y, 0: the first count sits at index 2 and its
		// record at 3 to 14, and the second package starts at 15, where its zero count skips it.
		for (int i = 1; i <= packageNum; i++) {
			// Truncated input ends parsing early: a missing count byte stops the loop, and an
			// incomplete record returns what has been decoded so far.
			if (packageBegin + 1 >= bytes.length) {
				break;
			}
			byte recordNum = bytes[packageBegin + 1];
			if (recordNum == 0) {
				packageBegin += 2;
				continue;
			}
			int offset = packageBegin + 2;
			for (int j = 1; j <= recordNum; j++) {
				if (offset + 12 > bytes.length) {
					return recordList;
				}
				byte[] recordBytes = new byte[12];
				System.arraycopy(bytes, offset, recordBytes, 0, 12);
				Record record = Record.parse(recordBytes);
				recordList.add(record);
				offset = offset + 12;
			}
			packageBegin = offset;
		}
		return recordList;
	}

	public static void main(String[] args) {
		List<Record> list = new RecordListConverter().parseBytes(new byte[] {
				1, 1, 0, 2, 7, -1, 112, -116, 13, 9, 2, 0, 64, 6 });
		System.out.println(new Gson().toJson(list));
	}

}

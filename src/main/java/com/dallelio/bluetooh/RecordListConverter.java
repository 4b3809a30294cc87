/*
 * Decodes a byte buffer into a list of records, and returns an empty array when asked to encode.
 * Byte 0 holds the package count. Each package is one byte this parser does not read, then a
 * record-count byte, then that many 12-byte records handed one by one to Record.parse.
 */
package com.dallelio.bluetooh;

import com.dallelio.enp.ParameterConverter;
import com.dallelio.enp.Record;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordListConverter implements ParameterConverter<List<Record>> {

    @Override
    public byte[] toBytes(List<Record> object) {
        return new byte[0];
    }

    @Override
    public List<Record> parseBytes(byte[] bytes) {
        List<Record> recordList;

        // Null or empty input, and a zero package count below, both give an immutable empty list.
        if (bytes == null || bytes.length == 0) {
            recordList = Collections.emptyList();
        } else {

            int packageNum = bytes[0];

            if (packageNum == 0) {
                recordList = Collections.emptyList();
            } else {
                recordList = new ArrayList<Record>();

                int packageBegin = 1;
                for (int packageIndex = 1; packageIndex <= packageNum; packageIndex++) {
                    // Skips the package's first byte: for bytes {1, 0, 2, r1..., r2...} the count
                    // 2 sits at index 2, and the records start at index 3 and 15.
                    byte recordNum = bytes[packageBegin + 1];
                    if (recordNum == 0) {
                        packageBegin += 2;
                        continue;
                    }

                    int recordBegin = packageBegin + 2;
                    for (int recordIndex = 1; recordIndex <= recordNum; recordIndex++) {
                        byte[] recordData = new byte[12];
                        System.arraycopy(bytes, recordBegin, recordData, 0, 12);

                        Record record = Record.parse(recordData);

                        recordList.add(record);

                        recordBegin += 12;
                    }

                    // The next package starts right after the last record of this one.
                    packageBegin = recordBegin;
                }
            }
        }

        return recordList;
    }

    public static void main(String[] args) {
        List<Record> records = new RecordListConverter().parseBytes(new byte[]{});

        System.out.println(new Gson().toJson(records));
    }
}

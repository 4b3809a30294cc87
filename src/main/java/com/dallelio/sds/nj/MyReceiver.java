/*
 * Splits a byte stream into frames that begin with "##" and end with "$$", and passes each
 * complete frame to a Handler. onReceive reads byte by byte and feeds each byte to addToBuffer
 * while holding a lock on the buffer. addToBuffer tracks the latest header and tail. It then
 * either drops the bytes up to a tail that has no header, or copies a framed packet out and trims
 * the buffer with saveAvailableBytes. The buffer and both indexes are static, so all instances
 * share one partial frame.
 */
package com.dallelio.sds.nj;

import android.os.Handler;
import android.util.Log;

import com.dallelio.easy.bluetooth.view.BluetoothService;
import com.dallelio.easy.bluetooth.view.BluetoothState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyReceiver implements BluetoothService.Receiver {
    private static List<Byte> buffer = new ArrayList<Byte>();
    private static int headerIndex = -1;
    private static int tailIndex = -1;

    @Override
    public void onReceive(InputStream is, Handler handler) throws IOException {
        int b;
        while ((b = is.read()) != -1) {
            synchronized (buffer) {
                addToBuffer((byte) b, handler);
            }
        }
    }

    private void addToBuffer(byte b, Handler handler) {
        buffer.add(b);
        Log.d("Fuck", toString(buffer));

        if (buffer.size() >= 2
                && buffer.get(buffer.size() - 1) == '#'
                && buffer.get(buffer.size() - 2) == '#') {
            // A later "##" replaces an earlier one, so in "###" the frame starts at the second
            // '#'.
            headerIndex = buffer.size() - 2;
        }

        if (buffer.size() >= 2
                && buffer.get(buffer.size() - 1) == '$'
                && buffer.get(buffer.size() - 2) == '$') {
            tailIndex = buffer.size() - 1;
        }

        if (headerIndex < 0) {
            // 死数据没有header
            if (tailIndex >= 0) {
                // 死数据的tail直接被抛弃
                saveAvailableBytes(buffer, tailIndex + 1, buffer.size());
                tailIndex = -1;
            }
        } else {
            if (tailIndex >= 0) {
                // 有头有尾
                // 1. 尾巴在头部之前，死数据
                // 2. 头部和尾巴之间的数据：有效的数据包
                // 尾巴已经出现了
                if (headerIndex > tailIndex) {
                    // 死数据丢弃
                    saveAvailableBytes(buffer, headerIndex, buffer.size());
                    headerIndex = 0;
                    tailIndex = -1;
                } else {
                    // 有用的数据
                    List<Byte> pack = buffer.subList(headerIndex, tailIndex + 1);
                    byte[] bytes = new byte[pack.size()];
                    for (int i = 0; i < pack.size(); i++) {
                        bytes[i] = pack.get(i);
                    }
                    // arg1 carries the frame length and obj the bytes.
                    handler.obtainMessage(BluetoothState.MESSAGE_READ, bytes.length, -1, bytes).sendToTarget();

                    // Runs after the copy because pack is a view of buffer, which this call
                    // clears.
                    saveAvailableBytes(buffer, tailIndex + 1, buffer.size());
                    headerIndex = -1;
                    tailIndex = -1;
                }
            }
            // 头部先出现，尾巴还没出现，直接等着尾巴出现
        }

    }

    /**
     * buffer: 原始buffer
     * start: 保留区间的首位，包含
     * end：保留区间的末尾，不包含
     */
    private static void saveAvailableBytes(List<Byte> buffer, int start, int end) {
        if (start < 0 || end < 0 || start > buffer.size() || end > buffer.size()) {
            return;
        }
        if (start == end) {
            buffer.clear();
        } else if (start < end && end <= buffer.size()) {
            List<Byte> availableBytes = new ArrayList<Byte>(buffer.subList(start, end));
            buffer.clear();
            buffer.addAll(availableBytes);
        }
    }

    public static String toString(List<Byte> bytes) {
        StringBuilder sb = new StringBuilder(bytes.size() * 5);
        for (int i = 0; i < bytes.size(); i++) {
            byte b = bytes.get(i);
            sb.append(String.format("", b).replace("", "")).append(" ");
        }
        return sb.toString();
    }
}

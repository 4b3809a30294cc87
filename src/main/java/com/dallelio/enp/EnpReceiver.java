package com.dallelio.enp;

import android.os.Handler;

import com.dallelio.easy.bluetooth.view.BluetoothService;
import com.dallelio.easy.bluetooth.view.BluetoothState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits the stream into frames: header bytes 0x93 0x8E, one length byte, then that many bytes.
 */
public class EnpReceiver implements BluetoothService.Receiver {

	@Override
	public void onReceive(InputStream inputStream, Handler handler)
			throws IOException {
		// MIN_VALUE means no header byte is pending, so the difference below never equals 1.
		int headerIndex = Integer.MIN_VALUE;
		int length = 0;
		List<Byte> data = new ArrayList<Byte>();
		while (true) {
			byte value = (byte) inputStream.read();
			data.add(value);
			int currentIndex = data.size() - 1;
			// A frame's last byte completes it even when it equals a header byte.
			boolean last = length > 0 && data.size() == length + 3;
			if (value == -109 && !last) {
				headerIndex = data.size() - 1;
			} else if (value == -114 && currentIndex - headerIndex == 1 && !last) {
				// drop everything received before the frame header
				data = new ArrayList<Byte>(data.subList(headerIndex, data.size()));
				headerIndex = Integer.MIN_VALUE;
			} else if ((data.size() == 3) && (data.get(0) == -109)
					&& (data.get(1) == -114)) {
				// The length is unsigned, 0 to 255. A frame is complete at length + 3 bytes; for
				// example, 14 gives 17.
				length = value & 0xFF;
			} else if (length > 0 && data.size() == length + 3) {
				byte[] buffer = new byte[data.size()];
				for (int i = 0; i < data.size(); i++)
					buffer[i] = data.get(i);
				// Sends the whole frame, header included, to the handler as MESSAGE_READ with arg1
				// set to its size.
				handler.obtainMessage(BluetoothState.MESSAGE_READ,
						buffer.length, -1, buffer).sendToTarget();
				data.clear();

			}
		}

	}
}

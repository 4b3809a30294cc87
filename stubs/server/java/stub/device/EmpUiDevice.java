/*
 * Stand-in for the EMP-Ui urine analyser, used by the tests: frames 93 8E | L | 00 08 | cmd |
 * params | checksum both ways. It holds its measurements as 12-byte records and the clock the
 * phone sets; it answers VERIFY, LATEST (its newest record) and ALL (every record).
 */
package stub.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EmpUiDevice extends StubDevice {
    private final List<byte[]> records = new ArrayList<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private volatile byte[] clock;

    public EmpUiDevice() {
        super("EMP-Ui", "00:11:22:33:44:55");
    }

    /**
     * Stores a measurement taken at when. levels: leu, nit, ubg, pro, ph code, bld, sg, ket, bil,
     * glu, vc (3 bits each).
     */
    public synchronized EmpUiDevice measure(Calendar when, int... levels) {
        int date = (when.get(Calendar.YEAR) - 2000) | (when.get(Calendar.MONTH) + 1) << 7
                | when.get(Calendar.DAY_OF_MONTH) << 11;
        int time = when.get(Calendar.HOUR_OF_DAY) | when.get(Calendar.MINUTE) << 5 | levels[0] << 11;
        int di1 = levels[1] | levels[2] << 3 | levels[3] << 6 | levels[4] << 9 | levels[5] << 12;
        int di2 = levels[6] | levels[7] << 3 | levels[8] << 6 | levels[9] << 9 | levels[10] << 12;
        int n = records.size() + 1;
        records.add(new byte[]{0, 0, 0, (byte) n, (byte) (date >> 8), (byte) date, (byte) (time >> 8),
                (byte) time, (byte) (di1 >> 8), (byte) di1, (byte) (di2 >> 8), (byte) di2});
        return this;
    }

    /** Year, month, day, hour, minute as the phone last set them, or null. */
    public int[] clock() {
        byte[] c = clock;
        return c == null ? null : new int[]{2000 + c[0], c[1], c[2], c[3], c[4]};
    }

    @Override
    protected void onByte(byte b) throws IOException {
        int n = frame.size();
        if ((n == 0 && b != (byte) 0x93) || (n == 1 && b != (byte) 0x8E)) {
            frame.reset();
            if (b == (byte) 0x93) {
                frame.write(b);
            }
            return;
        }
        frame.write(b);
        byte[] f = frame.toByteArray();
        if (f.length > 2 && f.length == (f[2] & 0xFF) + 3) {
            frame.reset();
            answer(f[5], Arrays.copyOfRange(f, 6, f.length - 1));
        }
    }

    private synchronized void answer(byte command, byte[] params) throws IOException {
        if (command == 0x01) {
            send(frame(0x01, new byte[0]));
        } else if (command == 0x02) {
            clock = params;
        } else if (command == 0x04 && !records.isEmpty()) {
            send(frame(0x04, records.get(records.size() - 1)));
        } else if (command == 0x05) {
            // one package per frame: a frame's length byte holds at most 20 records
            int packages = (records.size() + 19) / 20;
            for (int p = 0; p < Math.max(packages, 1); p++) {
                List<byte[]> part = records.subList(Math.min(p * 20, records.size()),
                        Math.min(p * 20 + 20, records.size()));
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                payload.write(part.isEmpty() ? 0 : 1);
                if (!part.isEmpty()) {
                    payload.write(p + 1);
                    payload.write(part.size());
                    for (byte[] record : part) {
                        payload.write(record);
                    }
                }
                send(frame(0x05, payload.toByteArray()));
            }
        }
    }

    private static byte[] frame(int command, byte[] params) {
        byte[] f = new byte[params.length + 7];
        f[0] = (byte) 0x93;
        f[1] = (byte) 0x8E;
        f[2] = (byte) (params.length + 4);
        f[4] = 0x08;
        f[5] = (byte) command;
        System.arraycopy(params, 0, f, 6, params.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }
}

/*
 * Stand-in for the SDS001 strip reader, used by the tests: frames "##" code params "$$". It
 * holds whether the phone connected, the heartbeats it got, its colour reading (C, R, G, B
 * counts; none until a strip is read) and its final grade; it answers CONNECT and READ.
 */
package stub.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Sds001Device extends StubDevice {
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private volatile boolean connected;
    private volatile int heartbeats;
    private int[] colour;
    private int grade;

    public Sds001Device() {
        super("SDS001", "00:11:22:33:44:66");
    }

    /** A strip read: the sensor's clear, red, green and blue counts and the final grade. */
    public synchronized Sds001Device read(int c, int r, int g, int b, int grade) {
        colour = new int[]{c, r, g, b};
        this.grade = grade;
        return this;
    }

    public boolean connected() {
        return connected;
    }

    public int heartbeats() {
        return heartbeats;
    }

    @Override
    protected void onByte(byte b) throws IOException {
        frame.write(b);
        byte[] f = frame.toByteArray();
        int n = f.length;
        if (n <= 2 && b != '#') {
            frame.reset();
        } else if (n >= 5 && f[n - 1] == '$' && f[n - 2] == '$') {
            frame.reset();
            answer(f[2], Arrays.copyOfRange(f, 3, n - 2));
        }
    }

    private synchronized void answer(byte code, byte[] params) throws IOException {
        if (code == 0x0A && params.length > 0 && params[0] == 1) {
            connected = true;
            send(frame(0x0A, 2));
        } else if (code == 0x00) {
            heartbeats++;
        } else if (code == 0x0B && params.length > 0 && params[0] == 0) {
            // two bytes the phone skips, then C, R, G, B little-endian; none before a strip is read
            send(colour == null ? frame(0x0C) : frame(0x0C, 0, 0, colour[0], colour[0] >> 8,
                    colour[1], colour[1] >> 8, colour[2], colour[2] >> 8, colour[3], colour[3] >> 8));
        } else if (code == 0x0B && params.length > 0 && params[0] == 1) {
            send(frame(0x0D, grade));
        }
    }

    private static byte[] frame(int code, int... params) {
        byte[] f = new byte[params.length + 5];
        f[0] = '#';
        f[1] = '#';
        f[2] = (byte) code;
        for (int i = 0; i < params.length; i++) {
            f[3 + i] = (byte) params[i];
        }
        f[f.length - 2] = '$';
        f[f.length - 1] = '$';
        return f;
    }
}

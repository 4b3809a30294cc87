/*
 * Robolectric tests of how EnpReceiver and MyReceiver split byte streams into frames, and of how
 * UAMessage, Record and both RecordListConverter classes read EMP-Ui data. The frames helper feeds
 * a stream to a receiver and collects each frame the receiver posts to a main-looper Handler. It
 * ends the receiver's read loop by failing at the end of the stream. VERIFIED and LATEST serve
 * both as whole frames inside streams and as input to the parsers.
 */
package com.dallelio.easy.bluetooth.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallelio.enp.EnpReceiver;
import com.dallelio.enp.ParameterConverter;
import com.dallelio.enp.Record;
import com.dallelio.enp.RecordListConverter;
import com.dallelio.enp.UAMessage;
import com.dallelio.sds.nj.Command;
import com.dallelio.sds.nj.MyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** How the receivers cut the device streams into frames, and how the EMP-Ui frames read. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    private static final byte[] VERIFIED = bytes(0x93, 0x8E, 0x04, 0x00, 0x08, 0x01, 0x0D);
    /** LATEST reply: 2016-03-05 09:30, leu 1, nit 1, ubg 2, pro 3, ph 2, bld 4, sg 3, ket 1, bil 1, glu 5. */
    private static final byte[] LATEST = bytes(0x93, 0x8E, 0x10, 0x00, 0x08, 0x04, 0x00, 0x00, 0x00, 0x00,
            0x29, 0x90, 0x0B, 0xC9, 0x44, 0xD1, 0x2A, 0x4B, 0x33);

    /**
     * Each int is cast to byte, keeping its low 8 bits, so values above 0x7F such as 0x93 become
     * negative bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * Concatenates the parts in order, building streams from frames and noise.
     */
    private static byte[] join(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    /** The frames a receiver posts for a stream that then fails as a dropped link does. */
    private static List<byte[]> frames(BluetoothService.Receiver receiver, byte[] stream) {
        final List<byte[]> frames = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every post must be a MESSAGE_READ whose arg1 equals the frame length.
                assertEquals(BluetoothState.MESSAGE_READ, msg.what);
                assertEquals(((byte[]) msg.obj).length, msg.arg1);
                frames.add((byte[]) msg.obj);
            }
        };
        try {
            // Only the single-byte read() throws at the end of the stream; a receiver reading
            // through read(byte[]) would see -1 instead.
            receiver.onReceive(new ByteArrayInputStream(stream) {
                @Override
                public synchronized int read() {
                    int b = super.read();
                    if (b < 0) {
                        throw new IllegalStateException("link lost");
                    }
                    return b;
                }
            }, handler);
        } catch (IllegalStateException | IOException lost) {
            // end of the stream
        }
        // Frames are posted to the main looper, so they reach the list only once it idles.
        shadowOf(Looper.getMainLooper()).idle();
        return frames;
    }

    @Test
    public void empUiFramesAreCutAtTheirLengthAfterNoise() throws IOException {
        // One byte, then two more, then twenty 12-byte records: 243 bytes, with records[2] set to
        // the count of 20.
        byte[] records = new byte[1 + 2 + 20 * 12];
        records[0] = 1;
        records[1] = 1;
        records[2] = 20;
        // The third header byte is 243 + 4 = 247; with the 6-byte header and one trailing byte the
        // frame is 6 + 243 + 1 = 250 bytes, the length asserted below.
        byte[] all = join(bytes(0x93, 0x8E, records.length + 4, 0x00, 0x08, 0x05), records, bytes(0x00));

        // a LATEST reply (ket 5) whose checksum equals the first header byte
        byte[] checksum93 = bytes(0x93, 0x8E, 0x10, 0x00, 0x08, 0x04, 0x00, 0x00, 0x00, 0x00,
                0x29, 0x90, 0x0B, 0xC9, 0x44, 0xD1, 0x2A, 0xAB, 0x93);

        // The stream opens with four noise bytes and ends with a header cut short by the end of
        // the stream; neither may yield a frame.
        List<byte[]> frames = frames(new EnpReceiver(),
                join(bytes(0x01, 0x8E, 0x93, 0x00), VERIFIED, LATEST, all, checksum93, VERIFIED, bytes(0x93, 0x8E, 0x10)));
        assertEquals(5, frames.size());
        assertArrayEquals(VERIFIED, frames.get(0));
        assertArrayEquals(LATEST, frames.get(1));
        assertEquals(250, frames.get(2).length);
        // Ending in 0x93 must not split this frame, and the VERIFIED frame after it must still
        // come out whole.
        assertArrayEquals(checksum93, frames.get(3));
        assertArrayEquals(VERIFIED, frames.get(4));
    }

    @Test
    public void sds001FramesRunFromHashesToDollarsAndNoiseIsDropped() throws IOException {
        // Both frames come from Command.toBytes; the second carries '$' and '#' among its
        // parameters.
        byte[] connected = new Command(0x0A, bytes(2)).toBytes();
        byte[] origin = new Command(0x0C, bytes(0, 0, '$', 1, '#', 2, 3, 4, 5, 6)).toBytes();

        // The noise before and between the frames, lone '$' bytes included, must be dropped.
        List<byte[]> frames = frames(new MyReceiver(),
                join(bytes(7, '$', '$', 8), connected, bytes(9), origin));
        assertEquals(2, frames.size());
        assertArrayEquals(connected, frames.get(0));
        Command command = new Command(frames.get(1));
        assertEquals(0x0C, command.getCommandCode());
        // The '$' and '#' parameter bytes come back unchanged, so such bytes inside a frame do not
        // cut it.
        assertArrayEquals(bytes(0, 0, '$', 1, '#', 2, 3, 4, 5, 6), command.getParameters());
    }

    @Test
    public void empUiMessagesCarryTheirCommandParamsAndChecksum() {
        UAMessage latest = UAMessage.parse(LATEST);
        assertEquals(0x04, latest.getCommandCode());
        // LATEST parses to command 0x04 with 12 parameter bytes and rebuilds to the same bytes.
        assertEquals(12, latest.getParams().length);
        assertArrayEquals(LATEST, latest.toBytes());
        // This six-byte frame must parse to null.
        assertNull(UAMessage.parse(bytes(0x93, 0x8E, 0x03, 0x00, 0x08, 0x01)));

        Calendar time = new GregorianCalendar(2016, Calendar.MARCH, 5, 9, 30);
        // The time goes in as 16, 3, 5, 9, 30: a two-digit year and a 1-based month, while
        // Calendar.MARCH is 2.
        assertArrayEquals(bytes(0x93, 0x8E, 0x09, 0x00, 0x08, 0x02, 16, 3, 5, 9, 30, 0x52),
                UAMessage.createSetTimeCommand(time.getTime()).toBytes());
        assertEquals(time.getTime(), Record.parse(latest.getParams()).getDate());
        // Eleven bytes, one fewer than the 12 parameters of a record, give null.
        assertNull(Record.parse(new byte[11]));
    }

    @Test
    public void recordListsReadEveryPackageAndStopAtATruncatedRecord() throws IOException {
        byte[] record = UAMessage.parse(LATEST).getParams();
        // Two packages, the first holding one record and the second two, give 3 records.
        byte[] twoPackages = join(bytes(2, 1, 1), record, bytes(2, 2), record, record);
        assertEquals(3, new RecordListConverter().parseBytes(twoPackages).size());
        // an empty package is its number and a zero count; the next package follows it
        byte[] emptyFirst = join(bytes(2, 1, 0, 2, 1), record);
        assertEquals(1, new RecordListConverter().parseBytes(emptyFirst).size());
        // The converter in com.dallelio.bluetooh must read the empty package the same way.
        assertEquals(1, new com.dallelio.bluetooh.RecordListConverter().parseBytes(emptyFirst).size());

        // The one package claims two records, but only one full record and 5 bytes follow, so
        // parsing stops at one.
        byte[] truncated = join(bytes(1, 1, 2), record, new byte[5]);
        assertEquals(1, new RecordListConverter().parseBytes(truncated).size());
        // A package count of 0 gives an empty list.
        assertEquals(0, new RecordListConverter().parseBytes(bytes(0)).size());
    }
}

/*
 * Builds and parses device protocol frames made of a two-byte header, one length byte, a two-byte
 * machine code, the command code, the parameter bytes and a one-byte checksum. The factory methods
 * pick a command code from CommandCode and set its parameters. toBytes lays out the frame and sums
 * it. parse reads the command code and parameters back out of a received frame. getParams gives an
 * empty array whenever no parameters were set, so every method can read it without a null check.
 */
package com.dallelio.enp;

import com.dallelio.easy.bluetooth.view.ByteStream;
import com.dallelio.easy.core.utils.ByteUtils;

import java.util.Date;

/**
 * 设备通讯协议的消息
 */
public class UAMessage implements ByteStream {
    private static byte[] headers = new byte[]{(byte) 0x93, (byte) 0x8E};

    private static byte[] machineCode = new byte[]{(byte) 0x00, (byte) 0x08};

    private byte commandCode;

    private byte[] params;

    public UAMessage(byte commandCode) {
        this.commandCode = commandCode;
    }

    public byte getCommandCode() {
        return commandCode;
    }

    /**
     * Adds the two machine-code bytes, the command code and the checksum to the parameter count,
     * so 4 parameter bytes give 8; because the result is a signed byte, parameters must stay at or
     * below 123 bytes for the frame size in toBytes to be positive.
     */
    protected byte getLength() {
        return (byte) (getParams().length + 4);
    }

    @Override
    public byte[] toBytes() {
        // 7 = 2(头) + 1(长度) + machineCode.length + 1(控制码) + 1(数据校验)
        byte[] results = new byte[getLength() + 3];
        // i is the write position and moves past each field, so the checksum lands in the last
        // slot; since getLength()+3 also covers the header and length byte, the verify command's 4
        // parameters give an 11-byte frame.
        int i = 0;
        // 放入头
        System.arraycopy(headers, 0, results, i, headers.length);
        i += headers.length;

        // 放入长度
        results[i] = getLength();
        i++;

        // 放入机器码
        System.arraycopy(machineCode, 0, results, i, machineCode.length);
        i += machineCode.length;

        // 放入控制码
        results[i] = commandCode;
        i++;

        // 放入参数
        System.arraycopy(getParams(), 0, results, i, getParams().length);
        i += getParams().length;

        // 放入校验和，校验和等于从长度位到数据域的累加和取后8位
        int checkSum = 0;
        // Starts at index 2 to skip the header and stops before the last slot, which holds the
        // checksum; the cast below keeps only the low 8 bits of the sum.
        for (int j = 2; j < results.length - 1; j++) {
            checkSum += results[j];
        }
        results[i] = (byte) checkSum;

        return results;
    }

    public byte[] getParams() {
        return params != null ? params : new byte[0];
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return ByteUtils.toString(toBytes());
    }


    public static UAMessage parse(byte[] bytes) {
        // 最小的情况是没有数据域的情况
        // 2(头) + 1(长度) + machineCode.length + 1(控制码) + 1(数据校验码)
        if (bytes == null || bytes.length < 7) {
            return null;
        }
        // Index 5 follows the two header bytes, the length byte and the two machine-code bytes;
        // only the command code and parameters are taken from the frame.
        UAMessage uaMessage = new UAMessage(bytes[5]);
        // Everything between the command code and the final checksum byte counts as parameters, so
        // a 7-byte frame yields an empty array.
        byte[] params = new byte[bytes.length - 7];
        if (params.length > 0) {
            System.arraycopy(bytes, 6, params, 0, params.length);
        }
        uaMessage.setParams(params);

        return uaMessage;
    }

    public static UAMessage createVerifyCommand() {
        UAMessage uaMessage = new UAMessage(CommandCode.VERIFY);
        uaMessage.setParams(new byte[]{(byte) 0x43, (byte) 0x4F, (byte) 0x4E, (byte) 0x54});
        return uaMessage;
    }

    public static UAMessage createReadLatestRecordCommand() {
        UAMessage uaMessage = new UAMessage(CommandCode.LATEST_RECORD);
        uaMessage.setParams(new byte[0]);
        return uaMessage;
    }

    public static UAMessage createSyncAllCommand() {
        UAMessage uaMessage = new UAMessage(CommandCode.ALL_RECORDS);
        uaMessage.setParams(new byte[0]);
        return uaMessage;
    }

    public static UAMessage createSetTimeCommand(Date date) {
        UAMessage uaMessage = new UAMessage(CommandCode.SET_TIME);
        byte[] params = new ParameterConverter.DateParameterConverter().toBytes(date);
        uaMessage.setParams(params);
        return uaMessage;
    }
}

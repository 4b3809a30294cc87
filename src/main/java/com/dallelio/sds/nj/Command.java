/*
 * Wraps one frame of the device's Bluetooth protocol: "##", a command code byte, the parameter
 * bytes, then "$$". One constructor builds that frame, and the other wraps received bytes
 * unchanged. The getters read the code and the parameters back at fixed offsets. For example, code
 * 0x0a with parameters {1} gives the 6 bytes '#', '#', 0x0a, 1, '$', '$'.
 */
package com.dallelio.sds.nj;

import com.dallelio.easy.bluetooth.view.ByteStream;

/**
 * 命令
 *      ## | 命令码 | 参数...... | $$
 */
public class Command implements ByteStream {

    private byte[] bytes;


    /**
     * 提供命令码和参数来构建一个Command
     * @param commandCode
     * @param parameters
     */
    public Command(int commandCode, byte[] parameters) {
        bytes = new byte[parameters.length + 5];
        bytes[0] = '#';
        bytes[1] = '#';
        bytes[2] = (byte) commandCode;
        bytes[bytes.length - 2] = '$';
        bytes[bytes.length - 1] = '$';
        System.arraycopy(parameters, 0, bytes, 3, parameters.length);
    }

    /**
     * 从byte[]开始构建一个Command
     */
    public Command(byte[] bytes) {
        // Received bytes are kept as given, with no check of the markers or the length.
        this.bytes = bytes;
    }


    /**
     * 获得命令码
     */
    public int getCommandCode() {
        // Frames of 4 bytes or fewer report -1. The byte is sign-extended, so codes of 0x80 and
        // above come back negative.
        return bytes.length > 4 ? bytes[2] : -1;
    }

    /**
     * 获得所有的参数
     */
    public byte[] getParameters() {
        byte[] result;
        // The parameters are the bytes from index 3 up to the two closing bytes. A 6-byte frame
        // yields 1 byte, and a frame of 5 bytes or fewer yields an empty array.
        if (bytes.length <= 5) {
            result = new byte[0];
        } else {
            result = new byte[bytes.length - 5];
            System.arraycopy(bytes, 3, result, 0, result.length);
        }
        return result;
    }

    @Override
    public byte[] toBytes() {
        // Returns the internal array itself, so writing to it changes this command.
        return bytes;
    }
}

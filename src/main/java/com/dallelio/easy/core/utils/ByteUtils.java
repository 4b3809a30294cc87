/*
 * Renders a byte array as space-separated hex, e.g. 10 becomes "0x0A " and -1 becomes "0xFF ".
 */
package com.dallelio.easy.core.utils;

public class ByteUtils {

    public static String toString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 5);
        for (byte bt : bytes) {
            builder.append(String.format("%#04X", bt).replace("0X", "0x")).append(" ");
        }
        return builder.toString();
    }
}

/*
 * Converts a message to the raw bytes that sendMessage sends.
 */
package com.dallelio.easy.bluetooth.view;

public interface ByteStream {
    byte[] toBytes();
}

/*
 * Command code bytes that sit at index 2 of a Command frame and are matched in replies.
 */
package com.dallelio.sds.nj;

public interface CommandCode {

    byte HEARTBEAT = 0x00;
    byte CONNECT = 0x0a;
    byte READ = 0x0b;
    byte READ_ORIGIN_RESULT = 0x0c;

    /** 读取最终化验结果 */
    byte READ_FINAL_RESULT = 0x0d;
}

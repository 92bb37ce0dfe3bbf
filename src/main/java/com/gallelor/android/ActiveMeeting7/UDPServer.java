/*
 * Little-endian decoders for engine packets: a signed int from bytes 0 to 3, bytes 0 and 1 as an
 * unsigned int or a signed short, and byte 0 unsigned.
 */
package com.gallelor.android.ActiveMeeting7;

/**
 * 解析引擎状态包用的字节转换（小端序）。
 */
public class UDPServer {

	/** 前 4 个字节 */
	public static int toIntegerLE(byte[] b) {
		return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
	}

	/** 只读前 2 个字节（调用者传入的 4 字节数组后两字节可能是旧数据） */
	public static int toIntegerLE2(byte[] b) {
		return (b[0] & 0xff) | ((b[1] & 0xff) << 8);
	}

	/** 只读前 2 个字节 */
	public static short toShort(byte[] b) {
		return (short) ((b[0] & 0xff) | ((b[1] & 0xff) << 8));
	}

	/** 第 1 个字节，无符号 */
	public static int tobyte(byte[] b) {
		return b[0] & 0xff;
	}
}

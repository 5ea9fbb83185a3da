/*
 * Converts between bytes and hex text and packs a number into two big-endian bytes.
 */
package com.ixtetor;

public class CommunicationUtil {
	// "0A1b" -> {0x0A, 0x1B}
	public static byte[] hexStringToByte(String hex) {
		// An odd trailing digit is ignored: "ABC" gives the single byte 0xAB.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	// 每个字节写成两个十六进制数字的ASCII码
	public static String byteToASCString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	// 2字节长度, 高字节在前
	public static byte[] intToByteShort(int n) {
		// Only the low 16 bits survive: 300 gives {0x01, 0x2C}.
		return new byte[] { (byte) ((n >> 8) & 0xFF), (byte) (n & 0xFF) };
	}
}

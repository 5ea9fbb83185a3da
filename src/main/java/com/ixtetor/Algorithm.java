/*
 * Turns bytes into lowercase hex, two digits per byte: {0x0A, (byte) 0xFF} gives "0aff".
 */
package com.ixtetor;

public class Algorithm {
	// 小写十六进制, 无分隔符
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}

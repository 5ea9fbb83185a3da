/*
 * Packs decimal digits two per byte and pads an odd count with a leading zero: "12345" gives
 * {0x01, 0x23, 0x45}.
 */
package com.lorvavia;

public class ConvertTools {
	// 压缩BCD, 奇数位时前补0: "123" -> {0x01, 0x23}
	public static byte[] decimalStringToBCD(String str) {
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] bcd = new byte[str.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			bcd[i] = (byte) (((str.charAt(2 * i) - '0') << 4) | (str.charAt(2 * i + 1) - '0'));
		}
		return bcd;
	}
}

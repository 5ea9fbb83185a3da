// Stand-in for the card terminal's SDK (not served by any registry): its conversion helper.
package com.pax.util;

public class Utils {
	// "240101" -> {0x24, 0x01, 0x01}; an odd count of digits gets a leading 0
	public static byte[] str2Bcd(String digits) {
		if (digits.length() % 2 != 0) {
			digits = "0" + digits;
		}
		byte[] bcd = new byte[digits.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			bcd[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bcd;
	}
}

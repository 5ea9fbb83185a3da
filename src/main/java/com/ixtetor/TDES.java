/*
 * Runs Triple DES (DESede) in ECB mode with no padding; each call builds its own Cipher, and any
 * failure gives null.
 */
package com.ixtetor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TDES {
	private static final String Algorithm = "DESede/ECB/NoPadding";

	// 16字节密钥扩展为 K1K2K1
	public static byte[] key24(byte[] key16) {
		byte[] key = new byte[24];
		// Bytes 0–15 stay in place and bytes 0–7 repeat at 16–23, so key16 needs at least 16
		// bytes.
		System.arraycopy(key16, 0, key, 0, 16);
		System.arraycopy(key16, 0, key, 16, 8);
		return key;
	}

	public static byte[] encryptMode(byte[] keybyte, byte[] src) {
		return doFinal(Cipher.ENCRYPT_MODE, keybyte, src);
	}

	public static byte[] decryptMode(byte[] keybyte, byte[] src) {
		return doFinal(Cipher.DECRYPT_MODE, keybyte, src);
	}

	private static byte[] doFinal(int mode, byte[] keybyte, byte[] src) {
		try {
			Cipher c = Cipher.getInstance(Algorithm);
			c.init(mode, new SecretKeySpec(keybyte, "DESede"));
			// With NoPadding, src must be a multiple of 8 bytes, or doFinal throws and null is
			// returned.
			return c.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

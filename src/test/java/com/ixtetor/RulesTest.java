/*
 * Plain JUnit without Robolectric. It covers BER length handling in MisTLV, the hex, BCD and short
 * conversions, the TDES key expansion with a known answer, and MisInterface's frame round trip and
 * its length check.
 */
package com.ixtetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvavia.ConvertTools;
import com.talnolor.MisComm;
import com.talnolor.MisConstants.TagConstants;
import com.talnolor.MisInterface;
import com.talnolor.MisTLV;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class RulesTest {
	static byte[] hex(String hex) {
		return CommunicationUtil.hexStringToByte(hex);
	}

	@Test
	public void misTlvEncodesAndDecodesBerLengths() {
		// The length byte 07 counts the seven ASCII digits; lengths up to 127 take a single length
		// byte.
		byte[] oneByte = new MisTLV(TagConstants.SALE_TAG, "0083130".getBytes()).getEncodeTLV();
		assertArrayEquals(hex("FF5007" + "30303833313330"), oneByte);
		byte[] twoBytes = new MisTLV(TagConstants.ELECTRIC_SIGNATURE, new byte[200]).getEncodeTLV();
		// 200 needs the 81 prefix and one byte, 0xC8; 300 needs the 82 prefix and two bytes,
		// 0x012C.
		assertArrayEquals(hex("FF7281C8"), Arrays.copyOf(twoBytes, 4));
		byte[] threeBytes = new MisTLV(TagConstants.ELECTRIC_SIGNATURE, new byte[300]).getEncodeTLV();
		assertArrayEquals(hex("FF7282012C"), Arrays.copyOf(threeBytes, 5));

		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.writeBytes(oneByte);
		all.writeBytes(twoBytes);
		all.writeBytes(threeBytes);
		// A trailing TLV claims 5 bytes but has only one, so decoderTLV drops it and three entries
		// remain.
		all.writeBytes(hex("FF600510"));
		ArrayList<MisTLV> list = MisTLV.decoderTLV(all.toByteArray());
		assertEquals(3, list.size());
		assertEquals("0083130", new String(MisTLV.getTLVFromList(TagConstants.SALE_TAG, list).getmData()));
		assertEquals(200, list.get(1).getmData().length);
		assertEquals(300, list.get(2).getmData().length);
		assertNull(MisTLV.getTLVFromList(TagConstants.TRAGE_DETAIL_TAG, list));
		// null input gives an empty list, not null.
		assertEquals(0, MisTLV.decoderTLV(null).size());
	}

	@Test
	public void conversionsAndTdes() {
		// Decimal strings of odd length gain a leading zero nibble: 123 becomes 01 23.
		assertArrayEquals(hex("0123"), ConvertTools.decimalStringToBCD("123"));
		assertArrayEquals(hex("1234"), ConvertTools.decimalStringToBCD("1234"));
		assertArrayEquals(new byte[] { 0x0A, 0x1B }, CommunicationUtil.hexStringToByte("0a1B"));
		// byteToASCString writes upper case, while Algorithm.toHexString writes lower case.
		assertEquals("0AFF", CommunicationUtil.byteToASCString(new byte[] { 0x0A, (byte) 0xFF }));
		// Big-endian: 300 becomes 0x01 0x2C.
		assertArrayEquals(new byte[] { 0x01, 0x2C }, CommunicationUtil.intToByteShort(300));
		assertEquals("0ad2", Algorithm.toHexString(new byte[] { 0x0A, (byte) 0xD2 }));

		byte[] key = TDES.key24(GlobalDefine.byteMainKey);
		// The last 8 bytes of key24's result repeat the first 8 bytes of the main key.
		assertArrayEquals(Arrays.copyOf(GlobalDefine.byteMainKey, 8), Arrays.copyOfRange(key, 16, 24));
		// known answer, from another DES-EDE3 implementation
		byte[] clear = hex("0A7A0072DE2237BA61C8C88488D051CB");
		assertArrayEquals(clear, TDES.decryptMode(key, hex("2517F833461F91E21682395541C64137")));
		assertArrayEquals(hex("2517F833461F91E21682395541C64137"), TDES.encryptMode(key, clear));
	}

	@Test
	public void misInterfaceDecodesWhatItEncodesAndRefusesABadLength() {
		byte[] frame = MisComm.getLoginArray().getEncoder();
		MisInterface decoded = new MisInterface(frame);
		assertArrayEquals(frame, decoded.getEncoder());
		// The content length is the frame length less 16 bytes of framing.
		assertEquals(frame.length - 16, decoded.getCONT().length);

		byte[] shortLen = frame.clone();
		// frame[2] is the low byte of the declared length; a smaller and a larger declared length
		// both make the decoder return null content.
		shortLen[2] = 10;
		assertNull(new MisInterface(shortLen).getCONT());
		byte[] longLen = frame.clone();
		longLen[2] = (byte) (frame[2] + 3);
		assertNull(new MisInterface(longLen).getCONT());

		HashSet<String> sessions = new HashSet<String>();
		// Fifty login frames must carry more than ten distinct session IDs, so the ID changes
		// between frames.
		for (int i = 0; i < 50; i++) {
			sessions.add(new String(MisComm.getLoginArray().getSESSIONID()));
		}
		assertTrue(sessions.size() > 10);
	}
}

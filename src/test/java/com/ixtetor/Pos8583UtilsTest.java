/*
 * Checks the app's ISO 8583 packers and parsers in Pos8583Utils by reading their output back with
 * the j8583 MessageFactory that AcquirerHost.factory builds from the app's own configs. It also
 * recomputes the field 64 MAC on its own. Every packer returns Base64 of a 2-byte big-endian
 * length, the 5-byte TPDU and the message. packet() checks and strips the length, and readBack()
 * skips the TPDU and asserts that the listed fields are present. Smaller tests cover XmlUtils,
 * HttpsUtil's client and TransDBHelper's schema.
 */
package com.ixtetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.solab.iso8583.IsoMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AcquirerHost;

@RunWith(RobolectricTestRunner.class)
public class Pos8583UtilsTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Merchant ID and TPDU are fixed and only the terminal ID varies, which lets
	 * field64HoldsTheMacOfWhatComesBefore show that the MAC changes with it.
	 */
	static HashMap<String, String> para(String terminalID) {
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("MerchantsID", "123456789012345");
		para.put("TerminalID", terminalID);
		para.put("TPDU", "6000000006");
		return para;
	}

	// the TPDU and ISO 8583 bytes of a packer's Base64, checked against its 2-byte length
	static byte[] packet(String base64) {
		byte[] raw = Base64.decode(base64, Base64.DEFAULT);
		// Length prefix check, for example: a decode of 100 bytes must start 0x00 0x62, because 98
		// bytes follow the prefix.
		assertEquals(raw.length - 2, ((raw[0] & 0xFF) << 8) | (raw[1] & 0xFF));
		assertArrayEquals(CommunicationUtil.hexStringToByte("6000000006"), Arrays.copyOfRange(raw, 2, 7));
		// Keeps the TPDU, so callers can hand this straight to parseMessage with a 5-byte header
		// or to AcquirerHost.answer.
		return Arrays.copyOfRange(raw, 2, raw.length);
	}

	IsoMessage readBack(String base64, int... fields) throws Exception {
		// Offset 5 skips the TPDU; a missing field fails the test with that field's number in the
		// message.
		IsoMessage m = AcquirerHost.factory(context).parseMessage(packet(base64), 5);
		for (int field : fields) {
			assertTrue("field " + field, m.hasField(field));
		}
		return m;
	}

	// field 64: TDES under K1K2K1 of the XOR of the 8-byte blocks before it
	static byte[] mac(byte[] packet) throws Exception {
		byte[] block = new byte[8];
		// Starts after the TPDU and stops before the last 8 bytes, which are field 64 itself. Byte
		// i lands in block position (i - 5) % 8, so a short final block acts as if zero-padded.
		for (int i = 5; i < packet.length - 8; i++) {
			block[(i - 5) % 8] ^= packet[i];
		}
		// copyOf zero-fills the key up to 24 bytes. The arraycopy then puts the first 8 key bytes
		// at positions 16 to 23.
		byte[] key = Arrays.copyOf(GlobalDefine.byteMainKey, 24);
		System.arraycopy(GlobalDefine.byteMainKey, 0, key, 16, 8);
		// One ECB block with no padding, since the XOR result is exactly one 8-byte DES block.
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return des.doFinal(block);
	}

	static byte[] field64(String base64) {
		byte[] packet = packet(base64);
		return Arrays.copyOfRange(packet, packet.length - 8, packet.length);
	}

	@Test
	public void packersWriteTheirFields() throws Exception {
		HashMap<String, String> para = para("12345678");
		// Each readBack only asserts that the listed fields are present; field 41 is also read
		// back to show that the terminal ID from para lands there.
		assertEquals("12345678", readBack(Pos8583Utils.downloadKey(context, para), 2, 3, 25, 41, 42, 60).getObjectValue(41));
		readBack(Pos8583Utils.downloadPara(context, para), 2, 3, 25, 41, 42, 60);
		readBack(Pos8583Utils.posLogin(context, para), 3, 25, 41, 42, 60);
		readBack(Pos8583Utils.downloadICPara(context, para), 2, 3, 11, 25, 41, 42, 60, 64);
		IsoMessage ca = readBack(Pos8583Utils.downloadCAPara(context, para, 0), 2, 3, 11, 25, 41, 42, 60, 63, 64);
		IsoMessage aid = readBack(Pos8583Utils.downloadAIDPara(context, para, 1), 2, 3, 11, 25, 41, 42, 60, 63, 64);
		// The CA and AID downloads must differ in their field 3.
		assertNotEquals(ca.getObjectValue(3), aid.getObjectValue(3));
		IsoMessage sale = readBack(Pos8583Utils.posConsume(context, para), 2, 3, 4, 11, 12, 13, 22, 25, 35, 36, 41, 42, 49, 52, 60, 62, 64);
		assertEquals("12345678", sale.getObjectValue(41));
		assertEquals("123456789012345", sale.getObjectValue(42));
	}

	@Test
	public void field64HoldsTheMacOfWhatComesBefore() throws Exception {
		String ic = Pos8583Utils.downloadICPara(context, para("12345678"));
		assertArrayEquals(mac(packet(ic)), field64(ic));
		String sale = Pos8583Utils.posConsume(context, para("12345678"));
		assertArrayEquals(mac(packet(sale)), field64(sale));
		// A different terminal ID must change field 64, so the MAC depends on what para puts into
		// the message.
		assertNotEquals(Arrays.toString(field64(ic)),
				Arrays.toString(field64(Pos8583Utils.downloadICPara(context, para("12345679")))));
	}

	@Test
	public void parsersReadTheHostsAnswer() throws Exception {
		// AcquirerHost.answer returns the TPDU and the response; the 2-byte length is added back
		// here because both parsers take the same Base64 framing that the packers produce.
		byte[] answer = new AcquirerHost(context).answer(packet(Pos8583Utils.downloadKey(context, para("12345678"))));
		byte[] withLength = new byte[answer.length + 2];
		System.arraycopy(CommunicationUtil.intToByteShort(answer.length), 0, withLength, 0, 2);
		System.arraycopy(answer, 0, withLength, 2, answer.length);
		String base64 = Base64.encodeToString(withLength, Base64.DEFAULT);
		for (LinkedHashMap<Integer, String> fields : Arrays.asList(Pos8583Utils.downloadKey_Parser(context, base64),
				Pos8583Utils.packetParser(context, base64))) {
			// Both parsers must give the same map, keyed by field number.
			assertEquals("00", fields.get(39));
			assertEquals("12345678", fields.get(41));
			assertEquals("900000", fields.get(3));
		}
		// Six zero bytes make both parsers return null rather than throw.
		String tooShort = Base64.encodeToString(new byte[6], Base64.DEFAULT);
		assertNull(Pos8583Utils.downloadKey_Parser(context, tooShort));
		assertNull(Pos8583Utils.packetParser(context, tooShort));
		// Only has to run without throwing.
		Pos8583Utils.pack8583(context);
	}

	@Test
	public void xmlRoundTripsInOrder() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("reqType", "2");
		map.put("sendPackage", "AFlg<&>");
		map.put("custID", "123456789012345");
		// Comparing entry lists checks order as well as content, and the < & > in sendPackage must
		// survive escaping.
		assertEquals(Arrays.asList(map.entrySet().toArray()),
				Arrays.asList(XmlUtils.xmlReader(XmlUtils.xmlMake(map)).entrySet().toArray()));
		// A body whose reqType element is never closed gives null.
		assertNull(XmlUtils.xmlReader("<body><reqType>2</body>"));
	}

	@Test
	public void truststoreAndTransTable() {
		// Clears the cached client, so getSSLSocketFactory has to build it again within this test.
		HttpsUtil.sClient = null;
		assertTrue(HttpsUtil.getSSLSocketFactory(context));
		Scheme https = HttpsUtil.sClient.getConnectionManager().getSchemeRegistry().getScheme("https");
		// The https scheme must verify host names strictly.
		assertEquals(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER, ((SSLSocketFactory) https.getSocketFactory()).getHostnameVerifier());
		// Opening the helper creates the database, and sqlite_master must then list exactly one
		// table named trans.
		Cursor tables = new TransDBHelper(context).getReadableDatabase()
				.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { "trans" });
		assertEquals(1, tables.getCount());
		tables.close();
	}
}

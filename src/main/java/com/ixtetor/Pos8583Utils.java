/*
 * Builds ISO 8583 request messages for a POS terminal with the j8583 library and parses the
 * replies. Each builder loads a layout from a raw resource into the shared factory, fills fixed
 * fields plus terminal ID, merchant ID and TPDU hex from para_hashmap, and encodes the message
 * with a binary bitmap. Some builders then write a MAC into the last 8 bytes with cal8583Mac. The
 * result is framed as length, TPDU and body and returned in Base64. The parsers decode Base64,
 * drop a 7-byte prefix, parse the rest and return fields 2 to 127 by number; a caught IOException
 * or parse failure gives null.
 */
package com.ixtetor;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.ConfigParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Pos8583Utils {

	private static final String mCharacterEncoding = "UTF-8";
	/**
	 * Every method reassigns this from its own config resource before using it, so its content is
	 * whatever the last method loaded.
	 */
	private static MessageFactory<?> mfact;

	// 9xxx class message packet.
	public static String downloadKey(Context context, HashMap<String, String> para_hashmap) {
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_init);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		// 0x800 is the message type shared by every builder except posConsume. They differ mainly
		// in field 3, field 60 and whether field 64 is filled with a MAC.
		IsoMessage m = mfact.newMessage(0x800);
		m.setBinary(true);
		m.setBinaryBitmap(true);

		m.setValue(2, "1900000000000000000000", IsoType.NUMERIC, 22);
		m.setValue(3, "900000", IsoType.NUMERIC, 6);
		m.setValue(25, "14", IsoType.NUMERIC, 2);
		m.setValue(41, para_hashmap.get("TerminalID"), IsoType.ALPHA, 8);
		m.setValue(42, para_hashmap.get("MerchantsID"), IsoType.ALPHA, 15);
		// For variable-length types such as LLLVAR the length argument is ignored and the encoded
		// length comes from the value, so 0 is passed.
		m.setValue(60, "99", IsoType.LLLVAR, 0);
		byte[] byte8583 = m.writeData();
		ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
		byte[] byteTPDU = CommunicationUtil.hexStringToByte(para_hashmap.get("TPDU"));
		// 先要计算长度
		int nLen = byteTPDU.length + byte8583.length;
		// The length counts only the TPDU and the 8583 body, not the length bytes themselves. For
		// example, a 5-byte TPDU and a 60-byte body give nLen 65.
		byte[] byteLen = CommunicationUtil.intToByteShort(nLen);
		try {
			// The order is fixed because the parsers cut a constant 7 bytes off the front of a
			// reply before parsing. The length bytes and TPDU therefore have to lead the frame.
			byteoutputStream.write(byteLen);
			byteoutputStream.write(byteTPDU);
			byteoutputStream.write(byte8583);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// 调试信息，看看是否为正确的报文格式。
		showByteInfo(byteoutputStream.toByteArray());
		// Base64.DEFAULT wraps long output into lines and ends it with a newline. The parsers
		// decode with the same flag, which accepts that form.
		String strBase64 = Base64.encodeToString(byteoutputStream.toByteArray(), Base64.DEFAULT);
		try {
			// Closing a ByteArrayOutputStream has no effect and does not throw, so this branch
			// returns the encoded frame.
			byteoutputStream.close();
			return strBase64;
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return null;

	}
	
	// 初始化MAK参数
	public static LinkedHashMap<Integer, String> downloadKey_Parser(Context context, String strPackage) {
		LinkedHashMap<Integer, String> hashmap = new LinkedHashMap<Integer, String>();
		byte[] byteDecoder = Base64.decode(strPackage, Base64.DEFAULT);
		// Seven bytes is only the prefix, so a 7-byte input passes this check and hands an empty
		// body to parseMessage. Malformed Base64 makes decode throw IllegalArgumentException,
		// which this method does not catch.
		if (byteDecoder == null || byteDecoder.length < 7) {
			return null;
		}
		// 去掉报文前7个字节的长度和TPDU
		byte[] byte8583 = new byte[byteDecoder.length - 7];
		System.arraycopy(byteDecoder, 7, byte8583, 0, byteDecoder.length - 7);
		// This parser reads replies with the pos8583config_finan layout, while packetParser uses
		// pos8583config_init. A reply must be parsed by the method whose layout matches it.
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_finan);
		showByteInfo(byte8583);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		// These factory flags make parseMessage read the message type and bitmap in binary form.
		// They must be set before parsing, to match how the requests are encoded.
		mfact.setUseBinaryBitmap(true);
		mfact.setUseBinaryMessages(true);
		IsoMessage m = null;
		try {
			m = mfact.parseMessage(byte8583, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Parse exceptions are only printed, so m stays null and the caller receives null rather
		// than an empty map.
		if (m == null) {
			return null;
		}
		m.setBinary(true);
		m.setBinaryBitmap(true);
		
		// 建立Hashmap存放各个域的值。
		for (int i = 2; i < 128; i++) {
			// Scans fields 2 through 127 in ascending order, so the LinkedHashMap iterates by
			// field number. Field 1 (the secondary bitmap) and field 128 are never copied.
			if (m.hasField(i)) {
				hashmap.put(i, m.getField(i).toString());
			}
		}
		
		return hashmap;
	}
	
//	下载参数
	public static String downloadPara(Context context, HashMap<String, String> para_hashmap) {
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_init);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		IsoMessage m = mfact.newMessage(0x800);
		m.setBinary(true);
		m.setBinaryBitmap(true);
		
		m.setValue(2, "1900000000000000000000", IsoType.NUMERIC, 22);
		// The frame is built the same way as in downloadKey; only field 3 and the field 60 value
		// differ.
		m.setValue(3, "910000", IsoType.NUMERIC, 6);
		m.setValue(25, "14", IsoType.NUMERIC, 2);
		m.setValue(41, para_hashmap.get("TerminalID"), IsoType.ALPHA, 8);
		m.setValue(42, para_hashmap.get("MerchantsID"), IsoType.ALPHA, 15);
		m.setValue(60, "00", IsoType.LLLVAR, 0);
		byte[] byte8583 = m.writeData();
		ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
		byte[] byteTPDU = CommunicationUtil.hexStringToByte(para_hashmap.get("TPDU"));
		// 先要计算长度
		int nLen = byteTPDU.length + byte8583.length;
		byte[] byteLen = CommunicationUtil.intToByteShort(nLen);
		try {
			byteoutputStream.write(byteLen);
			byteoutputStream.write(byteTPDU);
			byteoutputStream.write(byte8583);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// 调试信息，看看是否为正确的报文格式。
		showByteInfo(byteoutputStream.toByteArray());
		String strBase64 = Base64.encodeToString(byteoutputStream.toByteArray(), Base64.DEFAULT);
		try {
			byteoutputStream.close();
			return strBase64;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return null;
		
	}
	
	
	
	public static String downloadICPara(Context context, HashMap<String, String> para_hashmap) {
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_init);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		IsoMessage m = mfact.newMessage(0x800);
		m.setBinary(true);
		m.setBinaryBitmap(true);
		
		m.setValue(2, "1900000000000000000000", IsoType.NUMERIC, 22);
		m.setValue(3, "920000", IsoType.NUMERIC, 6);
		// Field 11 is a fixed value here, not a counter, so every request of this kind carries the
		// same number.
		m.setValue(11, "002217", IsoType.NUMERIC, 6);
		m.setValue(25, "14", IsoType.NUMERIC, 2);
		m.setValue(41, para_hashmap.get("TerminalID"), IsoType.ALPHA, 8);
		m.setValue(42, para_hashmap.get("MerchantsID"), IsoType.ALPHA, 15);
		m.setValue(60, "A00100", IsoType.LLLBIN, 0);
		
		// Field 64 is set so the bitmap marks it and the body reserves its 8 bytes. Because it is
		// the highest field, it is encoded last, and cal8583Mac overwrites exactly those bytes.
		m.setValue(64, "DCB2A35D1DA1A77A", IsoType.BINARY, 8);
		
		//最后计算mac
		byte[] byte8583 = m.writeData();
		// The MAC covers every byte before the last 8, so it must be computed after all other
		// fields are final. A setValue after this line would not be covered.
		byte8583 = cal8583Mac(byte8583);
		ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
		byte[] byteTPDU = CommunicationUtil.hexStringToByte(para_hashmap.get("TPDU"));
		// 先要计算长度
		int nLen = byteTPDU.length + byte8583.length;
		byte[] byteLen = CommunicationUtil.intToByteShort(nLen);
		try {
			byteoutputStream.write(byteLen);
			byteoutputStream.write(byteTPDU);
			byteoutputStream.write(byte8583);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// 调试信息，看看是否为正确的报文格式。
		showByteInfo(byteoutputStream.toByteArray());
		String strBase64 = Base64.encodeToString(byteoutputStream.toByteArray(), Base64.DEFAULT);
		try {
			byteoutputStream.close();
			return strBase64;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return null;
		
	}


	public static String posLogin(Context context, HashMap<String, String> para_hashmap) {
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_init);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		IsoMessage m = mfact.newMessage(0x800);
		m.setBinary(true);
		m.setBinaryBitmap(true);
		
		// Unlike the other 0x800 builders, this one sends no field 2, 11 or 64. No MAC is
		// computed, and the body ends with field 60.
		m.setValue(3, "940000", IsoType.NUMERIC, 6);
		m.setValue(25, "14", IsoType.NUMERIC, 2);
		m.setValue(41, para_hashmap.get("TerminalID"), IsoType.ALPHA, 8);
		m.setValue(42, para_hashmap.get("MerchantsID"), IsoType.ALPHA, 15);
		m.setValue(60, "A00101", IsoType.LLLBIN, 0);
		
		byte[] byte8583 = m.writeData();
		ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
		byte[] byteTPDU = CommunicationUtil.hexStringToByte(para_hashmap.get("TPDU"));
		// 先要计算长度
		int nLen = byteTPDU.length + byte8583.length;
		byte[] byteLen = CommunicationUtil.intToByteShort(nLen);
		try {
			byteoutputStream.write(byteLen);
			byteoutputStream.write(byteTPDU);
			byteoutputStream.write(byte8583);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// 调试信息，看看是否为正确的报文格式。
		showByteInfo(byteoutputStream.toByteArray());
		String strBase64 = Base64.encodeToString(byteoutputStream.toByteArray(), Base64.DEFAULT);
		try {
			byteoutputStream.close();
			return strBase64;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return null;
		
	}

//	下载CA密钥参数
	public static String downloadCAPara(Context context, HashMap<String, String> para_hashmap, int index) {
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_init);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		IsoMessage m = mfact.newMessage(0x800);
		m.setBinary(true);
		m.setBinaryBitmap(true);
		
		m.setValue(2, "1900000000000000000000", IsoType.NUMERIC, 22);
		m.setValue(3, "930000", IsoType.NUMERIC, 6);
		m.setValue(11, "002217", IsoType.NUMERIC, 6);
		m.setValue(25, "14", IsoType.NUMERIC, 2);
		m.setValue(41, para_hashmap.get("TerminalID"), IsoType.ALPHA, 8);
		m.setValue(42, para_hashmap.get("MerchantsID"), IsoType.ALPHA, 15);
		m.setValue(60, "3030", IsoType.LLLBIN, 0);
		// Turns the 0-based index into a 1-based number at least two digits wide. Index 0 gives "
		// 1" and then "01", index 9 gives "10", and index 99 gives "100" with no padding.
		String str = String.format("%2d", index+1).replace(" ", "0");
		// Field 63 carries that sequence number, so each call requests one entry and callers step
		// index upward.
		m.setValue(63, str, IsoType.LLLBIN, 0);
		m.setValue(64, "DCB2A35D1DA1A77A", IsoType.BINARY, 8);
		
		//最后计算mac
		byte[] byte8583 = m.writeData();
		byte8583 = cal8583Mac(byte8583);
		ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
		byte[] byteTPDU = CommunicationUtil.hexStringToByte(para_hashmap.get("TPDU"));
		// 先要计算长度
		int nLen = byteTPDU.length + byte8583.length;
		byte[] byteLen = CommunicationUtil.intToByteShort(nLen);
		try {
			byteoutputStream.write(byteLen);
			byteoutputStream.write(byteTPDU);
			byteoutputStream.write(byte8583);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// 调试信息，看看是否为正确的报文格式。
		showByteInfo(byteoutputStream.toByteArray());
		String strBase64 = Base64.encodeToString(byteoutputStream.toByteArray(), Base64.DEFAULT);
		try {
			byteoutputStream.close();
			return strBase64;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return null;
		
	}

	//下载AID参数
		public static String downloadAIDPara(Context context, HashMap<String, String> para_hashmap, int index) {
			InputStream in = context.getResources().openRawResource(R.raw.pos8583config_init);
			try {
				mfact = ConfigParser.createFromReader(new InputStreamReader(in));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			mfact.setCharacterEncoding(mCharacterEncoding);
			IsoMessage m = mfact.newMessage(0x800);
			m.setBinary(true);
			m.setBinaryBitmap(true);
			
			m.setValue(2, "1900000000000000000000", IsoType.NUMERIC, 22);
			// The layout matches downloadCAPara apart from the field 3 value, including the index
			// handling in field 63 and the MAC in field 64.
			m.setValue(3, "950000", IsoType.NUMERIC, 6);
			m.setValue(11, "002217", IsoType.NUMERIC, 6);
			m.setValue(25, "14", IsoType.NUMERIC, 2);
			m.setValue(41, para_hashmap.get("TerminalID"), IsoType.ALPHA, 8);
			m.setValue(42, para_hashmap.get("MerchantsID"), IsoType.ALPHA, 15);
			m.setValue(60, "3030", IsoType.LLLBIN, 0);
			String str = String.format("%2d", index+1).replace(" ", "0");
			m.setValue(63, str, IsoType.LLLBIN, 0);
			m.setValue(64, "DCB2A35D1DA1A77A", IsoType.BINARY, 8);
			
			//最后计算mac
			byte[] byte8583 = m.writeData();
			byte8583 = cal8583Mac(byte8583);
			ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
			byte[] byteTPDU = CommunicationUtil.hexStringToByte(para_hashmap.get("TPDU"));
			// 先要计算长度
			int nLen = byteTPDU.length + byte8583.length;
			byte[] byteLen = CommunicationUtil.intToByteShort(nLen);
			try {
				byteoutputStream.write(byteLen);
				byteoutputStream.write(byteTPDU);
				byteoutputStream.write(byte8583);
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
			// 调试信息，看看是否为正确的报文格式。
			showByteInfo(byteoutputStream.toByteArray());
			String strBase64 = Base64.encodeToString(byteoutputStream.toByteArray(), Base64.DEFAULT);
			try {
				byteoutputStream.close();
				return strBase64;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			return null;
			
		}
	
	
	public static LinkedHashMap<Integer, String> packetParser(Context context, String strPackage) {
		LinkedHashMap<Integer, String> hashmap = new LinkedHashMap<Integer, String>();
		byte[] byteDecoder = Base64.decode(strPackage, Base64.DEFAULT);
		if (byteDecoder == null || byteDecoder.length < 7) {
			return null;
		}
		// 去掉报文前7个字节的长度和TPDU
		byte[] byte8583 = new byte[byteDecoder.length - 7];

		System.arraycopy(byteDecoder, 7, byte8583, 0, byteDecoder.length - 7);

		showByteInfo(byte8583);

		// This parser uses the pos8583config_init layout, unlike downloadKey_Parser. Otherwise it
		// follows the same steps and returns fields 2 to 127 by number.
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_init);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		mfact.setUseBinaryBitmap(true);
		mfact.setUseBinaryMessages(true);
		IsoMessage m = null;
		try {
			m = mfact.parseMessage(byte8583, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (m == null) {
			return null;
		}

		m.setBinary(true);
		m.setBinaryBitmap(true);

		// 建立Hashmap存放各个域的值。
		for (int i = 2; i < 128; i++) {
			if (m.hasField(i)) {
				hashmap.put(i, m.getField(i).toString());
			}
		}

		return hashmap;
	}

	public static void showByteInfo(byte[] byteInfo) {
		String strDisp = "";
		for (int i = 0; i < byteInfo.length; i++) {
			// %X formats a byte as its unsigned value, so negative bytes print as two digits. The
			// space padding is then turned into zeros: 0x0A gives " A" and then "0A", and (byte)-1
			// gives "FF".
			strDisp += String.format("%2X", byteInfo[i]).replace(" ", "0") + " ";
		}
		// Logged at error level under the tag info, so the hex dump shows in logcat even when
		// lower levels are filtered.
		Log.e("info", strDisp);

	}

	// 包管理中的任意域变化
	public static void pack8583(Context context) {
		// Builds and logs two encodings of one message without sending or returning anything. The
		// second writeData, after fields 3 and 60 change, shows that setValue replaces a field in
		// place and the next encode reflects it.
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_resp);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		IsoMessage m = mfact.newMessage(0x800);
		m.setBinary(true);
		m.setBinaryBitmap(true);
		m.setBinary(true);
		m.setValue(3, "900000", IsoType.NUMERIC, 6);
		m.setValue(42, "123456789012345678", IsoType.ALPHA, 15);
		m.setValue(60, "99", IsoType.LLBIN, 0);
		byte[] byte8583 = m.writeData();
		showByteInfo(byte8583);
		m.setValue(3, "A00000", IsoType.NUMERIC, 6);
		m.setValue(60, "AA", IsoType.LLLBIN, 0);
		byte[] byteRepacked = m.writeData();

		showByteInfo(byteRepacked);
	}

	/**
	 * Computes a MAC over every byte except the last 8 and writes it into those 8 bytes. It
	 * changes the given array and returns that same array. The input must be at least 8 bytes
	 * long.
	 */
	private static byte[] cal8583Mac(byte[] byte8583) {
		//要首先知道运行时长度，对数据加密后，放入相应的域。
		int size = byte8583.length;
		// For inputs under 8 bytes, size-8 is negative and this allocation throws
		// NegativeArraySizeException.
		byte[] buf = new byte[size-8];
		//这里是存放包头到要加密的域前的数据。
		System.arraycopy(byte8583, 0, buf, 0, size-8);
		byte[] block = new byte[8];
		// XORs the bytes into one 8-byte block by position modulo 8, so a trailing partial group
		// acts as if zero-padded. For a 20-byte input, buf holds 12 bytes: block[0] to block[3]
		// are b0^b8 through b3^b11, and block[4] to block[7] are just b4 to b7.
		for (int i = 0; i < buf.length; i++) {
			block[i % 8] ^= buf[i];
		}
		// The block is encrypted by TDES.encryptMode under the key TDES.key24 builds from
		// GlobalDefine.byteMainKey. Only the first 8 bytes of the result are copied, so it must be
		// at least 8 bytes long.
		byte[] mac = TDES.encryptMode(TDES.key24(GlobalDefine.byteMainKey), block);
		//将mac存入包的最后8个字节。
		System.arraycopy(mac, 0, byte8583, size-8, 8);	
		showByteInfo(byte8583);	
		return byte8583;
	}

	//POS消费
	public static String posConsume(Context context, HashMap<String, String> para_hashmap) {
		// Financial requests use the pos8583config_finan layout and message type 0x200. Apart from
		// terminal ID, merchant ID and TPDU, every field value is fixed in the code.
		InputStream in = context.getResources().openRawResource(R.raw.pos8583config_finan);
		try {
			mfact = ConfigParser.createFromReader(new InputStreamReader(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		mfact.setCharacterEncoding(mCharacterEncoding);
		IsoMessage m = mfact.newMessage(0x200);
		m.setBinary(true);
		m.setBinaryBitmap(true);
		
		m.setValue(2, "1900000000000000000000", IsoType.NUMERIC, 22);
		m.setValue(3, "00A000", IsoType.BINARY, 3);
		m.setValue(4, "000000000010", IsoType.NUMERIC, 12);
		
		m.setValue(11, "680756", IsoType.NUMERIC, 6);
		m.setValue(12, "110704", IsoType.NUMERIC, 6);
		m.setValue(13, "1012", IsoType.NUMERIC, 4);
		m.setValue(22, "0901", IsoType.NUMERIC, 4);		
		m.setValue(25, "14", IsoType.NUMERIC, 2);
		
		m.setValue(35, "3700000000000000000000000000000000400000", IsoType.BINARY, 20);
		m.setValue(36, "01040000000000000000000000000000000000000000000000000021414142305DD000000000000D000000000000D084160600000000", IsoType.BINARY, 54);
		
		m.setValue(41, para_hashmap.get("TerminalID"), IsoType.ALPHA, 8);
		m.setValue(42, para_hashmap.get("MerchantsID"), IsoType.ALPHA, 15);
		m.setValue(49, "156", IsoType.ALPHA, 3);
		
		m.setValue(52, "B556A8804AC6E586", IsoType.BINARY, 8);
		
		m.setValue(60, "000187000048", IsoType.LLLBIN, 0);
		m.setValue(62, "680649000100", IsoType.LLLVAR, 0);
		
		m.setValue(64, "84F884BFC8DFFFC5", IsoType.BINARY, 8);
		
		byte[] byte85831 = m.writeData();
		
		byte[] byteBitMap = new byte[8];
		System.arraycopy(byte85831, 2, byteBitMap, 0, byteBitMap.length);
		String strEnData = "";
		
		//要放的60域中
		m.setValue(60, strEnData, IsoType.LLLBIN, 0);
		
		// The message is encoded again so the bytes passed to cal8583Mac contain the new field 60.
		// The earlier byte85831 encoding is not the one that is framed and returned.
		byte[] byte8583 = m.writeData();
	
		byte8583 = cal8583Mac(byte8583);
		
		showByteInfo(byte8583);

		ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
		byte[] byteTPDU = CommunicationUtil.hexStringToByte(para_hashmap.get("TPDU"));
		// 先要计算长度
		int nLen = byteTPDU.length + byte8583.length;
		byte[] byteLen = CommunicationUtil.intToByteShort(nLen);
		try {
			byteoutputStream.write(byteLen);
			byteoutputStream.write(byteTPDU);
			byteoutputStream.write(byte8583);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// 调试信息，看看是否为正确的报文格式。
		showByteInfo(byteoutputStream.toByteArray());
		String strBase64 = Base64.encodeToString(byteoutputStream.toByteArray(), Base64.DEFAULT);
		try {
			byteoutputStream.close();
			return strBase64;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return null;
	
	}
}

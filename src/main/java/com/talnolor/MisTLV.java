/*
 * Holds one tag and data pair, encodes it back to bytes, and parses a byte string into a list of
 * pairs that getTLVFromList searches by tag. The constructor and getters share the arrays they are
 * given, while decoderTLV copies out of its buffer.
 */
package com.talnolor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * BER-TLV: tag (a first byte whose low five bits are all ones is followed by more tag bytes, up
 * to one whose top bit is clear), length (under 0x80 one byte, else 0x81 or 0x82 and the length
 * bytes), data.
 */
public class MisTLV {
	private byte[] mTag;
	private byte[] mData;

	public MisTLV(byte[] tag, byte[] data) {
		this.mTag = tag;
		this.mData = data;
	}

	public byte[] getmTag() {
		return mTag;
	}

	public byte[] getmData() {
		return mData;
	}

	public byte[] getEncodeTLV() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(mTag, 0, mTag.length);
		int len = mData.length;
		// Lengths of 0x100 and more take 0x82 and two bytes, so 300 gives 82 01 2C; lengths from
		// 0x80 to 0xFF take 0x81 and one byte.
		if (len >= 0x100) {
			out.write(0x82);
			out.write(len >> 8);
		} else if (len >= 0x80) {
			out.write(0x81);
		}
		out.write(len & 0xFF);
		out.write(mData, 0, len);
		return out.toByteArray();
	}

	// 解析TLV串; 遇到不完整的TLV时停止
	public static ArrayList<MisTLV> decoderTLV(byte[] buff) {
		ArrayList<MisTLV> list = new ArrayList<MisTLV>();
		int pos = 0;
		while (buff != null && pos < buff.length) {
			int start = pos;
			// For 9F 37, 0x9F has its low five bits set and 0x37 has its top bit clear, so the tag
			// is 9F37.
			if ((buff[pos++] & 0x1F) == 0x1F) {
				while (pos < buff.length && (buff[pos++] & 0x80) != 0) {
				}
			}
			if (pos >= buff.length) {
				break;
			}
			byte[] tag = Arrays.copyOfRange(buff, start, pos);
			int len = buff[pos++] & 0xFF;
			// 0x81 or 0x82 means one or two length bytes follow; 0x80, or more than two length
			// bytes, ends parsing.
			if (len > 0x80) {
				int n = len & 0x7F;
				if (n > 2 || pos + n > buff.length) {
					break;
				}
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | (buff[pos++] & 0xFF);
				}
			} else if (len == 0x80) {
				break;
			}
			if (pos + len > buff.length) {
				break;
			}
			list.add(new MisTLV(tag, Arrays.copyOfRange(buff, pos, pos + len)));
			pos += len;
		}
		return list;
	}

	public static MisTLV getTLVFromList(byte[] tag, ArrayList<MisTLV> list) {
		for (MisTLV tlv : list) {
			// The first pair with equal tag bytes wins, and null means none matched.
			if (Arrays.equals(tag, tlv.getmTag())) {
				return tlv;
			}
		}
		return null;
	}
}

/*
 * Packs and unpacks one frame: STX, a big-endian two-byte length, path, terminal type, six-byte
 * session ID, download flag, two-byte response code, content, ETX and an XOR check byte. The two
 * building constructors set every field and compute LEN and LRC once, and getEncoder writes the
 * stored fields in frame order. The byte-array constructor runs getDecoder to split a received
 * frame back into fields. Setters recompute neither LEN nor LRC.
 */
package com.talnolor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 集合bit及tlv格式到数据包中
 * **/
public class MisInterface {

	/*
	 * 数据包长度固定值
	 */
	private static final short mStaticPackLen = 11;
	
	private byte STX;
	/**
	 * The fixed 11 is the summed width of PATH, TYPE, SESSIONID, DOWNLOAD and RSPCODE (1+1+6+1+2),
	 * so LEN counts those plus CONT; a whole frame is LEN + 5 bytes.
	 */
	private byte[] LEN = new byte[2];
	private byte PATH;
	private byte TYPE;
	private byte[] SESSIONID = new byte[6];
	private byte DOWNLOAD;
	private byte[] RSPCODE = new byte[2];
	private byte[] CONT = null;
	private byte ETX;
	/**
	 * XOR of every byte from LEN through ETX; decoding stores the received byte without checking
	 * it.
	 */
	private byte LRC;
	
	/**
	 * 解包
	 * @param	byteBuff定义如下：													len = 11+N
	 * 			1 -> STX 		0x02     													Len =1
	 * 			2 -> LEN		len(包含长度自身)								Len =2
	 * 			3 -> PATH												 	Len =1
	 * 			4 -> TYPE       终端类型 0x01						Len =1
	 * 			5 -> SESSIONID 	随机数											Len =6
	 * 			6 -> DOWNLOAD	文件标记										Len =1
	 * 			7 -> RSPCODE	响应代码										Len =2
	 * 			8 -> CONT		内容											Len =N
	 * 			9 -> ETX			Ox03												Len =1
	 * 			10-> LRC			程序自动计算								Len =1
	 * */
	public MisInterface(byte[] byteBuff) {
		
		getDecoder(byteBuff);
		
	}
	
	/**
	 * Starts a new exchange: STX 0x02, TYPE 0x01, a random session ID, DOWNLOAD 0 and RSPCODE
	 * ASCII "00".
	 */
	public MisInterface(byte PATH, byte[] CONT) {

		this.STX = 0x02;
		this.PATH = PATH;
		this.TYPE = 0x01;
		SESSIONID = getSessionID();
		DOWNLOAD = 0x00;
		RSPCODE = new byte[]{0x30,0x30};
		this.CONT = CONT;
		
		// Example: 7 content bytes give 11 + 7 = 18, stored as {0x00, 0x12}; content above 32756
		// bytes wraps the short sum negative.
		short nLen = 0;
		if(CONT != null) {
			nLen = (short) (mStaticPackLen + CONT.length);
		} else {
			nLen = mStaticPackLen;
		}
		
		this.LEN = shortDecimalToBYTE(nLen);
		this.ETX = 0x03;
		
		ByteArrayOutputStream lrcStream = new ByteArrayOutputStream();
		
		try {
			
			// STX is left out of the check, which runs from LEN's first byte to ETX.
			lrcStream.write(LEN);
			lrcStream.write(this.PATH);
			lrcStream.write(this.TYPE);
			lrcStream.write(SESSIONID);
			lrcStream.write(DOWNLOAD);
			lrcStream.write(RSPCODE);
			if(this.CONT != null)
				lrcStream.write(this.CONT);
			lrcStream.write(ETX);
			
			this.LRC = byteLRCVerify(lrcStream.toByteArray());
			
			lrcStream.close();
		} catch (IOException e) {
			this.LRC = 0;
		}
	}
	
	/**
	 * SESSIONID and RSPCODE are taken by reference from the earlier frame, so both frames share
	 * those arrays.
	 */
	public MisInterface(byte PATH, byte[] CONT, MisInterface misInterface) {

		this.STX = misInterface.getSTX();
		this.PATH = PATH;
		this.TYPE = misInterface.getTYPE();
		SESSIONID = misInterface.getSESSIONID();
		DOWNLOAD = misInterface.getDOWNLOAD();
		RSPCODE = misInterface.getRSPCODE();
		this.CONT = CONT;
		
		short nLen = 0;
		if(CONT != null) {
			nLen = (short) (mStaticPackLen + CONT.length);
		} else {
			nLen = mStaticPackLen;
		}
		
		this.LEN = shortDecimalToBYTE(nLen);
		this.ETX = 0x03;
		
		ByteArrayOutputStream lrcStream = new ByteArrayOutputStream();
		
		try {
			
			lrcStream.write(LEN);
			lrcStream.write(this.PATH);
			lrcStream.write(this.TYPE);
			lrcStream.write(SESSIONID);
			lrcStream.write(DOWNLOAD);
			lrcStream.write(RSPCODE);
			if(this.CONT != null)
				lrcStream.write(this.CONT);
			lrcStream.write(ETX);
			
			this.LRC = byteLRCVerify(lrcStream.toByteArray());
			
			lrcStream.close();
		} catch (IOException e) {
			this.LRC = 0;
		}
	}
	
	/**
	 * 打包
	 * @return	byte[] 要发送的数组
	 * */
	public byte[] getEncoder() {
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		try {
			
			outputStream.write(this.STX);
			outputStream.write(this.LEN);
			outputStream.write(this.PATH);
			outputStream.write(this.TYPE);
			outputStream.write(this.SESSIONID);
			outputStream.write(this.DOWNLOAD);
			outputStream.write(this.RSPCODE);
			if(this.CONT != null)
				outputStream.write(this.CONT);
			outputStream.write(this.ETX);
			outputStream.write(this.LRC);
			
			outputStream.close();
			return outputStream.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * 解包并保存到各字段
	 * @param	byteBuff 要解包的数据
	 * */
	public void getDecoder(byte[] byteBuff) {
		
		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteBuff);
		
		// A missing byte makes read() return -1, stored as 0xFF; the same holds for PATH, TYPE,
		// DOWNLOAD, ETX and LRC.
		this.STX = (byte) inputStream.read();
		
		try {
			
			inputStream.read(this.LEN);
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
			return;
		}
		
		this.PATH = (byte) inputStream.read();
		this.TYPE = (byte) inputStream.read();
		
		try {
			
			inputStream.read(SESSIONID);
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.DOWNLOAD = (byte) inputStream.read();
		
		try {
			
			inputStream.read(this.RSPCODE);
			// Example: LEN {0x00, 0x12} gives 18 - 11 = 7 content bytes; a negative count or one
			// larger than the remaining input stops decoding here, leaving CONT, ETX and LRC as
			// they were.
			int nContLen = byteArrayToShort(this.LEN) - mStaticPackLen;
			if(nContLen < 0 || nContLen > inputStream.available()) {
				return;
			}
			this.CONT = new byte[nContLen];
			inputStream.read(this.CONT);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.ETX = (byte) inputStream.read();
		this.LRC = (byte) inputStream.read();
	}
	
	/**
	 * 生成SESSIONID
	 * @return	byte[] 产生的SESSIONID
	 * */
	private static byte[] getSessionID() {
		
		Random rand = new Random();
		byte[] byteRand = new byte[6];
		
		// nRand is 0 to 999999, so the id is one of a million values, ASCII "000000" to "999999".
		int nRand = rand.nextInt(1000000);
		// %06d yields exactly six digits for 0 to 999999, so the copy fills all six bytes.
		byte[] byteINT = intToByteASC(nRand);
		System.arraycopy(byteINT, 0, byteRand, 0, byteINT.length);
		
		return byteRand;
	}
	/**
	 * int装ASCII码 
	 * @param nValue int值
	 * @return	byte[] 返回ASCII码
	 * */
	public static byte[] intToByteASC(int nValue) {
		
		// Zero-pads to at least six digits, for example 42 becomes "000042"; larger or negative
		// values give longer strings.
		String strValue = String.format("%06d", nValue);
		byte[] byteVarray = strValue.getBytes();
		
		return byteVarray;
	}
	
	/**
	 * 十进制短整型写入字节数组
	 * @param	len需要转换的数据
	 * @return	byte[] 存储数据
	 * */
	private static byte[] shortDecimalToBYTE(short len) {
		
		byte[] byteLen = new byte[2];
		
		// High byte first: 300 (0x012C) becomes {0x01, 0x2C}.
		byteLen[0] = (byte) ((len>>8)&0xff);
		byteLen[1] = (byte) (len&(0xff));
		
		return byteLen;
	}
	
	/**
	 * 字节数组转16进制短整型数
	 * @param	byteArray要转换的数据
	 * @return	short 转换结果
	 * */
	private static short byteArrayToShort(byte[] byteArray) {
		
		// Inverse of shortDecimalToBYTE; a first byte of 0x80 or more yields a negative short.
		short nLen = (short)( ((short)(byteArray[0]<<8&0xff00)) + ((short)(byteArray[1] &0xff)) );
		
		return nLen;
	}
	
	/**
	 * 校验算法
	 * @param	byteDataArray要校验的数组
	 * @return	byte 校验出的字节
	 * */
	private static byte byteLRCVerify(byte[] byteDataArray) {
		
		// Needs at least one byte; the constructors always pass at least 14. Example: {0x00, 0x0B,
		// 0x02} gives 0x00 ^ 0x0B ^ 0x02 = 0x09.
		byte byteChk = byteDataArray[0];//设置初值
		
		for(int n = 1; n < byteDataArray.length; n++) {
			byteChk = (byte) (byteChk ^ byteDataArray[n]);
		}
		
		return byteChk;
	}

	public byte getSTX() {
		return STX;
	}

	public void setSTX(byte sTX) {
		STX = sTX;
	}

	public byte[] getLEN() {
		return LEN;
	}

	public void setLEN(byte[] lEN) {
		LEN = lEN;
	}

	public byte getPATH() {
		return PATH;
	}

	public void setPATH(byte pATH) {
		PATH = pATH;
	}

	public byte getTYPE() {
		return TYPE;
	}

	public void setTYPE(byte tYPE) {
		TYPE = tYPE;
	}

	public byte[] getSESSIONID() {
		return SESSIONID;
	}

	public void setSESSIONID(byte[] sESSIONID) {
		SESSIONID = sESSIONID;
	}

	public byte getDOWNLOAD() {
		return DOWNLOAD;
	}

	public void setDOWNLOAD(byte dOWNLOAD) {
		DOWNLOAD = dOWNLOAD;
	}

	public byte[] getRSPCODE() {
		return RSPCODE;
	}

	public void setRSPCODE(byte[] rSPCODE) {
		RSPCODE = rSPCODE;
	}

	public byte[] getCONT() {
		return CONT;
	}

	public void setCONT(byte[] cONT) {
		CONT = cONT;
	}

	public byte getETX() {
		return ETX;
	}

	public void setETX(byte eTX) {
		ETX = eTX;
	}

	public byte getLRC() {
		return LRC;
	}

	public void setLRC(byte lRC) {
		LRC = lRC;
	}

	
}

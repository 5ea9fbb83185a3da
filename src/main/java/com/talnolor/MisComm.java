/*
 * Builds the outgoing frames for this protocol, with one static method per transaction. Most
 * builders encode a SALE_TAG TLV whose value is a seven-byte transaction code. Where needed they
 * add a second TLV carrying an amount, an ID or signature bytes, then pass the joined bytes to
 * MisInterface as frame content together with a path code. Every TLV collects in one static
 * ByteArrayOutputStream: writeTLV appends to it, and getTLV takes the bytes and empties it. So
 * each builder must call getTLV after its last write and before another builder starts writing.
 */
package com.talnolor;

import com.talnolor.MisConstants.PathCodeConstants;
import com.talnolor.MisConstants.TagConstants;
import com.talnolor.MisConstants.TransactionCodeConstants;
import com.lorvavia.ConvertTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MisComm {
	

	/*
	 * 用于保存整个TLV
	 */
	private static ByteArrayOutputStream mByteOutputStream = null;
	
	
	
	/*===============================================请求相应单独 begin===============================================*/
	/**
	 * 获得在线交易回应数组数据
	 * @param	原始BIT及TLV数据
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getOnLineResponseArray(MisInterface src , byte[] bitAndTLV) {
		// The supplied bytes become the content unchanged, and the three-argument constructor
		// copies STX, TYPE, SESSIONID, DOWNLOAD and RSPCODE from src, so the reply carries the
		// same session ID; the shared TLV stream is not touched.
		MisInterface misInterface = new MisInterface(PathCodeConstants.ONLINE_RESPONSE, bitAndTLV, src);
		return misInterface;
	}
	
	/**
	 * 获得连接装载数组数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getConnectArray() {
		// No content, so LEN is the fixed 11 and the constructor generates a fresh random session
		// ID.
		MisInterface misInterface = new MisInterface(PathCodeConstants.HANDLE_REQUEST, null);
		return misInterface;
	}
	
	/**
	 * 获得下载MainKey请求数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getDownLoadMainKeyArray() {

		// Every transaction request starts with a SALE_TAG TLV whose value is the seven ASCII
		// bytes of a transaction code; here that code alone is the whole content.
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.DOWNLOAD_MAINKEY);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		// Must follow the writeTLV above: the stream only exists once writeTLV has created it, and
		// getTLV clears it for the next builder.
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得下载TMS终端参数请求数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getDownLoadParaArray() {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.DOWNLOAD_PARA);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得签到请求数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getLoginArray() {
		
		// A code-only request built the same way as the key and parameter downloads.
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.SIGN_IN);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得消费请求数据
	 * @param	strMoney 交易金额
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getConsumeArray(String strMoney) {

		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.CONSUME);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV
		
		// The amount field is a fixed six bytes with the BCD result right-aligned and zeros in
		// front; a 2-byte BCD result lands in indices 4 and 5 after four zero bytes, while a
		// result longer than six bytes gives a negative destination offset and arraycopy throws
		// IndexOutOfBoundsException.
		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);
		// The amount TLV follows the SALE_TAG TLV, so the content is two TLVs back to back in that
		// order.
		MisTLV BERtagMoney = new MisTLV(TagConstants.CONSUME_TAG, byteMoney);
		writeTLV(BERtagMoney.getEncodeTLV());//写入TLV
		
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得消费取消(撤销)请求数据
	 * @param	strID 原交易编号
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getConsumeRedoArray(String strID) {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.CONSUME_CANCLE);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV
		
		// The original transaction number is BCD-encoded at whatever length the conversion
		// returns, with no padding to a fixed width as the amount gets.
		byte[] byteID = ConvertTools.decimalStringToBCD(strID);
		MisTLV BERtagID = new MisTLV(TagConstants.CONSUME_REDO_TAG, byteID);
		writeTLV(BERtagID.getEncodeTLV());//写入TLV
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得余额请求数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getLeftMoneyArray() {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.BALANCE);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得电子现金余额请求数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getECardLeftMoneyArray() {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.ECASH_BALANCE);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}

	/**
	 * 获得圈存请求数据
	 * @param	strMoney 交易金额
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getEarMarkArray(String strMoney) {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.EARMARK);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		// Same six-byte right-aligned amount under CONSUME_TAG as in getConsumeArray; only the
		// transaction code in the first TLV differs.
		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);
		MisTLV BERtagMoney = new MisTLV(TagConstants.CONSUME_TAG, byteMoney);
		writeTLV(BERtagMoney.getEncodeTLV());//写入TLV
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得留存商品请求数据
	 * @param	strMoney 交易金额
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getRetainGoodsArray(String strMoney) {
		
		// Built exactly like getConsumeArray apart from the RETAIN_GOODS code.
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.RETAIN_GOODS);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);
		MisTLV BERtagMoney = new MisTLV(TagConstants.CONSUME_TAG, byteMoney);
		writeTLV(BERtagMoney.getEncodeTLV());//写入TLV
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得转账请求数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getAccountArray() {
		
		// Code-only request: the content is the single SALE_TAG TLV.
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.ACCOUNT);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得脱机交易上送数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getOffLineTradeCommitArray() {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.OFFLINE_TRADE_COMMIT);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得银联快速支付(无网络传输)请求数据
	 * @param	strMoney 交易金额
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getTransPaymentArray(String strMoney) {
		
		// Built exactly like getConsumeArray apart from the TRANS_PAYMENT code.
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.TRANS_PAYMENT);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);
		MisTLV BERtagMoney = new MisTLV(TagConstants.CONSUME_TAG, byteMoney);
		writeTLV(BERtagMoney.getEncodeTLV());//写入TLV
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得银联乡民取现(无网络传输)请求数据
	 * @param	strMoney 交易金额
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getCountrysideWithDrawingArray(String strMoney) {
		
		// Built exactly like getConsumeArray apart from the COUNTRYSIDE_WITHDRAWING code.
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.COUNTRYSIDE_WITHDRAWING);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);
		MisTLV BERtagMoney = new MisTLV(TagConstants.CONSUME_TAG, byteMoney);
		writeTLV(BERtagMoney.getEncodeTLV());//写入TLV
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得银联磁条核查(无网络传输)请求数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getVertifyArray() {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.VERTIFY);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得电子签名回应数据
	 * @param	src 原始请求
	 * @param	byteJBG 电子签名数据
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getElectticSignatureArray(MisInterface src, byte[] byteJBG) {
		
		// No SALE_TAG TLV here: the content is only the signature TLV, with byteJBG as its value.
		MisTLV BERtagSignature = new MisTLV(TagConstants.ELECTRIC_SIGNATURE, byteJBG);
		writeTLV(BERtagSignature.getEncodeTLV());//写入TLV
		
		byte[] msgArray = getTLV();
		
		// Goes out on the signature response path and copies the header, session ID included, from
		// src so it answers that earlier frame.
		MisInterface misInterface = new MisInterface(PathCodeConstants.ELECTRIC_SIGNATURE_RESPONSE, msgArray, src);
		return misInterface;
	}
	
	/**
	 * 获得读取交易明细请求数据
	 * @param	strID 交易明细编号
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getReadTradeDetailsArray(String strID) {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.READ_TRADE_DETAILS);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		// The ID is taken as the string's bytes in the platform default charset, not BCD-encoded
		// as in getConsumeRedoArray.
		byte[] byteID = strID.getBytes();
		MisTLV BERtagID = new MisTLV(TagConstants.TRAGE_DETAIL_TAG, byteID);
		writeTLV(BERtagID.getEncodeTLV());//写入TLV
		
		byte[] msgArray = getTLV();
		
		// Unlike the failure-detail and clear requests, this one is sent on
		// ECR_TRADE_REQUEST_EXTEND instead of TRADE_REQUEST.
		MisInterface misInterface = new MisInterface(PathCodeConstants.ECR_TRADE_REQUEST_EXTEND, msgArray);
		return misInterface;
	}
	
	
	/**
	 * 获得读取失败交易明细请求数据
	 * @param	strID 交易明细编号
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getReadFailureTradeDetailsArray(String strID) {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.READ_FAILURE_TRADE_DETAILS);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] byteID = strID.getBytes();
		MisTLV BERtagID = new MisTLV(TagConstants.TRAGE_DETAIL_TAG, byteID);
		writeTLV(BERtagID.getEncodeTLV());//写入TLV
		
		byte[] msgArray = getTLV();
		
		// Same content layout as getReadTradeDetailsArray, but sent on the plain TRADE_REQUEST
		// path.
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/**
	 * 获得清除交易记录请求数据
	 * @param	无
	 * @return	完善后的BIT及TLV数据
	 * */
	public static MisInterface getClearTradeDetailArray() {
		
		MisTLV BERtagSum = new MisTLV(TagConstants.SALE_TAG, TransactionCodeConstants.CLEAR_TRADE_DETAILS);
		writeTLV(BERtagSum.getEncodeTLV());//写入TLV 
		
		byte[] msgArray = getTLV();
		
		MisInterface misInterface = new MisInterface(PathCodeConstants.TRADE_REQUEST, msgArray);
		return misInterface;
	}
	
	/*===============================================请求相应单独 end===============================================*/





	
	/**
	 * 写TLV到数据域
	 * @param	byte[] 要写入的数组
	 * @return	是否成功写入
	 * */
	private static boolean writeTLV(byte[] buff) {
		
		// Only the first call ever creates the stream; afterwards the same instance is reused,
		// because getTLV empties it instead of discarding it.
		if(mByteOutputStream == null) {
			mByteOutputStream = new ByteArrayOutputStream();
		}
		
		// On IOException the trace is printed, the stream closed and false returned; every builder
		// ignores this flag and calls getTLV regardless.
		try {
			mByteOutputStream.write(buff);
			return true;
		} catch (IOException e1) {
			
			e1.printStackTrace();
			
			try {
				mByteOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * 获得TLV
	 * */
	private static byte[] getTLV() {
		
		// Copies everything written since the last reset; if no writeTLV has run yet the stream is
		// still null and this line throws NullPointerException.
		byte[] msgArray = mByteOutputStream.toByteArray();//获取存储在此流中的所有输出
		
		try {
			mByteOutputStream.reset();//释放当前流,如果不释放流则新加入的数据会与以前的数据一起加入
			// Closing a ByteArrayOutputStream has no effect, so the next writeTLV can keep writing
			// into this same instance.
			mByteOutputStream.close();//关闭流
		} catch (IOException e1) {
			e1.printStackTrace();
			// Only this catch path yields null, and MisInterface then treats null content as an
			// empty frame with LEN 11.
			return null;
		}
		
		return msgArray;
	}
}

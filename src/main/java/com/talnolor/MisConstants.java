/*
 * Holds the protocol's fixed values: two-byte TLV tags, one-byte path codes that MisInterface puts
 * in each frame's PATH field, and seven-byte transaction codes that MisComm places as the SALE_TAG
 * value.
 */
package com.talnolor;

public class MisConstants {
	/**
	 * Each tag is two raw bytes handed to MisTLV; MisComm writes SALE_TAG first in every
	 * transaction request, and the other tags carry the value that follows it.
	 */
	public static class TagConstants {
		
		public static final byte[] SALE_TAG = {(byte)0xFF, (byte)0x50};//业务处理TAG
		/*============================== 金额TLV Tag =======================================*/
		public static final byte[] TRAGE_DETAIL_TAG = {(byte)0xFF, (byte)0x60};//交易明细TLV Tag
		/**
		 * Used for the amount in every request that carries one (consume, earmark, retain goods,
		 * quick payment, withdrawal), not only consume.
		 */
		public static final byte[] CONSUME_TAG = {(byte)0x9F, (byte)0x02};//交易金额TLV Tag
		public static final byte[] CONSUME_REDO_TAG = {(byte)0xFF, (byte)0x58};//消费撤销TLV Tag
		public static final byte[] ELECTRIC_SIGNATURE = {(byte)0xFF, (byte)0x72};//电子签名TLV Tag
		public static final byte[] ELECTRIC_SIGNATURE_EXTRA_DATA = {(byte)0xFF, (byte)0x71};//电子签名附加数据TLV Tag
	}
	
	/**
	 * Each response code is its request code with the high bit set, for example 0x02 | 0x80 = 0x82
	 * and 0x20 | 0x80 = 0xA0, so masking off 0x80 pairs a response path with its request.
	 */
	public static class PathCodeConstants{
		public static final byte HANDLE_REQUEST = (byte)0x01;			//处理请求
		public static final byte HANDLE_RESPONSE = (byte)0x81;			//处理回应
		
		public static final byte TRADE_REQUEST = (byte)0x02;			//交易请求
		public static final byte TRADE_RESPONSE = (byte)0x82;			//交易请求回应
		
		public static final byte ONLINE_REQUEST = (byte)0x03;			//在线请求
		public static final byte ONLINE_RESPONSE = (byte)0x83;			//在线请求回应
		
		public static final byte ECR_TRADE_REQUEST = (byte)0x04;			//单独线程发起的交易请求
		public static final byte ECR_TRADE_RESPONSE = (byte)0x84;			//单独线程发起的交易请求回应
		
		public static final byte TMS_TRADE_REQUEST = (byte)0x10;			//TMS交易请求
		public static final byte TMS_TRADE_RESPONSE = (byte)0x90;			//TMS交易请求回应
		
		public static final byte TMS_ONLINE_REQUEST = (byte)0x20;			//TMS中心发起的在线交易请求
		public static final byte TMS_ONLINE_RESPONSE = (byte)0xA0;			//POS相应TMS中心发起的交易请求
		
		public static final byte ECR_TRADE_REQUEST_EXTEND = (byte)0x05;			//单独线程发起的交易详情请求（非单个记录，可分页查询）
		public static final byte ECR_TRADE_RESPONSE_EXTEND = (byte)0x85;		//单独线程发起的交易详情请求应答
		
		public static final byte ELECTRIC_SIGNATURE_REQUEST = (byte)0x06;		//电子签名请求
		public static final byte ELECTRIC_SIGNATURE_RESPONSE = (byte)0x86;		//电子签名请求回应
	}
	
	/**
	 * Each code is a seven-digit string converted with the platform default charset, which yields
	 * seven bytes per code since digits are single bytes in ASCII-compatible charsets.
	 */
	public static class TransactionCodeConstants{
		/*================Tag2业务处理相关===================*/
		public static final byte[] CONSUME								= "0121110".getBytes();		//消费
		public static final byte[] CONSUME_CANCLE						= "0132110".getBytes();		//消费撤销
		public static final byte[] BALANCE								= "0113110".getBytes();		//余额查询
		public static final byte[] ACCOUNT								= "0153110".getBytes();		//转账
		public static final byte[] COUNTRYSIDE_WITHDRAWING				= "0121120".getBytes();		//乡民取现
		public static final byte[] PRE_AUTHOR							= "0122110".getBytes();		//预授权
		public static final byte[] PRE_AUTHOR_ADDITIONAL				= "0122310".getBytes();		//预授权追加
		public static final byte[] PRE_AUTHOR_CANCLE					= "0132210".getBytes();		//预授权撤销
		public static final byte[] PRE_AUTHOR_CANCLE_COMPLETE			= "0132310".getBytes();		//预授权完成撤销
		public static final byte[] ECASH_BALANCE						= "0113210".getBytes();		//电子现金余额查询
		public static final byte[] EARMARK								= "0161110".getBytes();		//圈存
		
		public static final byte[] SIGN_IN								= "0083130".getBytes();		//签到
		public static final byte[] DOWNLOAD_PARA						= "0183120".getBytes();		//下载TMS终端参数	
		public static final byte[] DOWNLOAD_MAINKEY						= "0183151".getBytes();		//下载MAINKEY
		public static final byte[] RETAIN_GOODS							= "0132111".getBytes();		//留存商品
		public static final byte[] TRANS_PAYMENT						= "0121130".getBytes();		//快速支付(无网络传输)
		public static final byte[] VERTIFY								= "0121131".getBytes();		//核查交易(无网络传输)
		public static final byte[] OFFLINE_TRADE_COMMIT					= "0153120".getBytes();		//脱机交易上送(无网络传输)
		/**
		 * MisComm sends this code on ECR_TRADE_REQUEST_EXTEND, while the failure-detail and clear
		 * codes below go out on TRADE_REQUEST.
		 */
		public static final byte[] READ_TRADE_DETAILS					= "0183160".getBytes();		//读取交易明细(无网络传输)
		public static final byte[] READ_FAILURE_TRADE_DETAILS			= "0183170".getBytes();		//读取失败交易明细(无网络传输)
		public static final byte[] CLEAR_TRADE_DETAILS					= "0183180".getBytes();		//清除交易记录(无网络传输)
		/*===================================================*/
		
		
		/*================Tag3电子签名===================*/
		public static final byte[] ELECTRIC_SIGNATURE					= "0190000".getBytes();		//电子签名
		/*===================================================*/
		
		
	}
}

/*
 * Runs a request/response exchange with the Bluetooth device held on MainApp and returns a
 * MisDataResult, serving the device's online requests over HTTPS. dataSwitch writes a frame, reads
 * and parses the reply and branches on its path byte. Online and signature requests are answered
 * by building a reply frame and passing it back into dataSwitch, so one call may cover several
 * round trips. For the online step the content is length-prefixed and Base64-encoded and posted
 * with the merchant ID from MainApp's parameter map. The recvPackage field of the XML answer is
 * then decoded back into bytes.
 */
package com.ixtetor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.talnolor.MisComm;
import com.talnolor.MisConstants;
import com.talnolor.MisConstants.PathCodeConstants;
import com.talnolor.MisInterface;
import com.talnolor.MisTLV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Only static methods and no fields; shared state lives on MainApp.
 */
public class MisDataCenterHttpBak {
    /**
	 * 发送报文数据中心
	 *
	 * @param mContext
	 *            上下文
	 * @param byteSend
	 *            发送数据
	 * @return 处理结果
	 */
	public static MisDataResult dataSwitch(Context mContext, byte[] byteSend) {
		showByteInfo("", byteSend);
		// 获取application中的变量
		MainApp mMainApp = (MainApp) mContext.getApplicationContext();
		MisDataResult mDatarResult = new MisDataResult();
		// 连接蓝牙设备
		if (!mMainApp.m_rfcComm.connect(mMainApp.m_strMAC)) {
			mDatarResult.bSuccess = false;
			mDatarResult.strMsg = "连接蓝牙设备出错!";
			mMainApp.m_rfcComm.colse();
			return mDatarResult;
		}
		if (!mMainApp.m_rfcComm.write(byteSend)) {
			mDatarResult.bSuccess = false;
			mDatarResult.strMsg = "发送蓝牙设备数据出错!";
			mMainApp.m_rfcComm.colse();
			return mDatarResult;
		}
		byte[] byteRead = mMainApp.m_rfcComm.read();
		
		if (byteRead == null) { // 接收蓝牙设备返回信息失败
			mDatarResult.bSuccess = false;
			mDatarResult.strMsg = "";
			mMainApp.m_rfcComm.colse();
			return mDatarResult;
		}
		// 解析报文
		showByteInfo("", byteRead);
		MisInterface mMisInterface = new MisInterface(byteRead);

		// 判断终端响应码
		if (!(Arrays.equals(mMisInterface.getRSPCODE(), new byte[] { '0', '0' }))) {
			mDatarResult.bSuccess = false;
			mDatarResult.strMsg = getMsg(mMisInterface);
			return mDatarResult;
		}

		// 组返回数据
		// 判断路由指令
		byte bPath = mMisInterface.getPATH();

		// Only trade responses fill tlvList. The extended trade response has no case here, so like
		// any unlisted path it reaches default and returns bSuccess false with empty text.
		switch (bPath) {
		case PathCodeConstants.TRADE_RESPONSE:
		{
			mDatarResult.bSuccess = true;
			mDatarResult.strMsg = getMsg(mMisInterface);
			mDatarResult.tlvList = MisTLV.decoderTLV(mMisInterface.getCONT());
			break;
		}
			
		case PathCodeConstants.HANDLE_RESPONSE:
		{
			mDatarResult.bSuccess = true;
			mDatarResult.strMsg = getMsg(mMisInterface);
			break;
		}
		case PathCodeConstants.ONLINE_REQUEST:
		{
			// 联机申请
			// 加长度后Base64编码
			String byteRecvString = setNetPostString(mMisInterface.getCONT());
			
			showByteInfo("", mMisInterface.getCONT());
			
			//开始连接
			//发送post数据，收到的时xml，再解析成想要的数据结构
			String result = HttpsUtil.httpsPost(mContext, "2", mMainApp.m_para_hashmap.get("MerchantsID"), byteRecvString);
			if(result == null) {
				mDatarResult.bSuccess = false;
				mDatarResult.strMsg = "接收HTTP数据超时!";
				mMainApp.m_rfcComm.colse();
				return mDatarResult;
			}
			LinkedHashMap<String, String> resultMap = XmlUtils.xmlReader(result);
			// A null map, a missing recvPackage entry, or fewer than two decoded bytes each leave
			// back8583 null and end in the HTTP data error.
			byteRecvString = resultMap == null ? null : resultMap.get("recvPackage");
			//把服务器传输回来的Base64数据解码，然后拷贝除长度外的数据
			byte[] back8583 = byteRecvString == null ? null : getNetRecvArray(byteRecvString);
			if (back8583 == null) {
				mDatarResult.bSuccess = false;
				mDatarResult.strMsg = "HTTP数据错误!";
				mMainApp.m_rfcComm.colse();
				return mDatarResult;
			}
			showByteInfo("", back8583);
			byte[] byteReponse = MisComm.getOnLineResponseArray(mMisInterface, back8583).getEncoder();
			// 再次调用本函数
			mDatarResult = dataSwitch(mContext, byteReponse);
			break;
		}
		case PathCodeConstants.ELECTRIC_SIGNATURE_REQUEST:
		{
			// 电子签名
			// 组返回数据
			ArrayList<MisTLV> tlvList = MisTLV.decoderTLV(mMisInterface.getCONT());
			byte[] byteDataExtra = null;
			for(int i = 0; i < tlvList.size(); i++) {
				// Only the first TLV with the ELECTRIC_SIGNATURE_EXTRA_DATA tag is used; without
				// one, the activity starts with no EXTRADATA entry.
				if(Arrays.equals(MisConstants.TagConstants.ELECTRIC_SIGNATURE_EXTRA_DATA, tlvList.get(i).getmTag())) {
					byteDataExtra = tlvList.get(i).getmData();
					break;
				}
			}
			
			// 启动签名界面并等待完成
			Log.e("wait","");
			// A false or interrupted wait ends the exchange with the link closed.
			if (!waitProceed(mContext, byteDataExtra)) {
				mDatarResult.bSuccess = false;
				mDatarResult.strMsg = "签名失败!";
				mMainApp.m_rfcComm.colse();
				return mDatarResult;
			}
			Log.e("end","");
			// 读取签名文件
			File fName = new File("//mnt//sdcard//signature.jbg");
			FileInputStream fStream = null;
			try {
				fStream = new FileInputStream(fName);
			} catch (FileNotFoundException e) {
				
				e.printStackTrace();
				mDatarResult.bSuccess = false;
				mDatarResult.strMsg = "读签名文件出错!";
				mMainApp.m_rfcComm.colse();
				return mDatarResult;
			}
			// 文件长度
			int nLen = (int) fName.length();
			// 创建byte数组
			byte[] byteBuffer = new byte[nLen];
			// 将文件内容放入byte数组
			try {
				fStream.read(byteBuffer);
				// 关闭文件流
				fStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e("send","发送签名数据-->D200");
			// The signature reply goes back to the device through the same recursive call as the
			// online path.
			MisInterface misReponse = MisComm.getElectticSignatureArray(mMisInterface, byteBuffer);
			byte[] byteReponse = misReponse.getEncoder();
			// 再次调用本函数
			mDatarResult = dataSwitch(mContext, byteReponse);
			break;
		}
		default:
			break;
		}
		return mDatarResult;
	}
	
	/*
	 * 以2个字节作为长度一起组合 Base64编码
	 */
	private static String setNetPostString(byte[] byteBuffer) {
		ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream(); // 缓存数组
		// 实际总长度
		int nLen = byteBuffer.length;
		// 插入主报文长度
		byte[] byteLen = CommunicationUtil.intToByteShort(nLen);
		try {
			byteoutputStream.write(byteLen);
			byteoutputStream.write(byteBuffer);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String result = Base64.encodeToString(byteoutputStream.toByteArray(),Base64.DEFAULT);
		try {
			byteoutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	/*
	 * 把服务器返回的base64的字串解码转为byte，然后去掉长度
	 */
	private static byte[] getNetRecvArray(String strRecv) {
		byte[] byteServer = Base64.decode(strRecv, Base64.DEFAULT);
		if (byteServer.length < 2) {
			return null;
		}
		byte[] byteRecv = new byte[byteServer.length - 2];
		// 复制除长度外的数据
		System.arraycopy(byteServer, 2, byteRecv, 0,
				byteServer.length - 2);
		return byteRecv;
	}
	/*
	 * 获取相应码中文值
	 */
	private static String getMsg(MisInterface mis) {
		String strMsg = null;
		byte[] byteMsg = new byte[] {};
		ArrayList<MisTLV> tlvList = MisTLV.decoderTLV(mis.getCONT());
		MisTLV mMisTLV = MisTLV.getTLVFromList(byteMsg, tlvList);
		
		if (mMisTLV != null) {
			byte[] b = mMisTLV.getmData();
			try {
				strMsg = new String(b, "");
				Log.e("error info", strMsg);
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
		
		return strMsg;
	}

	/**
	 * Same lookup for a caller-chosen tag, also returning null when the tag is absent or decoding
	 * fails.
	 */
	public static String getMsg(MisInterface mis, byte[] tag) {
		String strMsg = null;
		ArrayList<MisTLV> tlvList = MisTLV.decoderTLV(mis.getCONT());
		MisTLV mMisTLV = MisTLV.getTLVFromList(tag, tlvList);
		if (mMisTLV == null) {
			return strMsg;
		}
		byte[] b = mMisTLV.getmData();
		try {
			strMsg = new String(b, "");
			Log.e("error info", strMsg);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		
		return strMsg;
	}

	/**
	 * Formats each byte with String.format, turns spaces into zeros, joins the tokens with spaces
	 * and logs them under the given tag at error level.
	 */
	public static void showByteInfo(String info, byte[] byteArray) {
		String re = "";
		for (int i = 0; i < byteArray.length; i++) {
			String n = String.format("", byteArray[i]).replace(" ", "0");
			re = re + n + " ";
		}
		Log.e(info, re);
	}

	/**
	 * Same formatting returned as a string; an empty array gives an empty string.
	 */
	public static String getByteInfo(byte[] byteArray) {
		String re = "";
		for (int i = 0; i < byteArray.length; i++) {
			String n = String.format("", byteArray[i]).replace(" ", "0");
			re = re + n + " ";
		}
		return re;
	}
	
	/**
	 * Makes one round trip through readTest with no parsing; returns the formatted reply or an
	 * error text. A timeout returns an empty string, and on success the link stays open.
	 */
	public static String dataSwitchTest(Context context,
			byte[] byteSend) {
		
		showByteInfo("", byteSend);
		// 获取application中的变量
		MainApp mMainApp = (MainApp) context.getApplicationContext();
		
		// 连接蓝牙设备
		if (!mMainApp.m_rfcComm.connect(mMainApp.m_strMAC)) {
			mMainApp.m_rfcComm.colse();
			return "连接蓝牙设备出错!";
		}
		if (!mMainApp.m_rfcComm.write(byteSend)) {
			mMainApp.m_rfcComm.colse();
			return "发送蓝牙设备数据出错!";
		}
		Log.e("","发送数据成功");
		byte[] byteRead = mMainApp.m_rfcComm.readTest();
		
		if (byteRead == null) { // 接收数据超时
			mMainApp.m_rfcComm.colse();
			Log.e("","接收数据超时");
			return "";
		}
		
		return getByteInfo(byteRead);
	}
	
	/**
	 * Queues the runnable on the main looper and returns at once.
	 */
	public static void runInMainThread(final Context context, final Runnable runnable) {
		Handler mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				runnable.run();
			}
		       
		});
	}
	/**
	 * Replaces MainApp's FutureResult before posting the activity launch, then returns
	 * mResult.get(), or false if interrupted. EXTRADATA is set only for non-null bytes.
	 */
	public static boolean waitProceed(final Context context, final byte[] byteDataExtra) {
		
		final MainApp mMainApp = (MainApp) context.getApplicationContext();
		mMainApp.mResult = new FutureResult<Boolean>();
		
		runInMainThread(context, new Runnable() {
			
			@Override
			public void run() {

				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				if(byteDataExtra != null) {
					mBundle.putByteArray("EXTRADATA", byteDataExtra);
				}
				mIntent.putExtras(mBundle);
				mIntent.setClass(context,ElectricSignatureActivity.class);
				context.startActivity(mIntent);
			}
		});
		try {
			return mMainApp.mResult.get();
		} catch (InterruptedException e) {
			return false;
		}
	}
	
}

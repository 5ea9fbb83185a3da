/*
 * Sends a byte request over TCP and reads back a reply framed by a two-byte big-endian length
 * prefix. send opens a fresh connection through connect, writes the whole array, sets a read
 * timeout, then polls available() about once a millisecond, appending bytes until the prefix says
 * the frame is complete or the poll count runs out. The outcome goes into a CommunicationResult,
 * with the prefix stripped from the payload on success. Host and port come from system properties
 * with fallback values unless a constructor supplies them.
 */
package com.socket;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

public class SocketCommunication {
	private Socket mSocket = null;
	/**
	 * Both defaults are read when each instance is created; the constructors that take a host and
	 * port replace them.
	 */
	private String mHost = System.getProperty("ixtetor.host.ip", "203.0.113.10");
	private int mPort = Integer.getInteger("ixtetor.host.port", 8012);
	
	private int MAX_BUF = 2000;		//最大接收数据长度
	private int mConnectTimeOut = 20 * 1000; //ms
	private int mRecvTimeOut = 30 * 1000; //ms
	
	
	public SocketCommunication(){
		
	}
	//通讯只需要IP和端口号即可
	public SocketCommunication(String strHostIp, int nPort){
		this.mHost = strHostIp;
		this.mPort = nPort;
	}
	//通讯需要IP、端口号、连接超时时间、接收数据超时时间
	public SocketCommunication(String strHostIp, int nPort, int nConnectTimeOut, int nRecvTimeOut){
		this.mHost = strHostIp;
		this.mPort = nPort;
		this.mConnectTimeOut = nConnectTimeOut;
		this.mRecvTimeOut = nRecvTimeOut;
	}
	
	//注意：此函数不能在UI线程中运行，耗时操作
	public boolean connect() {  
		
        // A new Socket is made on each call, so every send works over its own connection.
        mSocket = new Socket();
        SocketAddress socketAddress = new InetSocketAddress(mHost, mPort);
        try {  
            //超过mConnectTimeOut毫秒还没连上就会抛出异常  
            mSocket.connect(socketAddress, mConnectTimeOut);  
        } catch (IOException e) {  
            return false;
        }  
	    
		return true;  
	}
  
	//关闭通讯
	public boolean close(){  
	    try {    
	        // Called on the failure paths that come after connect, where mSocket has already been
	        // assigned.
	        mSocket.close(); 
	        return true;
	    } catch (IOException e) {    
	        return false;
	    }    
	  
	}
	//注意：send()函数中包含连接、发送、接收
	//send方法用于发送数据
	/**
     * 发送数据并接收应答
     * @param byteArray 要发送的数据
     * @return 通讯结果，成功时包含去掉两字节长度标识后的应答数据
     */
	public CommunicationResult send(byte[] byteArray){
		CommunicationResult commResult = new CommunicationResult();
		commResult.setResult(false);
		
		//连接服务器
		if (!connect())
		{
			commResult.setErrorInfo("服务器连接失败!");
	    	return commResult; 
		}
		
		//获取输出流
		 OutputStream outputStream = null;
		 try {
			 outputStream = this.mSocket.getOutputStream();
			 //发送数据
			 outputStream.write(byteArray);
			 outputStream.flush();
		 } catch (IOException e) {
			 commResult.setErrorInfo("发送数据失败");
			 close();
			 return commResult;    
		 }    
		
	    //接收数据的超时等待时间
	    try {  
	        // The loop below calls read only after available() reports data, so the loop's own
	        // poll count, not this timeout, bounds the overall wait.
	        mSocket.setSoTimeout(mRecvTimeOut);  //单位为毫秒  
	    } catch (SocketException e) {  
	    	commResult.setErrorInfo("设置接收数据超时时间失败");
	    	close();
	    	return commResult;   
	    }  
	    //接收数据
	    InputStream inputStream  = null;
	    int iTimeOutCount = 0;
	    int nAvailable = 0;
	    int nRealLen = 0;
	    ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
	    try {  
	    	inputStream = mSocket.getInputStream();
	    } catch (IOException e) {  
	    	commResult.setErrorInfo("接收数据超时");
	    	close();
	    	return commResult;  
	    }  
	    do {   
	    	try {
			     //当未读取数据含有数据时，nAvailable返回没有读取数据个数，否则为0;
			     nAvailable = inputStream.available();
			     // Each poll is followed by a sleep of at least 1 ms, so mRecvTimeOut polls
			     // approximate that many milliseconds; the count resets whenever data arrives, so
			     // it measures idle time, not total time.
			     iTimeOutCount++;
			     if (iTimeOutCount > mRecvTimeOut)	//超时,mRecvTimeOut ms
			     {
			    	 break;
			     }
			     //尽量少的使用Thread.sleep()函数,影响整体执行效率
			     try {
					Thread.sleep(1);	//1ms
				} catch (InterruptedException e) {
						e.printStackTrace();
				}
	    	} catch (IOException e1) {
	    		e1.printStackTrace();
	    		commResult.setErrorInfo("数据接收错误");
	    		close();
	    		return commResult;
	    	}

		     byteArray = new byte[nAvailable];
		     if (nAvailable > 0)
		     {  
		    	 iTimeOutCount = 0;
		    	 try {
		    		 inputStream.read(byteArray);
		    		 byteoutputStream.write(byteArray);
		    		 byteoutputStream.flush();
		    	 } catch (IOException e) {
		    		 e.printStackTrace();
		    		 commResult.setErrorInfo("数据接收错误");
		    		 close();
		    		 return commResult;
		    	 }
		     } 
		     
		     //取得数据长度(2byte)，高字节在前
		     if(byteoutputStream.toByteArray().length > 3){
		    	 byte[] byteCalc = byteoutputStream.toByteArray();
		    	 nRealLen = (((byteCalc[0]<<8)&0xFF00) + (byteCalc[1]&0x00FF));
				 
				//判断数据是否够长+两个字节的长度标识
				if ((byteoutputStream.toByteArray().length - 2) >= nRealLen)
			  	{
					break;
			     }
		    }
	     } while (!mSocket.isInputShutdown());
	    // After an idle timeout with nothing received, the buffer is empty and a receive error is
	    // reported.
	    if(byteoutputStream.toByteArray().length <= 0)
	    {
        	commResult.setErrorInfo("数据接收错误");
        	close();
	    	return commResult;
        }
	    //判断接收的数据是否够长度标识所示的长度+两个字节的长度标识
	    if((byteoutputStream.toByteArray().length - 2) < nRealLen)
	    {
        	commResult.setErrorInfo("数据接收错误");
        	close();
	    	return commResult;
        }
	    
	    try {
	    	// Closing a socket's input stream also closes the socket, so the success path needs no
	    	// separate close().
	    	inputStream.close();
	    	byteoutputStream.close();
	    } catch (IOException e) {  
	    	commResult.setErrorInfo("关闭输入输出流失败");
	    	close();
	    	return commResult;  
	    }  
	    
        	commResult.setResult(true);
        	commResult.setErrorInfo("通讯成功");
        	// Exactly nRealLen bytes are copied from offset 2, so bytes past the frame are
        	// dropped; with 305 buffered and a length of 300, bytes 2 to 301 are kept.
        	byte[] byteRead = new byte[nRealLen];
        	
        	//去掉两个字节的长度标识
        	System.arraycopy(byteoutputStream.toByteArray(), 2, byteRead, 0, nRealLen);
        	
        	// Dumps the raw buffer, prefix included, and then the stripped payload to the log at
        	// error level.
        	showByteInfo("AAA", byteoutputStream.toByteArray());
	        showByteInfo("BBB", byteRead);
        	
        	commResult.setByteResult(byteRead);
    
	    return commResult;   
	}
	public static  void showByteInfo(String strTag, byte[] byteInfo)
	{
		//以十六进制显示报文
	    String strDisp = "";
		for (int i=0; i<byteInfo.length; i++)
	    {
	    	// For a byte argument %X prints the unsigned value, so -1 shows as "FF", and the space
	    	// padding of %2X is turned into a leading zero, so 10 shows as "0A".
	    	strDisp += String.format("%2X", byteInfo[i]).replace(" ", "0") + " ";
	    }	
		Log.e(strTag, strDisp);
	}
	
}

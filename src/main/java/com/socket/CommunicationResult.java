/*
 * Carries the outcome of one send-and-receive exchange: a success flag that starts false, a
 * message describing the outcome, and the received bytes, which stay null until set. The setter
 * stores the array reference it is given.
 */
package com.socket;

import java.io.Serializable;

public class CommunicationResult implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private boolean Result = false; //发送、接收结果
	
	private String ErrorInfo = "";	//错误原因
	
	private byte[] byteResult = null;	//接收的数据
	
	public boolean getResult(){
		return this.Result;
	}
	
	public void setResult(boolean bResult){
		this.Result = bResult;
	}
	
	public void setErrorInfo(String strErrorInfo){
		this.ErrorInfo = strErrorInfo;
	}
	
	public String getErrorInfo(){
		return this.ErrorInfo;
	}
	
	public byte[] getByteResult() {
		return byteResult;
	}

	public void setByteResult(byte[] byteResult) {
		this.byteResult = byteResult;
	}
}

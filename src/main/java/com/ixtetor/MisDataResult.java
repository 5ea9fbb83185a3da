/*
 * Holds one exchange's outcome (success flag, message text and, for trade responses, the decoded
 * TLV list), with getTLVValue reading one entry as text.
 */
package com.ixtetor;

import com.talnolor.MisTLV;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class MisDataResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean bSuccess;
	public String strMsg;
	/**
	 * Package-private; null unless dataSwitch decoded trade content into it.
	 */
	ArrayList<MisTLV> tlvList;

	public MisDataResult() {
		this.bSuccess = false;
		this.strMsg = "";
		this.tlvList = null;
	}
	
	/**
	 * Returns the first exact tag match as text, or null when none matches; tlvList must be
	 * non-null.
	 */
	public static String getTLVValue(ArrayList<MisTLV> tlvList , byte[] byteTagArray) {
    	String strInfo = null;
    	for(int i = 0; i < tlvList.size(); i++) {
    		byte[] bTag = tlvList.get(i).getmTag();
    		if(Arrays.equals(bTag, byteTagArray)) {
    			byte[] b = tlvList.get(i).getmData();
    			try {
					strInfo  = new String(b,"");
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
    			break;
    		}
    	}
    	return strInfo;
    }
}

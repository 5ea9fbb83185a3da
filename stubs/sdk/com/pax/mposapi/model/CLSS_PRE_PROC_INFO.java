// Stand-in for the card terminal's SDK (not served by any registry): a parameter block.
package com.pax.mposapi.model;

public class CLSS_PRE_PROC_INFO {
	public byte[] aucAID = new byte[17];
	public byte ucAidLen;
	public byte[] aucReaderTTQ = new byte[5];
	public long ulRdClssFLmt;
	public long ulRdClssTxnLmt;
	public long ulRdCVMLmt;
	public long ulTermFLmt;
	public byte ucRdClssFLmtFlg;
	public byte ucRdClssTxnLmtFlg;
	public byte ucRdCVMLmtFlg;
	public byte ucTermFLmtFlg;
	public byte ucStatusCheckFlg;
	public byte ucZeroAmtNoAllowed;
	public byte ucKernType;
	public byte ucCrypto17Flg;
}

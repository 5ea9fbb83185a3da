// Stand-in for the card terminal's SDK (not served by any registry): a parameter block.
package com.pax.mposapi.model;

public class CLSS_READER_PARAM {
	public byte[] aucTmCap = new byte[3];
	public byte[] aucTmCapAd = new byte[5];
	public byte ucTmType;
	public byte[] aucTmCntrCode = new byte[2];
	public byte[] aucTmRefCurCode = new byte[2];
	public byte[] aucTmTransCur = new byte[2];
}

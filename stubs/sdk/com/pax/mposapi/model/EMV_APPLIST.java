// Stand-in for the card terminal's SDK (not served by any registry): a parameter block.
package com.pax.mposapi.model;

public class EMV_APPLIST {
	public byte[] AppName = new byte[33];
	public byte[] AID = new byte[17];
	public byte AidLen;
	public long FloorLimit;
	public long Threshold;
	public byte[] TACDenial = new byte[6];
	public byte[] TACOnline = new byte[6];
	public byte[] TACDefault = new byte[6];
	public byte[] AcquierId = new byte[7];
	public byte[] dDOL = new byte[256];
	public byte[] tDOL = new byte[256];
	public byte[] Version = new byte[3];
}

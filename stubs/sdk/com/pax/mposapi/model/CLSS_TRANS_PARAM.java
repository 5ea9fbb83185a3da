// Stand-in for the card terminal's SDK (not served by any registry): a parameter block.
package com.pax.mposapi.model;

public class CLSS_TRANS_PARAM {
	public long ulAmntAuth;
	public long ulAmntOther;
	public byte ucTransType;
	public long ulTransNo;
	public byte[] aucTransDate = new byte[3];
	public byte[] aucTransTime = new byte[3];
}

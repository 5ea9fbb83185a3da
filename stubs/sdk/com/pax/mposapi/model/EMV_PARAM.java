// Stand-in for the card terminal's SDK (not served by any registry): a parameter block.
package com.pax.mposapi.model;

public class EMV_PARAM {
	public byte[] MerchId = new byte[15];
	public byte[] TermId = new byte[8];
	public byte[] CountryCode = new byte[2];
	public byte[] TransCurrCode = new byte[2];
}

// Stand-in for the card terminal's SDK (not served by any registry): a parameter block.
package com.pax.mposapi.model;

public class CLSS_PBOC_AID_PARAM {
	public long ulTermFLmt;
}

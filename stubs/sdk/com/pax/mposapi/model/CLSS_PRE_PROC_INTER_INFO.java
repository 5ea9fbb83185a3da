// Stand-in for the card terminal's SDK (not served by any registry): a parameter block.
package com.pax.mposapi.model;

public class CLSS_PRE_PROC_INTER_INFO {
	public byte ucRdCLFLmtExceed;
}

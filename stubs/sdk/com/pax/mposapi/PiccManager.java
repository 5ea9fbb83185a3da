// Stand-in for the card terminal's SDK (not served by any registry): the contactless reader.
package com.pax.mposapi;

import android.content.Context;

import java.io.IOException;

public class PiccManager {
	private boolean opened = false;

	public PiccManager(Context context) {
	}

	public void piccOpen() throws PiccException, IOException, ProtoException {
		opened = true;
	}

	public boolean piccDetect(byte mode, byte[] cardType, byte[] serialInfo, byte[] cid, byte[] other)
			throws PiccException, IOException, ProtoException {
		return opened && PresentedCard.isPresent(PresentedCard.CONTACTLESS);
	}
}

// Stand-in for the card terminal's SDK (not served by any registry): the contact chip slot.
package com.pax.mposapi;

import android.content.Context;

import java.io.IOException;

public class IccManager {
	public IccManager(Context context) {
	}

	public boolean iccDetect(byte slot) throws IccException, IOException, ProtoException {
		return slot == 0 && PresentedCard.isPresent(PresentedCard.CHIP);
	}
}

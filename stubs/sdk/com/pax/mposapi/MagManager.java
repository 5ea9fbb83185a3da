// Stand-in for the card terminal's SDK (not served by any registry): the magnetic stripe reader,
// which reads the tracks of the presented magnetic card.
package com.pax.mposapi;

import android.content.Context;

import java.io.IOException;

public class MagManager {
	private boolean opened = false;

	public MagManager(Context context) {
	}

	public void magOpen() throws MagException, IOException, ProtoException {
		opened = true;
	}

	public boolean magSwiped() throws MagException, IOException, ProtoException {
		return opened && PresentedCard.isPresent(PresentedCard.MAGNETIC);
	}

	public String[] magRead() throws MagException, IOException, ProtoException {
		if (!magSwiped()) {
			throw new MagException(-1);
		}
		String[] read = new String[3];
		for (int i = 0; i < 3; i++) {
			read[i] = PresentedCard.tracks[i] == null ? "" : PresentedCard.tracks[i];
		}
		return read;
	}

	public void magClose() throws MagException, IOException, ProtoException {
		opened = false;
	}
}

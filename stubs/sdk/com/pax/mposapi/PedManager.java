// Stand-in for the card terminal's SDK (not served by any registry): the PIN pad. No PIN is
// entered on a stand-in, so every request times out.
package com.pax.mposapi;

import android.content.Context;

import java.io.IOException;

public class PedManager {
	public PedManager(Context context) {
	}

	public byte[] pedGetPinBlock(byte keyIndex, String pinLengths, byte[] panBlock, byte mode, int timeoutMs)
			throws PedException, IOException, ProtoException {
		Terminal.show("PIN entry, no PIN within " + timeoutMs + "ms");
		throw new PedException(-1);
	}
}

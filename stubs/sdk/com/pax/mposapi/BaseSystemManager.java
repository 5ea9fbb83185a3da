// Stand-in for the card terminal's SDK (not served by any registry): the terminal's buzzer.
package com.pax.mposapi;

import android.content.Context;

import java.io.IOException;

public class BaseSystemManager {
	public BaseSystemManager(Context context) {
	}

	public void beep() throws BaseSystemException, IOException, ProtoException {
		Terminal.show("beep");
	}

	public void beepF(byte mode, int durationMs) throws BaseSystemException, IOException, ProtoException {
		Terminal.show("beep " + mode + " " + durationMs + "ms");
	}
}

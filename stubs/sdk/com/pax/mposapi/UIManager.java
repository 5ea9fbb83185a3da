// Stand-in for the card terminal's SDK (not served by any registry): the terminal's screen.
package com.pax.mposapi;

import android.content.Context;

import java.io.IOException;

public class UIManager {
	public UIManager(Context context) {
	}

	public void scrCls() throws UIException, IOException, ProtoException {
		Terminal.show("screen cleared");
	}

	public void scrProcessImage(String name, byte mode, byte layer, int x, int y)
			throws UIException, IOException, ProtoException {
		Terminal.show("screen image " + name + " at " + x + "," + y);
	}

	public void scrShowText(String text) throws UIException, IOException, ProtoException {
		Terminal.show("screen text " + text);
	}
}

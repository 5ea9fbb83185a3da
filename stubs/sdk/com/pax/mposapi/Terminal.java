// Stand-in for the card terminal's SDK (not served by any registry): the terminal's screen and
// buzzer, which write to the log under the tag "terminal".
package com.pax.mposapi;

import android.util.Log;

class Terminal {
	static final String TAG = "terminal";

	static void show(String what) {
		Log.i(TAG, what);
	}
}

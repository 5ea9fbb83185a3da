// Stand-in for the card terminal's SDK (not served by any registry): a failure of the terminal's Mag part.
package com.pax.mposapi;

public class MagException extends Exception {
	public int exceptionCode;

	public MagException(int code) {
		super("Mag error " + code);
		exceptionCode = code;
	}
}

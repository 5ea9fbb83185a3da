// Stand-in for the card terminal's SDK (not served by any registry): a failure of the terminal's UI part.
package com.pax.mposapi;

public class UIException extends Exception {
	public int exceptionCode;

	public UIException(int code) {
		super("UI error " + code);
		exceptionCode = code;
	}
}

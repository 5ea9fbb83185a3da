// Stand-in for the card terminal's SDK (not served by any registry): a failure of the terminal's Icc part.
package com.pax.mposapi;

public class IccException extends Exception {
	public int exceptionCode;

	public IccException(int code) {
		super("Icc error " + code);
		exceptionCode = code;
	}
}

// Stand-in for the card terminal's SDK (not served by any registry): a failure of the terminal's Picc part.
package com.pax.mposapi;

public class PiccException extends Exception {
	public int exceptionCode;

	public PiccException(int code) {
		super("Picc error " + code);
		exceptionCode = code;
	}
}

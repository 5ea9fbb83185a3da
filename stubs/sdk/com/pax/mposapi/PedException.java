// Stand-in for the card terminal's SDK (not served by any registry): a failure of the terminal's Ped part.
package com.pax.mposapi;

public class PedException extends Exception {
	public int exceptionCode;

	public PedException(int code) {
		super("Ped error " + code);
		exceptionCode = code;
	}
}

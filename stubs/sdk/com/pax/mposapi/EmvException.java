// Stand-in for the card terminal's SDK (not served by any registry): a failure of the terminal's Emv part.
package com.pax.mposapi;

public class EmvException extends Exception {
	public int exceptionCode;

	public EmvException(int code) {
		super("Emv error " + code);
		exceptionCode = code;
	}
}

// Stand-in for the card terminal's SDK (not served by any registry): a failure of the terminal's Proto part.
package com.pax.mposapi;

public class ProtoException extends Exception {
	public int exceptionCode;

	public ProtoException(int code) {
		super("Proto error " + code);
		exceptionCode = code;
	}
}

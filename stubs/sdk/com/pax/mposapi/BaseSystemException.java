// Stand-in for the card terminal's SDK (not served by any registry): a failure of the terminal's BaseSystem part.
package com.pax.mposapi;

public class BaseSystemException extends Exception {
	public int exceptionCode;

	public BaseSystemException(int code) {
		super("BaseSystem error " + code);
		exceptionCode = code;
	}
}

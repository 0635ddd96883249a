/*
 * Unchecked exception thrown when the XML configuration cannot be found or parsed, or its pattern
 * flags cannot be resolved.
 */
package com.brarevio.xss.exceptions;

public class XSSConfigLoadingException extends RuntimeException {

	private static final long serialVersionUID = 9182706244096023790L;

	public XSSConfigLoadingException() {
		super();
	}

	public XSSConfigLoadingException(Throwable t) {
		super(t);
	}

	public XSSConfigLoadingException(String msg) {
		super(msg);
	}
}

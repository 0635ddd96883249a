/*
 * Unchecked exception wrapping a checked failure raised while forwarding a request during value
 * filtering.
 */
package com.brarevio.xss.exceptions;

public class XSSFilterRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 9182706244096023790L;

	public XSSFilterRuntimeException() {
		super();
	}

	public XSSFilterRuntimeException(Throwable t) {
		super(t);
	}

}

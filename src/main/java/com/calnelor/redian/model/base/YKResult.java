/*
 * Mutable success flag plus message, filled in by the HTTP layer and then by YKManager. succeed()
 * leaves the message as it was, while fail() replaces it.
 */
package com.calnelor.redian.model.base;

/**
 * Outcome of a request. Starts as failed with an empty message; YKManager marks it succeeded
 * (HTTP 200 and envelope "code" 0) or failed with the envelope's "message".
 */
public class YKResult {
	private boolean mSucceeded = false;
	private String mMessage = "";

	public YKResult() {
	}

	public void succeed() {
		// The message is not cleared, so a fail followed by succeed still carries the old text.
		mSucceeded = true;
	}

	/**
	 * Marks the result failed; a null message is kept as "".
	 */
	public void fail(String message) {
		mSucceeded = false;
		mMessage = message == null ? "" : message;
	}

	public boolean isSucceeded() {
		return mSucceeded;
	}

	/** Never null. */
	public String getMessage() {
		return mMessage;
	}

}

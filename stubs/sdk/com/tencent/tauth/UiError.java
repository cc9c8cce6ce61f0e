/* Stand-in for the Tencent Open SDK's UiError: the error given to IUiListener.onError. */
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	/**
	 * The real UiError also takes an error code and detail; here only the message is kept.
	 */
	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}

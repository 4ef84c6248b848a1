package com.bokecc.sdk.mobile.exception;

/**
 * Stand-in of the CC video SDK's error codes (no registry serves the SDK): the codes that the app's
 * players and downloads report.
 */
public enum ErrorCode {
	INVALID_REQUEST(101), NETWORK_ERROR(102), PROCESS_FAIL(103);

	private final int value;

	ErrorCode(int value) {
		this.value = value;
	}

	public int Value() {
		return value;
	}
}

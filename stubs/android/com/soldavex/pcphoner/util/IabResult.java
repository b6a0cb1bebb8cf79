/*
 * Stand-in for the in-app billing helper's result (a billing service that cannot be had here).
 */
package com.soldavex.pcphoner.util;

public class IabResult {
	static final int OK = 0;
	static final int UNPAID = 1;

	private int response;
	private String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}

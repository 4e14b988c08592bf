// Stand-in for Google's call status: a status code, 0 for success.
package com.google.android.gms.common.api;

public class Status {
	final int statusCode;

	public Status(int statusCode) {
		this.statusCode=statusCode;
	}
	public int getStatusCode() {
		return statusCode;
	}
}

// Stand-in for Google's pending result: the answer is already known and reaches the callback at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	final R result;

	public PendingResult(R result) {
		this.result=result;
	}
	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}

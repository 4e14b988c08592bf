// Stand-in for Google's result callback: receives the answer of a pending call.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}

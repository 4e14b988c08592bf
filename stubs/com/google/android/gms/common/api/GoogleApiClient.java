// Stand-in for Google's API client: no server is reached; it only records whether the player is
// signed in.
package com.google.android.gms.common.api;

public class GoogleApiClient {
	boolean connected;

	public void connect() {
		// Connects at once; the real client connects asynchronously.
		connected=true;
	}
	public void disconnect() {
		connected=false;
	}
	public boolean isConnected() {
		return connected;
	}
}

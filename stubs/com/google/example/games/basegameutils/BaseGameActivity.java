// Stand-in for the games sample's base activity: it holds the API client and signs the player in
// and out without reaching any server.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	final GoogleApiClient client=new GoogleApiClient();

	public GoogleApiClient getApiClient() {
		return client;
	}
	public void beginUserInitiatedSignIn() {
		// Sign-in always succeeds at once here, and onSignInFailed is never called.
		client.connect();
		onSignInSucceeded();
	}
	public void signOut() {
		client.disconnect();
	}
	public abstract void onSignInFailed();
	public abstract void onSignInSucceeded();
}

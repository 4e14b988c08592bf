// Stand-in for Google's full-screen ad: no ad network is reached; loading succeeds at once and
// show() puts up a short message with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {
	final Context context;
	String adUnitId;
	AdListener listener;

	public InterstitialAd(Context context) {
		this.context=context;
	}
	public void setAdUnitId(String adUnitId) {
		this.adUnitId=adUnitId;
	}
	public void setAdListener(AdListener listener) {
		this.listener=listener;
	}
	public void loadAd(AdRequest request) {
		if(listener!=null) {
			// Calls onAdLoaded inside loadAd, whereas the real ad loads asynchronously.
			listener.onAdLoaded();
		}
	}
	public void show() {
		Toast.makeText(context,"Ad",Toast.LENGTH_SHORT).show();
	}
}

// Stand-in for Google's ad banner view: no ad network is reached; after loadAd it shows a plain band
// with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	String adUnitId;
	AdSize adSize;

	public AdView(Context context) {
		super(context);
	}
	public void setAdUnitId(String adUnitId) {
		this.adUnitId=adUnitId;
	}
	public void setAdSize(AdSize adSize) {
		this.adSize=adSize;
	}
	public void loadAd(AdRequest request) {
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		// Needs layout params from a parent, unlike the real view, and a missing size gives a
		// NullPointerException.
		getLayoutParams().width=adSize.width;
		getLayoutParams().height=adSize.height;
		requestLayout();
	}
	public void destroy() {
		setText("");
	}
}

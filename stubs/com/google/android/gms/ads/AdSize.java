// Stand-in for Google's ad sizes: a banner's width and height in layout terms.
package com.google.android.gms.ads;

import android.view.ViewGroup;

public class AdSize {
	/** As wide as the screen, and as tall as the banner's content. */
	public static final AdSize SMART_BANNER=new AdSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width=width;
		this.height=height;
	}
}

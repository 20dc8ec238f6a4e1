// Stand-in for the Google AdMob Ads SDK (com.google.ads): ad sizes in dp, written from how the app calls it.
package com.google.ads;

public class AdSize {
	public static final AdSize IAB_MRECT = new AdSize(300, 250);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

// Stand-in for the Google AdMob Ads SDK (com.google.ads): an ad request, written from how the app calls it.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	public AdRequest() {
	}
}

// Stand-in for the Facebook Android SDK 3.x: SDK error, written from how the app calls it.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
